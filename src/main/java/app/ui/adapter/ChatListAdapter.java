package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.CircleTransform;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import app.feed.ChatThreadItem;

import java.util.ArrayList;

/**
 * Binds ChatThreadItem rows to the chat_list_item layout. The list can be replaced by setItems,
 * and a null list counts as empty.
 */
public class ChatListAdapter extends BaseAdapter {

    public ArrayList<ChatThreadItem> items = new ArrayList<>();

    public Context context;
    public MediaHelper imageLoader;
    public DataStore session = AppContext.instance.coreManager;
    public Typeface iconTypeface;

    public ChatListAdapter(Context context, ArrayList<ChatThreadItem> items) {
        this.items = items;
        this.context = context;
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        imageLoader = new MediaHelper(context);
    }

    /**
     * This only swaps the reference. The caller still has to call notifyDataSetChanged so the list
     * redraws.
     */
    public void setItems(ArrayList<ChatThreadItem> items)
    {
        this.items  =items;
    }

    @Override
    public int getCount() {
        if(items==null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int item) {
        return items.get(item);
    }

    @Override
    public long getItemId(int item) {
        return items.get(item).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatThreadItem thread = items.get(position);

        ListViewHolder holder;
        // check if the view already exists
        if (convertView == null) {

            // create a new view
            holder = new ListViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            parent.getId();
            convertView = inflater.inflate(R.layout.chat_list_item, parent, false);

            holder.thumbnail =(ImageView) convertView.findViewById(R.id.cp_kastImage);
            holder.thumbnailIcon =(IconTextView) convertView.findViewById(R.id.cp_kastImage_fa);

            holder.thumbnailIcon.setTypeface(iconTypeface);

            holder.threadTypeIcon =(IconTextView) convertView.findViewById(R.id.cp_threadType);
            holder.title = (TextView) convertView.findViewById(R.id.cp_kasttitle);
            holder.channelName= (TextView) convertView.findViewById(R.id.cp_channelName);
            holder.msgType = (TextView) convertView.findViewById(R.id.cp_msgtype);
            holder.lastMsg = (TextView) convertView.findViewById(R.id.cp_lastmsg);
            holder.deliveryIcon = (IconTextView) convertView.findViewById(R.id.cp_lastmsg_delvStatus);

            holder.unreadCount = (TextView) convertView.findViewById(R.id.cp_msgunreadcount);
            holder.timeAgo = (TextView) convertView.findViewById(R.id.cp_hrsago);

            holder.videoIcon = (IconTextView) convertView.findViewById(R.id.cp_videobg_icon);

            // associate the holder with the view for later lookup
            convertView.setTag(holder);
        } else {
            holder =(ListViewHolder) convertView.getTag();
        }


        holder.thumbnail.setVisibility(View.GONE);
        holder.thumbnailIcon.setVisibility(View.GONE);
        holder.videoIcon.setVisibility(View.GONE);

        // msgType is reset here because only topic rows make it visible again further down.
        holder.msgType.setText("");
        holder.msgType.setVisibility(View.GONE);
        String lastmessage="";
        switch (thread.contentType){
            case 1:
                lastmessage="{fa-camera} Image";
                break;
            case 2:
                lastmessage="{fa-video-camera} Video";
                break;
            case 3:
                lastmessage="{fa-headphones} Audio";
                break;
            case 4:
                lastmessage="{fa-file-pdf-o} Pdf";
                break;
            case 5:
                lastmessage="{fa-map-marker} Location";
                break;
            // Text messages go straight into lastMsg, and lastmessage stays empty for them. The
            // other media types leave lastMsg holding the text from the recycled row.
            case 0:
                if(thread.deleted==0)
                holder.lastMsg.setText(thread.content);
                else{
                    holder.lastMsg.setText(R.string.content_deleted);
                }
                break;
        }

        if(thread.showStatus==1) {
            switch (thread.deliveryStatus) {

                case 0:
                    lastmessage = "{fa-hourglass-half #66000000 12dp} " + lastmessage;
                    break;
                case 1:
                    lastmessage = "{mdi-check #66000000 20dp} " + lastmessage;
                    break;
                case 2:
                    lastmessage = "{mdi-check #00EE00 20dp} " + lastmessage;
                    break;
                case 3:
                    lastmessage = "{mdi-check @color/red 20dp} " + lastmessage;
                    break;
                case 4:
                    lastmessage = "{mdi-check-all #00EE00 20dp} " + lastmessage;
            }
        }

        // A deleted message drops any delivery status and media label and shows only the ban icon.
        if(thread.deleted!=0){
            lastmessage = "{fa-ban #66000000 12dp} ";
        }

        // If senderName is empty and nothing else is shown, the result is just " : ". That case is
        // cleared below so the row shows nothing instead of a lone separator.
        lastmessage=thread.fromName + " : " + lastmessage;

        if(lastmessage.equals(" : "))
            lastmessage="";

        // Any exception thrown while setting the delivery text is swallowed, so the row still
        // renders.
        try {
                   holder.deliveryIcon.setText(lastmessage );
        }catch (Exception ex){
        }

        if(thread.unreadCount> 0){

            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(Integer.toString(thread.unreadCount));
        }
        else{

            holder.unreadCount.setVisibility(View.GONE);
        }
        if(thread.date!=null && !thread.date.isEmpty())
            holder.timeAgo.setText(session.formatMessageTime(thread.date));

        holder.title.setText(thread.title);
        holder.channelName.setText(thread.subtitle);

            // threadType 5: one-to-one chat
            if(thread.threadType==5) {
                holder.thumbnailIcon.setBackgroundResource(R.drawable.circle_chat_photo);
                holder.threadTypeIcon.setText(context.getString(R.string.title_chattype_onetoone));
                if (thread.thumbUrl==null || thread.thumbUrl.isEmpty()) {
                    holder.thumbnail.setVisibility(View.GONE);
                    holder.thumbnail.setImageBitmap(null);
                    holder.thumbnailIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.thumbnail.setImageBitmap(null);
                    holder.thumbnailIcon.setVisibility(View.GONE);
                    DrawableTypeRequest<String> req= Glide.with(context).load(thread.thumbUrl);
                    req.diskCacheStrategy(DiskCacheStrategy.RESULT);
                    req.transform(new BitmapTransformation[]{new CircleTransform(context)});
                    req.into(holder.thumbnail);
                }
            }
            else{
                // Thread types 3 and 4 with channelType "9" are labelled as chatbot whatever the type. This
                // check has to run before the plain type 3 and 4 branch, or that branch would
                // catch these threads first.
                if((thread.threadType==4 || thread.threadType==3) && (thread.channelType!=null && thread.channelType.equals("9"))){
                    holder.thumbnail.setBackgroundResource(R.drawable.imgrounded_cornor);
                    holder.thumbnailIcon.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.thumbnail.setImageBitmap(null);
                    imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), "icon" + Long.toString(thread.channelId) + ".png");

                    if(thread.threadType==3) {
                        holder.threadTypeIcon.setText(context.getString(R.string.title_chattype_chatbot));
                    }
                    else {
                        holder.threadTypeIcon.setText(context.getString(R.string.title_chattype_chatbot));
                    }
                }
                else if(thread.threadType==3 || thread.threadType==4){
                    holder.thumbnail.setBackgroundResource(R.drawable.imgrounded_cornor);
                    holder.thumbnailIcon.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.thumbnail.setImageBitmap(null);
                    imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), "icon"+Long.toString(thread.channelId) +".png");
                    if(thread.threadType==3) {
                        holder.threadTypeIcon.setText(context.getString(R.string.title_chattype_admin));

                    }
                    else {
                        holder.threadTypeIcon.setText(context.getString(R.string.title_chattype_group));

                    }

                }
                else {
                    holder.msgType.setText(R.string.topic);
                    holder.msgType.setVisibility(View.VISIBLE);
                    if(thread.threadType==1) {
                        holder.threadTypeIcon.setText(context.getString(R.string.title_chattype_admin));
                    }

                    else{
                        holder.threadTypeIcon.setText(context.getString(R.string.title_chattype_group));
                    }


                    holder.thumbnail.setBackgroundResource(R.drawable.imgrounded_cornor);
                    holder.thumbnailIcon.setBackgroundResource(R.drawable.imgrounded_cornor);
                    // thumbType 1: image
                    if (thread.thumbType == 1) {

                        // thumbMode 2: image thumbnail
                        if (thread.thumbMode == 2) {
                            holder.thumbnail.setVisibility(View.VISIBLE);
                            holder.thumbnailIcon.setVisibility(View.GONE);
                            // display cached image

                            boolean cacheLoaded = false;

                            if (!thread.thumbPath.isEmpty()) {
                                cacheLoaded = imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), Long.toString(thread.kastId) + ".png");
                            }
                            // thumbUrl must not be null here, even though the threadType 5 branch checks
                            // for null. The preview is downloaded from thumbUrl with "pv"
                            // appended.
                            if (thread.thumbUrl.isEmpty() == false && cacheLoaded == false) {
                                holder.thumbnail.setImageBitmap(null);
                                if(session.isNetworkConnected()) {
                                    Glide.with(context).load(thread.thumbUrl + "pv").into(holder.thumbnail);
                                }
                            }
                        } else {

                            holder.thumbnail.setVisibility(View.VISIBLE);
                            holder.thumbnailIcon.setVisibility(View.GONE);

                            imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), "icon" + Long.toString(thread.channelId) + ".png");
                            // The LIGHTEN filter is never cleared, so a row reused for another
                            // item can keep this tint.
                            holder.thumbnail.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);

                        }

                    // thumbType 3: audio
                    } else if (thread.thumbType == 3) {

                        holder.thumbnail.setImageBitmap(null);
                        holder.thumbnailIcon.setVisibility(View.VISIBLE);
                        holder.thumbnail.setVisibility(View.GONE);

                        holder.thumbnailIcon.setText("{fa-headphones}");
                        if (!thread.thumbPath.isEmpty())
                            holder.thumbnailIcon.setTextColor(Color.parseColor("#FF99CC00"));
                        else
                            holder.thumbnailIcon.setTextColor(Color.GRAY);
                    // thumbType 2: video
                    } else if (thread.thumbType == 2) {
                        // A video thread whose thumbMode is not 2 leaves both thumbnail views
                        // hidden.
                        if (thread.thumbMode == 2) {

                            holder.thumbnailIcon.setVisibility(View.GONE);
                            holder.thumbnail.setVisibility(View.VISIBLE);
                            holder.videoIcon.setVisibility(View.VISIBLE);
                            if (!thread.thumbPath.isEmpty())
                                holder.videoIcon.setTextColor(Color.parseColor("#FF99CC00"));
                            else
                                holder.videoIcon.setTextColor(Color.GRAY);
                            // display cached image
                            boolean cacheLoaded = false;
                            cacheLoaded = imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), Long.toString(thread.kastId) + "pv.png");

                            if (thread.thumbUrl.isEmpty() == false && cacheLoaded == false) {
                                holder.thumbnail.setImageBitmap(null);
                                if(session.isNetworkConnected()) {
                                    Glide.with(context).load(thread.thumbUrl + "pv").into(holder.thumbnail);
                                }
                            }
                        }
                    // thumbType 4: pdf
                    } else if (thread.thumbType == 4) {
                        holder.thumbnail.setImageBitmap(null);
                        holder.thumbnailIcon.setVisibility(View.VISIBLE);
                        holder.thumbnail.setVisibility(View.GONE);

                        holder.thumbnailIcon.setText("{fa-file-pdf-o}");
                        if (!thread.thumbPath.isEmpty())
                            holder.thumbnailIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                        else
                            holder.thumbnailIcon.setTextColor(Color.GRAY);
                    } else {

                        // An unknown thumbType shows the nomedia drawable.
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.thumbnailIcon.setVisibility(View.GONE);
                        holder.thumbnail.setImageResource(R.drawable.nomedia);
                    }
                }

            }



        // return the view
        return convertView;
    }

    private static class ListViewHolder {
        IconTextView thumbnailIcon;
        IconTextView threadTypeIcon;
        IconTextView videoIcon;
        IconTextView deliveryIcon;

        ImageView thumbnail;
        TextView title;
        TextView channelName;
        TextView msgType;

        TextView lastMsg;
        TextView unreadCount;
        TextView timeAgo;



    }
}
