/*
 * Binds Member entries to drawer category rows. Each row shows a name with either a font icon or a
 * logo image, chosen by the member's role. Role 1 rows load a logo from the email field with
 * Glide. Other rows put the email field, wrapped in braces, into the icon text and color it from
 * the phone field. getView reuses rows through a holder and sets the icon typeface only when a row
 * is inflated.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.feed.Member;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;

import java.util.ArrayList;

public class DrawerCategoryAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument, which is kept by reference.
     */
    public ArrayList<Member> categories = new ArrayList<>();
    public Context context;
    public Typeface iconTypeface;

    public DrawerCategoryAdapter(Context context, ArrayList<Member> categories) {
        this.categories = categories;
        this.context = context;
        this.iconTypeface =
                Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.categories.get(position).memberId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        View rowView = convertView;

        Member category = this.categories.get(position);

        if (rowView == null) {
            holder = new CategoryViewHolder();

            LayoutInflater inflater = LayoutInflater.from(this.context);
            parent.getId();
            rowView = inflater.inflate(R.layout.drawercatitem, parent, false);

            holder.iconView = (IconTextView) rowView.findViewById(R.id.d_cat_icon);
            // The typeface is set once when the row is inflated; recycled rows keep it.
            holder.iconView.setTypeface(this.iconTypeface);
            holder.nameView = (TextView) rowView.findViewById(R.id.d_cat_name);
            holder.logoView = (ImageView) rowView.findViewById(R.id.d_cat_logo);

            rowView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) rowView.getTag();
        }

        // Icon or logo visibility follows this member's role, also on a recycled row.
        if (category.role == 1) {
            holder.iconView.setVisibility(View.GONE);
            holder.logoView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.logoView.setVisibility(View.GONE);
        }

        // Any exception, such as an unparsable color string from Color.parseColor or a null name
        // or email, ends this row's binding early. The row is still returned with whatever was set
        // before the failure.
        try {
            holder.nameView.setText(category.name);

            // The "-All-" entry gets empty icon text unless it is a role 1 row, which keeps its
            // logo view visible with nothing loaded here.
            if (category.name.equals("-All-")) {
                if (category.role != 1) {
                    holder.iconView.setText("");
                }
            } else if (category.role == 1) {
                Glide.with(context)
                        .load(category.email)
                        .into(holder.logoView);
            } else if (!category.email.isEmpty()) {
                // The icon text is iconify markup built from the email field, e.g. email "fa-star"
                // gives "{fa-star}". phone must be a color string that Color.parseColor accepts,
                // such as "#FF0000".
                holder.iconView.setText("{" + category.email + "}");
                holder.iconView.setTextColor(Color.parseColor(category.phone));
            }
        } catch (Exception ignore) {
        }
        return rowView;
    }

    private static class CategoryViewHolder {
        IconTextView iconView;
        ImageView logoView;
        TextView nameView;
    }
}
