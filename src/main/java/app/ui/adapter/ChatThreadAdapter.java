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

import app.feed.ChatThread;

import java.util.ArrayList;

/**
 * Binds ChatThread rows to the chat_threaditem layout. The adapter works on the caller's list
 * without copying it, and it also changes thread.state while binding.
 */
public class ChatThreadAdapter extends BaseAdapter {

    public ArrayList<ChatThread> threads = new ArrayList<ChatThread>();

    public Context context;
    public MediaHelper imageLoader;
    public DataStore session = AppContext.instance.coreManager;
    public Typeface iconTypeface;

    /**
     * The font asset is loaded once here so it is not read again for every row. Passing a null
     * list will break getCount later.
     */
    public ChatThreadAdapter(Context context, ArrayList<ChatThread> threads) {
        this.threads = threads;
        this.context = context;
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        imageLoader = new MediaHelper(context);
    }

    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public Object getItem(int item) {
        return threads.get(item);
    }

    @Override
    public long getItemId(int item) {
        // The row id comes from the thread's own id, so rows that share an id also share an item
        // id.
        return threads.get(item).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatThread thread =  threads.get(position);

        ThreadViewHolder holder;
        // check if the view already exists
        if (convertView == null) {

            // create a new view
            holder = new ThreadViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            parent.getId();
            convertView = inflater.inflate(R.layout.chat_threaditem, parent, false);

            holder.thumbnail =(ImageView) convertView.findViewById(R.id.cp_creatorPhoto);
            holder.thumbnailIcon =(IconTextView) convertView.findViewById(R.id.cp_creatorPhoto_fa);

            holder.thumbnailIcon.setTypeface(iconTypeface);

            holder.creatorName = (TextView)  convertView.findViewById(R.id.cp_creatorName);
            holder.creatorPhone= (TextView)  convertView.findViewById(R.id.cp_creatorPhoneNo);
            holder.lastMsgIcon = (IconTextView) convertView.findViewById(R.id.cp_lastmsg);


            holder.unreadCount = (TextView)  convertView.findViewById(R.id.cp_msgunreadcount);
            holder.timeAgo = (TextView)  convertView.findViewById(R.id.cp_hrsago);

            holder.videoIcon = (IconTextView) convertView.findViewById(R.id.cp_videobg_icon);
            holder.readStatusIcon = (IconTextView) convertView.findViewById(R.id.chat_read_Status);

            // associate the holder with the view for later lookup
            convertView.setTag(holder);
        } else {
            holder =(ThreadViewHolder) convertView.getTag();
        }


        // Recycled rows may still show the media views from another thread. They are all hidden
        // here first, and each branch below shows only what it needs.
        holder.thumbnail.setVisibility(View.GONE);
        holder.thumbnailIcon.setVisibility(View.GONE);
        holder.videoIcon.setVisibility(View.GONE);

        // This binding step has a side effect on the data: for the current user's own threads,
        // state 1 becomes 2 and state 3 becomes 4. After that the avatar branch below only runs
        // for threads from other senders.
        if((thread.state==1 || thread.state==3)&&thread.senderId.equals(session.userId)) {
            if(thread.state==3) {
                thread.state=4;
            }
            else{thread.state=2;}
        }
        String lastmessage="";

        // A mediaType outside 0 to 4 leaves the preview empty, so the row shows only the sender
        // prefix.
        switch (thread.mediaType){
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
            case 0:
                lastmessage=thread.text;
                break;
        }

        // Each status adds an Iconify token in front of the preview. The token gives the icon, its
        // colour and its size.
        if(thread.showStatus==1) {
            switch (thread.deliveryStatus) {

                case 0:
                    lastmessage = "{fa-hourglass-half #66000000 12dp}  " + lastmessage;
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


            // Only the first word of senderName is kept, so "Ana Lee" with text "hi" becomes "Ana
            // : hi". A null senderName throws here.
            lastmessage = thread.senderName.split(" ")[0] + " : " + lastmessage;


        holder.readStatusIcon.setTypeface(iconTypeface);
        holder.lastMsgIcon.setText(lastmessage);

        // A row with no unread messages hides the counter and sets the status icon to gray, which
        // resets whatever colour a recycled row had.
        if(thread.unreadCount> 0){

            holder.readStatusIcon.setTextColor(context.getResources().getColor(R.color.adapter_chat_unread));
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(Integer.toString(thread.unreadCount));
        }
        else{

            holder.readStatusIcon.setTextColor(Color.GRAY);
            holder.unreadCount.setVisibility(View.GONE);
        }
        // If the timestamp is missing, timeAgo is not updated and keeps the text from the recycled
        // row.
        if(thread.timestamp!=null && !thread.timestamp.isEmpty())
            holder.timeAgo.setText(session.formatMessageTime(thread.timestamp));
        if(thread.state==1 || thread.state==3) {
            holder.creatorName.setText(thread.title);
            holder.creatorPhone.setText(thread.phone + ": " + thread.name);
            holder.thumbnailIcon.setBackgroundResource(R.drawable.circle_chat_photo);

            // avatarUrl must not be null here. Clearing the bitmap before Glide loads keeps the
            // old row's picture from showing while the new one loads.
            if (thread.avatarUrl.isEmpty()) {
                holder.thumbnail.setVisibility(View.GONE);
                holder.thumbnail.setImageBitmap(null);
                holder.thumbnailIcon.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.thumbnail.setImageBitmap(null);
                holder.thumbnailIcon.setVisibility(View.GONE);

                DrawableTypeRequest<String> req= Glide.with(context).load(thread.avatarUrl);
                // The RESULT strategy caches the circle-cropped output rather than the source, so
                // the avatar is not cropped again each time.
                req.diskCacheStrategy(DiskCacheStrategy.RESULT);
                req.transform(new BitmapTransformation[]{new CircleTransform(context)});

                req.into(holder.thumbnail);
            }
        }
        else{
            holder.creatorName.setText(thread.name);
            holder.creatorPhone.setText(thread.phone);
            holder.thumbnail.setBackgroundResource(R.drawable.imgrounded_cornor);
            holder.thumbnailIcon.setBackgroundResource(R.drawable.imgrounded_cornor);
            // thumbType 1: image
            if(thread.thumbType == 1) {
                // thumbMode 2: image thumbnail
                if(thread.thumbMode == 2) {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.thumbnailIcon.setVisibility(View.GONE);
                    // display cached image

                    boolean cacheLoaded = false;

                    // The cache is only checked when thumbPath is set. Otherwise previewUrl with
                    // "pv" appended is downloaded, and only if the session allows preview
                    // downloads.
                    if (!thread.thumbPath.isEmpty()) {
                         cacheLoaded = imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), Long.toString(thread.kastId) +".png");
                    }
                        if (thread.previewUrl.isEmpty() == false && cacheLoaded == false) {
                            holder.thumbnail.setImageBitmap(null);
                            if(session.isNetworkConnected()) {

                                Glide.with(context).load(thread.previewUrl+"pv").into(holder.thumbnail);
                            }
                        }
                }
                else{
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.thumbnailIcon.setVisibility(View.GONE);

                        imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), "icon"+Long.toString(thread.channelId) +".png");
                        // The LIGHTEN filter stays on the view, so a recycled row can keep this
                        // tint on a later thread.
                        holder.thumbnail.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
                }

            }
            // thumbType 3: audio
            else if(thread.thumbType == 3) {
                holder.thumbnail.setImageBitmap(null);
                holder.thumbnailIcon.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);

