/*
 * Binds a list of CabinetItem rows to a cabinet list view. Type 0 rows show a name, an item count
 * and a folder icon. Type 1 rows show a Message2 with a font icon or a thumbnail chosen by its
 * state, plus bookmark, unread, comment and restricted markers. getView reuses rows through a view
 * holder and first hides the optional markers, so a reused row does not keep the previous item's
 * state. Names pass through highlightMatch with the filter text given to updateItems. Thumbnails
 * come from files under the app's files directory through loadThumbnail, which falls back to
 * loadRemoteImage when the file does not exist.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.download.DownloadItem;
import app.download.DownloadManager;
import app.feed.CabinetItem;
import app.feed.Message2;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CabinetAdapter extends BaseAdapter {
    private ArrayList<CabinetItem> items;
    public Context context;
    /**
     * Icon font loaded from the assets once, in the constructor, and applied to the chat icon of
     * message rows that show it in the second comment check of getView.
     */
    public Typeface iconTypeface;
    /**
     * When true, message rows show the otherInfo text and the comment icon; when false, otherInfo
     * shows only while a filter is active.
     */
    public boolean showComments = false;
    /**
     * When false, image and video messages show a colored font icon instead of a loaded thumbnail.
     */
    protected boolean showThumbnails = true;
    /**
     * Starts empty rather than null, so the isEmpty check in getView works before updateItems is
     * first called.
     */
    private String filterText = "";

    public CabinetAdapter(Context context, ArrayList<CabinetItem> items) {
        this.context = context;
        this.items = items;
        this.iconTypeface =
                Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    }

    /**
     * Replaces the list by reference, so the caller and the adapter share the same list object,
     * and stores the filter used for highlighting; notifyDataSetChanged asks the list view to
     * rebind its rows.
     */
    public void updateItems(ArrayList<CabinetItem> items, String filterText) {
        this.items = items;

        this.notifyDataSetChanged();
        this.filterText = filterText;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getItemId index the list directly and rely on
        // the list view asking only for positions below getCount.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, so ids follow the data rather than the position.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CabinetViewHolder holder;
        View rowView = convertView;

        // First use of this row view: the layout is inflated once and each child view is cached in
        // a holder stored as the tag, so later binds skip findViewById.
        if (rowView == null) {
            holder = new CabinetViewHolder();

            rowView = LayoutInflater.from(context).inflate(R.layout.cabinet_cell_layout, parent,
                    false);

            holder.container = rowView.findViewById(R.id.cabCantainer);
            holder.logoIcon = (IconTextView) rowView.findViewById(R.id.cablogoTxt);
            // Remembers the icon's colors as inflated. Type 1 binding restores them before
            // choosing a state case, because several cases set a fixed color that would otherwise
            // stay on a recycled row.
            holder.logoIconColors = holder.logoIcon.getTextColors();
            holder.logoImage = (ImageView) rowView.findViewById(R.id.cablogoImg);
            holder.nameText = (TextView) rowView.findViewById(R.id.cabNameTxt);
            holder.dateText = (TextView) rowView.findViewById(R.id.dateTxt);
            holder.otherInfoText = (TextView) rowView.findViewById(R.id.otherInfo);
            holder.bookmarkIcon = (IconTextView) rowView.findViewById(R.id.bookMark);
            holder.chatIcon = (IconTextView) rowView.findViewById(R.id.chat_icn);
            holder.fileTypeView = rowView.findViewById(R.id.filetype);
            holder.readStatusIcon = (IconTextView) rowView.findViewById(R.id.cab_msg_read_status);
            holder.restrictedIcon = (IconTextView) rowView.findViewById(R.id.is_restricted);
            holder.folderIcon = (ImageView) rowView.findViewById(R.id.folder_icon);
            holder.defaultFolderIcon = (IconTextView) rowView.findViewById(R.id.default_foldericon);

            rowView.setTag(holder);
        } else {
            holder = (CabinetViewHolder) rowView.getTag();
        }
        // Rows are reused across positions, so markers that only some items show are hidden first
        // and turned back on below only where the current item needs them.
        holder.bookmarkIcon.setVisibility(View.GONE);
        holder.chatIcon.setVisibility(View.GONE);
        holder.fileTypeView.setVisibility(View.GONE);
        // Only type 0 and type 1 rows are drawn here. Any other type keeps whatever the recycled
        // view last showed, apart from the markers hidden above and the restricted icon set below.
        switch (items.get(position).type) {
            case 0:
                holder.container.setVisibility(View.VISIBLE);
                holder.nameText.setText(
                        highlightMatch(items.get(position).name, this.filterText));
                // Type 0 rows use the date field for a count, e.g. itemCount 12 shows "12 Items".
                holder.dateText.setText(String.valueOf(items.get(position).itemCount) + " Items");
                holder.logoIcon.setVisibility(View.GONE);

                // Only folder items get an image icon; other type 0 items show the default folder
                // glyph.
                if (items.get(position).folder) {
                    if (!(items.get(position).iconName == null ||
                            items.get(position).iconName.isEmpty())) {
                        holder.folderIcon.setVisibility(View.VISIBLE);
                        holder.defaultFolderIcon.setVisibility(View.GONE);

                        // A non-empty iconName means the icon is read from disk at
                        // <filesDir>/LK/CFICON/<folderId>/<iconName>, and Glide loads that path
                        // directly.
                        String iconPath = AppContext.instance.getFilesDir() + "/LK/CFICON/" +
                                items.get(position).folderId + "/" + items.get(position).iconName;

                        Glide.with(context)
                                .load(iconPath)
                                .into(holder.folderIcon);
                    } else {
                        holder.folderIcon.setVisibility(View.VISIBLE);
                        holder.defaultFolderIcon.setVisibility(View.GONE);
                        // Without a local name, the icon is shown from its URL, and a DownloadItem
                        // for the same URL, built from the item id and folder id, is passed to
                        // DownloadManager.start. This happens on every bind of the row for as long
                        // as iconName stays empty.
                        Glide.with(context)
                                .load(items.get(position).iconUrl)
                                .into(holder.folderIcon);

                        // Download icon
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.id = items.get(position).id;
                        downloadItem.type = 16;
                        downloadItem.status = 0;
                        downloadItem.folder = items.get(position).folderId + "";
                        downloadItem.size = items.get(position).folderId;
                        downloadItem.downloaded = 0L;
                        downloadItem.url = items.get(position).iconUrl;
                        downloadItem.computeFilePath();
                        DownloadManager.start(downloadItem, false,
                                AppSettings.awsConfigured);
                    }
                } else {
                    holder.folderIcon.setVisibility(View.GONE);
                    holder.defaultFolderIcon.setVisibility(View.VISIBLE);
                    holder.defaultFolderIcon.setText(R.string.folder_icn);
                }

                holder.otherInfoText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the logo image's space in the layout.
                holder.logoImage.setVisibility(View.INVISIBLE);
                holder.readStatusIcon.setVisibility(View.GONE);
                break;
            case 1:
                Message2 message = items.get(position).message;
                holder.container.setVisibility(View.VISIBLE);
                // Message rows show the message url, highlighted against the filter, as the name,
                // and leave the date text empty.
                holder.nameText.setText(highlightMatch(message.url, this.filterText));
                holder.dateText.setText("");
                holder.folderIcon.setVisibility(View.GONE);
                holder.defaultFolderIcon.setVisibility(View.GONE);
                holder.fileTypeView.setVisibility(View.GONE);

                // Local file path of the message content, <filesDir>/LK/<threadId>/<summary>;
                // summary is non-empty only once downloaded.
                String msglocation =
                        context.getFilesDir() + "/LK/" + message.threadId +
                                "/" + message.summary;
                // Preview image path, <filesDir>/LK/<threadId>/<messageId>pv.png. It is used for
                // state 1 while the summary is empty, and always for state 2.
                String msgPREVlocation =
                        context.getFilesDir() + "/LK/" + message.threadId +
                                "/" + message.messageId + "pv.png";
                // Icon by content type
                holder.logoIcon.setTextColor(holder.logoIconColors);
                // message.state selects the logo. States 1 and 2 may show a thumbnail, the other
                // listed states show a font icon, and any unlisted state, such as 0 or 6, shows
                // the empty file icon.
                switch (message.state) {
                    case 1:

                        // With thumbnails on, the font icon is hidden and the image view is shown.
                        // loadThumbnail falls back to a remote load keyed by the title plus "pv"
                        // if the chosen file is missing.
                        if (showThumbnails) {
                            holder.logoIcon.setVisibility(View.GONE);
                            holder.logoImage.setVisibility(View.VISIBLE);

                            if (message.summary.isEmpty()) { // Not downloaded

                                loadThumbnail(holder.logoImage, msgPREVlocation,
                                        message.title + "pv");
                            } else // Local
                            {
                                loadThumbnail(holder.logoImage, msglocation,
                                        message.title + "pv");
                            }
                        } else {
                            holder.logoIcon.setText(R.string.image_file_icn);
                            holder.logoIcon.setTextColor(Color.parseColor("#00838F"));
                            holder.logoIcon.setVisibility(View.VISIBLE);
                            holder.logoImage.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case 2:
                        if (showThumbnails) {

                            holder.logoIcon.setVisibility(View.GONE);
                            holder.logoImage.setVisibility(View.VISIBLE);

                            loadThumbnail(holder.logoImage, msgPREVlocation,
                                    message.title + "pv");

                            // State 2 rows also show the file type view over the preview. It was
                            // hidden at the start of getView, so only this case turns it on.
                            holder.fileTypeView.setVisibility(View.VISIBLE);

                        } else {
                            holder.logoIcon.setText(R.string.video_file_icn);
                            holder.logoIcon.setTextColor(Color.parseColor("#1B5E20"));
                            holder.logoIcon.setVisibility(View.VISIBLE);
                            holder.logoImage.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 3:
                        holder.logoIcon.setText(R.string.audio_file_icn);
                        holder.logoIcon.setTextColor(Color.parseColor("#0D47A1"));
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoImage.setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        holder.logoIcon.setText(R.string.pdf_file_icn);
                        holder.logoIcon.setTextColor(Color.parseColor("#b71c1c"));
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoImage.setVisibility(View.INVISIBLE);
                        break;
                    // States 5 and default set no color of their own, so they show the colors
                    // restored from logoIconColors.
                    case 5:
                        holder.logoIcon.setText(R.string.youtube_icon);
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoImage.setVisibility(View.INVISIBLE);
                        break;
                    case 7:
                        holder.logoIcon.setText(R.string.doc_file_icn);
                        holder.logoIcon.setTextColor(
                                context.getResources().getColor(R.color.word_file_type));
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoImage.setVisibility(View.INVISIBLE);
                        break;
                    case 8:
                        holder.logoIcon.setText(R.string.excel_file_icn);
                        holder.logoIcon.setTextColor(
                                context.getResources().getColor(R.color.excel_file_type));
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoImage.setVisibility(View.INVISIBLE);
                        break;
                    case 9:
                        holder.logoIcon.setText(R.string.powerpoint_file_icn);
                        holder.logoIcon.setTextColor(
                                context.getResources().getColor(R.color.powerpoint_file_type));
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoImage.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        holder.logoIcon.setText(R.string.empty_file_icn);
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoImage.setVisibility(View.INVISIBLE);
                        break;
                }

                // Gray overrides any color chosen above whenever the summary is empty, e.g. a
                // state 4 message with no summary shows the pdf_file_icn glyph in gray.
                if (message.summary.isEmpty()) {
                    holder.logoIcon.setTextColor(Color.GRAY);
                }

                // otherInfo is hidden only when comments are off and no filter is active, so
                // filtered results always show it.
                if ((!this.showComments) && this.filterText.isEmpty()) {
                    holder.otherInfoText.setVisibility(View.GONE);
                } else {
                    holder.otherInfoText.setVisibility(View.VISIBLE);
                    holder.otherInfoText.setText(items.get(position).otherInfo);
                }

                if (message.category == 1) // Bookmarked
                {
                    holder.bookmarkIcon.setVisibility(View.VISIBLE);
                }

                if (message.priority == 0) // Not Read then show not read text dot icon.
                {
                    holder.readStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.readStatusIcon.setVisibility(View.GONE);
                }

                // Comment icon rules: replyCount 0 keeps it hidden, and 1 or 2 shows it with a
                // glyph chosen by lastActivity. Other counts, such as 5, leave it hidden unless
                // the check below shows it.
                if (this.showComments) {
                    // Set comment icon.
                    if (message.replyCount == 0) {
                        holder.chatIcon.setVisibility(View.GONE);

                    } else if (message.replyCount == 1 || message.replyCount == 2) {
                        holder.chatIcon.setVisibility(View.VISIBLE);

                        // Gray when shareCount is zero or negative.
                        if (!(message.shareCount > 0))
                        {
                            holder.chatIcon.setTextColor(Color.GRAY);
                        }

                        if (message.lastActivity != 0) {
                            holder.chatIcon.setText("{fa-commenting-o}");

                        } else {
                            holder.chatIcon.setText("{fa-comment-o}");
                        }
                    }

                    // Shown whenever contentType is set or flagCount is non-zero, whatever
                    // replyCount is; e.g. replyCount 5 with flagCount 1 still shows it. The icon
                    // font is set here, and the color is gray for shareCount 0 and the unread
                    // color otherwise.
                    if (!(message.contentType == null && message.flagCount == 0)) {
                        holder.chatIcon.setVisibility(View.VISIBLE);

                        if (message.shareCount == 0)
                        {
                            holder.chatIcon.setTypeface(this.iconTypeface);
                            holder.chatIcon.setTextColor(Color.GRAY);
                        } else {
                            holder.chatIcon.setTypeface(this.iconTypeface);
                            holder.chatIcon.setTextColor(context.getResources()
                                    .getColor(R.color.adapter_chat_unread));
                        }
                    }
                }
                break;
            default:
                break;
        }

        // The restricted marker applies to every row type. It is red when itemCount is 0 and dark
        // gray otherwise.
        if (items.get(position).restricted) {
            holder.restrictedIcon.setVisibility(View.VISIBLE);
            if (items.get(position).itemCount == 0) {
                holder.restrictedIcon.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.restrictedIcon.setTextColor(context.getResources().getColor(R.color.darkgray));
            }
        } else {
            holder.restrictedIcon.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Colors every case-insensitive occurrence of match inside text. Pattern.quote makes the
     * filter literal, so characters like '.' or '(' are not read as regex syntax. A null or empty
     * match returns the text with no spans.
     */
    SpannableString highlightMatch(String text, String match) {
        SpannableString reString = new SpannableString(text);
        if (match == null || match.isEmpty()) {
            return reString;
        }

        Matcher matcher = Pattern.compile(Pattern.quote(match), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        // find(start) resets the matcher and searches from start, so stepping one past the last
        // hit also finds overlapping hits. "aaaa" with "aa" gets spans at 0, 1 and 2, and "Report
        // report" with "rep" gets spans covering 0 to 3 and 7 to 10.
        for (int startPos = -1; ; ) {

            startPos = matcher.find(startPos + 1) ? matcher.start() : -1;

            if (startPos == -1) {
                break;
            } else {
                reString.setSpan(new ForegroundColorSpan(Color.rgb(50, 144, 200)), startPos,
                        startPos + match.length(), 0);
            }
        }
        return reString;
    }

    /**
     * Joins the ids of every type 1 item in list order. For ids 5 and 9 the loop builds ",5,9",
     * and replaceFirst drops the leading comma to give "5,9". With no type 1 items the result is
     * empty.
     */
    public String getSelectedIds() {
        String idList = "";

        for (CabinetItem item : this.items) {
            if (item.type == 1) {
                idList += "," + item.id;
            }
        }
        return idList.replaceFirst(",", "");
    }

    /**
     * Loads a thumbnail from a local path, or hands key to loadRemoteImage when no file exists at
     * that path.
     */
    void loadThumbnail(ImageView imageView, String msgPREVlocation, String key) {
        File file = new File(msgPREVlocation);
        if (!file.exists()) {
            loadRemoteImage(key, imageView);
            return;
        }

        DrawableRequestBuilder imageRequest = Glide.with(context).fromFile();
        // Memory and disk caches are both skipped, so a file rewritten at the same path is read
        // again on each bind instead of showing a cached bitmap.
        imageRequest.skipMemoryCache(true);
        imageRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        imageRequest.load(file);
        imageRequest.into(imageView);
    }

    /**
     * Passes key straight to Glide as the load model; the callers in this class pass the message
     * title plus "pv".
     */
    void loadRemoteImage(String key, ImageView logoImage) {
        Glide.with(context)
                .load(key)
                .into(logoImage);
    }

    /**
     * Child views of one inflated row, filled once in getView and stored as the row's tag for
     * reuse.
     */
    private static class CabinetViewHolder {
        View container;
        IconTextView logoIcon;
        ColorStateList logoIconColors;
        ImageView logoImage;
        TextView nameText;
        TextView dateText;
        TextView otherInfoText;
        IconTextView bookmarkIcon;
        IconTextView chatIcon;
        View fileTypeView;
        IconTextView readStatusIcon;
        IconTextView restrictedIcon;
        ImageView folderIcon;
        IconTextView defaultFolderIcon;
    }
}
