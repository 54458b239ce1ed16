/*
 * Shows a list of Notice items as rows built from the fileitem layout, each with a title, an
 * expiry date, a size label and an icon. Rows are recycled. The first time a row is built, its
 * child views are found once and cached in a holder kept in the view's tag. The icon's original
 * text and colors are saved at that point, so a reused row can get them back. The adapter keeps
 * the caller's list by reference, and count, item and id lookups read it directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;

import app.feed.Notice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so every position passed in
     * must be a valid index into that list.
     */
    public ArrayList<Notice> files = new ArrayList<Notice>();

    public Context context;
    /**
     * Loaded from assets once per adapter and applied to each newly inflated icon, not on every
     * bind.
     */
    public Typeface iconTypeface;


    public FileListAdapter(Context context, ArrayList<Notice> files) {
        this.files = files;
        this.context = context;
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int item) {
        return files.get(item);
    }

    @Override
    public long getItemId(int item) {
        return files.get(item).noticeId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Notice file = files.get(position);

        FileViewHolder holder;
        // check if the view already exists
        if (convertView == null) {

            // create a new view
            holder = new FileViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            parent.getId();
            // attachToRoot is false so the list view adds the row itself, while parent still
            // supplies its layout params.
            convertView = inflater.inflate(R.layout.fileitem, parent, false);

            holder.fileIcon =(IconTextView) convertView.findViewById(R.id.fileicon_fa);
            holder.fileIcon.setTypeface(iconTypeface);
            // Saved before any binding changes the icon, so the non-PDF branch below can restore
            // the layout's own icon and colors.
            holder.defaultIcon = holder.fileIcon.getText();
            holder.defaultIconColors = holder.fileIcon.getTextColors();
            holder.name = (TextView)  convertView.findViewById(R.id.file_Name);
            holder.size= (TextView)  convertView.findViewById(R.id.file_size);
            holder.date = (TextView)  convertView.findViewById(R.id.file_date);


            // associate the holder with the view for later lookup
            convertView.setTag(holder);
        } else {
            holder =(FileViewHolder) convertView.getTag();
        }


        holder.name.setText(file.title);
        // Formats as month abbreviation, two-digit day, a dash and four-digit year, in the default
        // locale.
        holder.date.setText(new SimpleDateFormat("MMM dd-yyyy").format(file.expiresAt));
        // Values over 1000 are shown in MB by integer division, so 2500 gives "2 MB". Exactly 1000
        // is not over the limit and gives "1000 KB".
        if(file.priority>1000)
            holder.size.setText((file.priority/1000)+" MB");
        else
            holder.size.setText(file.priority+" KB");

        // Only names ending in ".pdf" get the PDF icon. Other files get the layout's default icon
        // back, so a recycled row does not keep the PDF icon.
        if(file.title.endsWith(".pdf"))
        {
            holder.fileIcon.setText("{fa-file-pdf-o}");
            holder.fileIcon.setTextColor(Color.parseColor("#FFCC5E56"));
        }
        else
        {
            holder.fileIcon.setText(holder.defaultIcon);
            holder.fileIcon.setTextColor(holder.defaultIconColors);
        }
        // return the view
        return convertView;
    }

    private static class FileViewHolder {
        IconTextView fileIcon;
        CharSequence defaultIcon;
        android.content.res.ColorStateList defaultIconColors;
        TextView name;
        TextView size;
        TextView date;

    }
}