                holder.thumbnailIcon.setText("{fa-headphones}");
                if(!thread.thumbPath.isEmpty())
                holder.thumbnailIcon.setTextColor(Color.parseColor("#FF99CC00"));
                else
                    holder.thumbnailIcon.setTextColor(Color.GRAY);
            }
            // thumbType 2: video
            else if(thread.thumbType == 2) {
                if(thread.thumbMode ==  2) {
                    holder.thumbnailIcon.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.videoIcon.setVisibility(View.VISIBLE);

                    if(!thread.thumbPath.isEmpty())
                        holder.videoIcon.setTextColor(Color.parseColor("#FF99CC00"));
                    else
                        holder.videoIcon.setTextColor(Color.GRAY);
                        // display cached image
                    boolean cacheLoaded = false;

                    // Unlike the image case, the video cache lookup runs even when thumbPath is
                    // empty, and it uses the "pv.png" name.
                    cacheLoaded = imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), Long.toString(thread.kastId) +"pv.png");

                    if (thread.previewUrl.isEmpty()==false && cacheLoaded == false) {
                        holder.thumbnail.setImageBitmap(null);
                        if(session.isNetworkConnected()) {
                            Glide.with(context).load(thread.previewUrl + "pv").into(holder.thumbnail);
                        }
                    }
                }
            }
            // thumbType 4: pdf
            else if(thread.thumbType == 4) {
                holder.thumbnail.setImageBitmap(null);
                holder.thumbnailIcon.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);

                holder.thumbnailIcon.setText("{fa-file-pdf-o}");
                if(!thread.thumbPath.isEmpty())
                    holder.thumbnailIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                else
                    holder.thumbnailIcon.setTextColor(Color.GRAY);
            }
            else{
                // Any other thumbType falls back to the channel icon that was cached under "icon"
                // followed by the channelId.
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.thumbnailIcon.setVisibility(View.GONE);

                imageLoader.loadCachedImage(holder.thumbnail, Long.toString(thread.channelId), "icon"+Long.toString(thread.channelId) +".png");
                holder.thumbnail.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
            }
        }
        // return the view
        return convertView;
    }

    private static class ThreadViewHolder {
        IconTextView thumbnailIcon;
        IconTextView videoIcon;
        IconTextView lastMsgIcon;
        IconTextView readStatusIcon;

        ImageView thumbnail;
        TextView creatorName;
        TextView creatorPhone;

        TextView unreadCount;
        TextView timeAgo;
    }
}
