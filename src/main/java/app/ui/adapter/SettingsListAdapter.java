/*
 * Fills a settings list from Tag objects: one inflated settinglistitem row per tag, with a font
 * icon, a name, a separator and an unread badge. Row views are recycled through a holder kept in
 * the view tag. The icon font is loaded once per adapter and applied only when a row is inflated.
 * Several Tag fields serve roles other than their names: color names the icon, count is a color
 * resource id, and weight and sortOrder feed the unread figure.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import app.feed.Tag;

import java.util.ArrayList;

public class SettingsListAdapter extends BaseAdapter
{
    public Context context;
    public ArrayList<Tag> items = new ArrayList<Tag>();
    public Typeface typeface;

    public SettingsListAdapter(Context context, ArrayList<Tag> items)
    {
        this.items = items;
        this.context = context;
        // Read once here and shared by every row this adapter inflates.
        typeface = Typeface.createFromAsset(context.getAssets(),  "fontawesome-webfont.ttf");
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int i) {

        return items.get(i);
    }

    @Override
    public long getItemId(int i) {

        return items.get(i).tagId;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        final Tag item = items.get(i);
        final SettingViewHolder holder;
        View rowView = convertView;
        int unread = 0;
        if(convertView == null)
        {
            holder = new SettingViewHolder();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            viewGroup.getId();
            rowView = layoutInflater.inflate(R.layout.settinglistitem, viewGroup, false);

            holder.icon = (IconTextView) rowView.findViewById(R.id.s_list_icon);
            holder.icon.setTypeface(typeface);

            holder.name = (TextView) rowView.findViewById(R.id.s_list_name);

            holder.separator = rowView.findViewById(R.id.seperator);
            holder.unreadCount = (TextView) rowView.findViewById(R.id.unreadCountTxt);

            rowView.setTag(holder);
        }
        else
        {
            holder = (SettingViewHolder) convertView.getTag();
        }

        // Only rows at positions 1 and 4 leave the separator as inflated; every other row hides
        // it.
        if(!(i == 1 || i == 4))
            holder.separator.setVisibility(View.GONE);

        // Under theme 0 the badge shows weight plus sortOrder, so 2 + 3 gives 5; any other theme
        // shows sortOrder alone.
        if(AppSettings.appTheme == 0)
          unread = item.weight + item.sortOrder;
        else
            unread = item.sortOrder;

        try
        {
            holder.name.setText(item.name);
            // Iconify reads a name in braces as an icon, so color holds the icon key; a color of
            // fa-cog renders as {fa-cog}.
            holder.icon.setText("{"+ item.color +"}");
            // The row background must be a GradientDrawable, tinted with the color resource whose
            // id is in count. A failed cast or lookup is only logged, and the name and icon text
            // set before it stay.
            Drawable background = holder.icon.getBackground();
            ((GradientDrawable)background).setColor(context.getResources().getColor(item.count));
            holder.icon.setBackground(background);
        }
        catch (Exception ex)
        {
            Log.v("EEXC",ex.getLocalizedMessage());
        }

        // A zero or negative total hides the badge.
        if(unread > 0)
        {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(unread));
        }
        else
        {
            holder.unreadCount.setVisibility(View.GONE);
        }

        return rowView;
    }

    private static class SettingViewHolder
    {
        IconTextView icon;
        TextView name;
        View separator;
        TextView unreadCount;
    }
}
