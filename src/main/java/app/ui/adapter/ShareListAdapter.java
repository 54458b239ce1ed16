/*
 * Shows channels, kasts and chats in one list, sorted by title once when constructed. Each row has
 * a title, subtitle, type label and logo. getView reuses a RowHolder kept in the row tag and picks
 * the label and logo by the item's type. Logos come through Glide, either from a file on the
 * device or from the item's URL, via loadIcon, loadImage or loadUrl. The adapter serves as its own
 * Comparator for that sort.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;

import app.feed.ChannelItem;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.utils.CircleTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShareListAdapter extends BaseAdapter implements Comparator<ChannelItem> {

    private Context context;
    private ArrayList<ChannelItem> items;

    public ShareListAdapter(Context context, ArrayList<ChannelItem> items) {
        this.context = context;
        this.items = items;

        // Sorts the caller's list in place, so whoever passed it sees the new order.
        Collections.sort(items,this);
    }

    /**
     * An empty imageUrl clears the image. Otherwise a cached icon under the app's files directory
     * is preferred, with a path built from channelId; for example, id 42 gives
     * <filesDir>/LK/42/icon42.png. When that file is absent the image is fetched from imageUrl.
     */
    void loadIcon(int position, ImageView logoImg){
        if(items.get(position).imageUrl.isEmpty()){
            logoImg.setImageBitmap(null);
        } else {
            long userId =  items.get(position).channelId;
            String filePath = context.getFilesDir().toString() + "/LK/"+ userId +"/icon" + Long.toString(userId) + ".png";
            File fileIn = new File(filePath);
            if(fileIn.exists()) {
                DrawableRequestBuilder imageRequest = Glide.with(context).fromFile();
                    imageRequest.load(fileIn);

                // The file's last-modified time is used as the cache signature, so rewriting the
                // icon file makes Glide load it again instead of serving its cached copy.
                StringSignature signature = new StringSignature(String.valueOf(fileIn.lastModified()));
                imageRequest.signature(signature);
                imageRequest.into(logoImg);
            }
            else {
                DrawableRequestBuilder imageRequest = Glide.with(context).load(items.get(position).imageUrl);
                imageRequest.into(logoImg);
            }
        }
    }

    @Override
    public int getCount() {
        if(items==null){
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(items==null){
            return null;
        }
        return items.get(position);
    }

    /**
     * Chat types use threadId and kast types use kastId; any other type also falls back to kastId.
     * With a null list the id is 0.
     */
    @Override
    public long getItemId(int position) {
        if(items==null){
            return 0;
        }
        switch (items.get(position).type){
            case ChannelChat:
                return items.get(position).threadId;
            case Kast:
                return items.get(position).kastId;
            case KastChat:
                return items.get(position).kastId;
            case OnetoOneChat:
                return items.get(position).threadId;
            default:
                return items.get(position).kastId;
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        RowHolder mViewHolder;
        if (row == null) {
            mViewHolder = new RowHolder();
            row = LayoutInflater.from(context).inflate(R.layout.share_cell, parent, false);
            mViewHolder.logoText = (IconTextView) row.findViewById(R.id.logoTxt);
            mViewHolder.logoImage = (ImageView) row.findViewById(R.id.logoImg);
            mViewHolder.title = (TextView) row.findViewById(R.id.title_txt);
            mViewHolder.subTitle = (TextView) row.findViewById(R.id.subTitle);
            mViewHolder.type = (TextView) row.findViewById(R.id.type);
            row.setTag(mViewHolder);
        }else{
            mViewHolder = (RowHolder) row.getTag();
        }

        // Title and subtitle are set for every type. Label and logo are set per type below, so a
        // type not listed keeps whatever the recycled row had.
        mViewHolder.title.setText(items.get(position).title);
        mViewHolder.subTitle.setText(items.get(position).subtitle);


        switch (items.get(position).type){
            case ChannelChat:
                // A channelType of 4 is shown with the group label; any other value gets the admin
                // label.
                if(items.get(position).channelType==4){
                    mViewHolder.type.setText(R.string.title_chattype_group);
                }else {
                    mViewHolder.type.setText(R.string.title_chattype_admin);
                }
                mViewHolder.logoImage.setVisibility(View.VISIBLE);
                mViewHolder.logoText.setVisibility(View.GONE);
                loadIcon(position, mViewHolder.logoImage);
                break;
            case Kast:
                mViewHolder.type.setText(R.string.broadcast);
                mViewHolder.logoImage.setVisibility(View.VISIBLE);
                mViewHolder.logoText.setVisibility(View.GONE);
                loadIcon(position, mViewHolder.logoImage);
                break;
            case KastChat:
                // For KastChat a threadType of 2 gets the group label; note the group code
                // differs from ChannelChat's.
                if (items.get(position).threadType==2) {
                    mViewHolder.type.setText(R.string.title_chattype_group);
                }else {
                    mViewHolder.type.setText(R.string.title_chattype_admin);
                }
                // Media types 0 to 4 and 7 to 9 are handled; any other value leaves the logo as
                // the recycled row had it.
                switch (items.get(position).mediaType) {
                    case 0:
                        mViewHolder.logoImage.setVisibility(View.VISIBLE);
                        mViewHolder.logoText.setVisibility(View.GONE);
                        mViewHolder.logoImage.setImageResource(R.drawable.nomedia);
                        break;
                    // Types 1 and 2 both load a preview, from filePath when that file exists and
                    // otherwise from imageUrl.
                    case 1:
                        mViewHolder.logoImage.setVisibility(View.VISIBLE);
                        mViewHolder.logoText.setVisibility(View.GONE);
                        loadImage(mViewHolder.logoImage,items.get(position).filePath,items.get(position).imageUrl);
                        break;
                    case 2:
                        mViewHolder.logoImage.setVisibility(View.VISIBLE);
                        mViewHolder.logoText.setVisibility(View.GONE);
                        loadImage(mViewHolder.logoImage, items.get(position).filePath, items.get(position).imageUrl);
                        break;
                    case 3:
                        mViewHolder.logoImage.setVisibility(View.GONE);
                        mViewHolder.logoText.setVisibility(View.VISIBLE);
                        mViewHolder.logoText.setText(R.string.media_type_audio_icn);
                        mViewHolder.logoText.setTextColor(context.getResources().getColor(R.color.green));
                        break;
                    case 4:
                        mViewHolder.logoImage.setVisibility(View.GONE);
                        mViewHolder.logoText.setVisibility(View.VISIBLE);
                        mViewHolder.logoText.setText(R.string.media_type_pdf_icn);
                        mViewHolder.logoText.setTextColor(Color.parseColor("#FFCC5E56"));
                        break;
                    case 7:
                        mViewHolder.logoImage.setVisibility(View.GONE);
                        mViewHolder.logoText.setVisibility(View.VISIBLE);
                        mViewHolder.logoText.setText(R.string.media_type_doc_icn);
                        mViewHolder.logoText.setTextColor(context.getResources().getColor(R.color.word_file_type));
                        break;
                    case 8:
                        mViewHolder.logoImage.setVisibility(View.GONE);
                        mViewHolder.logoText.setVisibility(View.VISIBLE);
                        mViewHolder.logoText.setText(R.string.media_type_excel_icn);
                        mViewHolder.logoText.setTextColor(context.getResources().getColor(R.color.excel_file_type));
                        break;
                    case 9:
                        mViewHolder.logoImage.setVisibility(View.GONE);
                        mViewHolder.logoText.setVisibility(View.VISIBLE);
                        mViewHolder.logoText.setText(R.string.media_type_powerpoint_icn);
                        mViewHolder.logoText.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
                        break;
                }
                break;
            case OnetoOneChat:
                mViewHolder.type.setText(R.string.title_chattype_onetoone);

                // A non-empty imageUrl shows a circular avatar; a null or empty one falls back to
                // the user icon.
                if(items.get(position).imageUrl!=null&&!items.get(position).imageUrl.isEmpty()){
                    mViewHolder.logoText.setVisibility(View.GONE);
                    mViewHolder.logoImage.setVisibility(View.VISIBLE);
                    // Clearing first keeps a recycled row from showing the previous item's avatar
                    // while the new request runs.
                    mViewHolder.logoImage.setImageBitmap(null);
                    DrawableRequestBuilder imgHeadImage = Glide.with(context).load(items.get(position).imageUrl);
                        // RESULT stores the transformed circular bitmap on disk, not just the
                        // source image.
                        imgHeadImage.diskCacheStrategy(DiskCacheStrategy.RESULT);
                        imgHeadImage.transform(new BitmapTransformation[]{new CircleTransform(context)});
                    imgHeadImage.into(mViewHolder.logoImage);
                }else{
                    mViewHolder.logoText.setVisibility(View.VISIBLE);
                    mViewHolder.logoText.setText(R.string.user_icn);
                    mViewHolder.logoText.setBackgroundResource(R.drawable.circle_chat_photo);
                    // INVISIBLE rather than GONE, so the image view still takes up its space in
                    // the layout.
                    mViewHolder.logoImage.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return row;
    }
    /**
     * A local file is loaded with memory and disk caching off, so changes to the file appear on
     * the next bind. A missing file falls back to loadUrl.
     */
    void loadImage(ImageView logoImg, String fileName, String url) {

        File fileIn = new File(fileName);
		if(fileIn.exists()){
            DrawableRequestBuilder imgHeadImage = Glide.with(context).fromFile();
                imgHeadImage.skipMemoryCache(true);
                imgHeadImage.diskCacheStrategy(DiskCacheStrategy.NONE);
                imgHeadImage.load(new File(fileName));
                imgHeadImage.into(logoImg);
        } else {
            loadUrl(url, logoImg);
        }
    }

    void loadUrl(String url, ImageView logoImg) {
        DrawableRequestBuilder imgHeadImage = Glide.with(context).load(url);
        imgHeadImage.into(logoImg);
    }

    /**
     * Case-insensitive title order. If either title is null the pair counts as equal, which leaves
     * their relative order to the sort.
     */
    public int compare(ChannelItem p1, ChannelItem p2) {
        if (p1.title != null && p2.title != null) {
            int result = p1.title.compareToIgnoreCase(p2.title);
            if (result > 0) return 1;
            else if (result < 0) return -1;
            else return 0;
        } else {
            return 0;
        }
    }

    /**
     * Caches the row's child views so the lookups run only when a row is first inflated.
     */
    private static class RowHolder {
        IconTextView logoText;
        ImageView logoImage;
        TextView title;
        TextView subTitle;
        TextView type;
    }
}
