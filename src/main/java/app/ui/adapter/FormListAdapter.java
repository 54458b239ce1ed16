/*
 * Feeds a list view from one of two lists chosen at construction: form assets when formsMode is
 * true, submitted messages otherwise. getCount, getItem, getItemId and getView all branch on
 * formsMode, so the flag decides which list every position indexes into. Both row kinds inflate
 * the same form_gallery_list_item layout and keep a FormViewHolder in the row's tag, but the form
 * path fills only part of the holder. Form rows are grouped by comparing createdAt with the row
 * above. Submission rows pick a thumbnail or type icon from the message's state and visibility.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import app.feed.FormAsset;
import app.feed.Message2;

import java.util.ArrayList;

public class FormListAdapter extends BaseAdapter
{
    ArrayList<FormAsset> forms;
    ArrayList<Message2> submissions;
    /**
     * Set once in the constructor. Every count, item, id and view lookup branches on it, so the
     * list that is not selected is never read.
     */
    boolean formsMode = false;
    Context context;
    /**
     * Created per adapter; the boolean that loadCachedImage returns gates the network reloads in
     * getSubmissionView.
     */
    MediaHelper mediaLoader;
    /**
     * Used only to map a form's createdAt to a channel server id for the channel-name long-press
     * handler.
     */
    MessageSender database;
    /**
     * Zero or a channel server id; it only decides whether the first form row shows its channel
     * header.
     */
    private long channelId = 0;

    public FormListAdapter(Context context, boolean formsMode,
                           ArrayList<FormAsset> f,
                           ArrayList<Message2> s, long channelId)
    {
        this.context = context;
        forms = f;
        submissions = s;
        this.formsMode = formsMode;
        mediaLoader = new MediaHelper(context);
        database = new MessageSender(context);
        this.channelId  = channelId;
    }

    @Override
    public int getCount()
    {
        // Counts only the active list. A null or empty list gives 0, which makes isEmpty() true,
        // so getItem and getItemId return early.
        if(formsMode)
        {
            if(forms != null && !forms.isEmpty())
                return forms.size();
        }
        else
        {
            if(submissions != null && !submissions.isEmpty())
                return submissions.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // BaseAdapter.isEmpty() is getCount() == 0, so this also covers a null list in the active
        // mode.
        if(isEmpty())
            return null;

        if(formsMode)
            return forms.get(position);
        else
            return submissions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        if(isEmpty())
            return 0;

        // Form rows use the asset version as their id and submission rows use the message id;
        // neither is checked for uniqueness here.
        if(formsMode)
            return forms.get(position).version;
        else
            return submissions.get(position).messageId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(formsMode)
            return getFormView(position, convertView, parent);
        else
            return getSubmissionView(position, convertView, parent);
    }

    private static class FormViewHolder
    {
        TextView channelName;
        TextView formName;
        TextView kastChannelName;
        TextView createdOn;
        ImageView kastMedia;
        IconTextView kastMediaIcon;
        IconTextView mediaTypeIcon;
        IconTextView savedAsDraft;
        IconTextView formIcon;
        RelativeLayout mediaLayout;
    }

    /**
     * Binds a form row. It hides the media area, shows the form icon, puts the form's locale in
     * the header and its tagline in the title, then sets header visibility by grouping.
     */
    private View getFormView(int position, View convertView, ViewGroup parent)
    {
        final FormViewHolder holder;
        final FormAsset thisForm = forms.get(position);
        View rowView = convertView;
        // Done on every bind, keyed by the form's createdAt; the result is handed to the
        // long-press listener on the header.
        long channelServerId = database.getChannelServerId(thisForm.createdAt);

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder on the tag. Only six holder fields are found here; the
        // media fields stay null.
        if(convertView == null)
        {
            holder = new FormViewHolder();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            rowView = layoutInflater.inflate( R.layout.form_gallery_list_item, parent, false);
            holder.channelName = (TextView) rowView.findViewById(R.id.form_channel_name);
            holder.formName = (TextView) rowView.findViewById(R.id.form_name_kast_title);
            holder.kastChannelName = (TextView)rowView.findViewById(R.id.kast_channel_name);
            holder.createdOn = (TextView) rowView.findViewById(R.id.kast_created_on);
            holder.mediaLayout = (RelativeLayout) rowView.findViewById(R.id.media_layout);
            holder.formIcon = (IconTextView) rowView.findViewById(R.id.form_icon);

            rowView.setTag(holder);
        }
        else
        {
            holder = (FormViewHolder) convertView.getTag();
        }

        // A recycled row keeps the visibility its last bind set, so each form bind sets explicitly
        // every view it depends on.
        holder.mediaLayout.setVisibility(View.GONE);
        holder.formIcon.setVisibility(View.VISIBLE);
        holder.createdOn.setVisibility(View.GONE);
        holder.kastChannelName.setVisibility(View.GONE);
        holder.channelName.setText(thisForm.locale);
        // A new listener on each bind, so a recycled row opens the channel of the form it now
        // shows rather than the one it showed before.
        holder.channelName.setOnLongClickListener(new ChannelOpenListener(this, channelServerId));
        holder.formName.setText(thisForm.tagline);

        /*Compute form grouping*/
        if(position == 0)
        {
            // The first row has no row above to compare with, so its header depends only on
            // channelId: shown when it is 0, hidden otherwise.
            if(channelId == 0)
                holder.channelName.setVisibility(View.VISIBLE);
            else
                holder.channelName.setVisibility(View.GONE);
        }
        else
        {
            final long currentDate = thisForm.createdAt;
            final FormAsset prevForm = forms.get(position - 1);
            final long prevDate = prevForm.createdAt;

            // Rows with the same createdAt as the row above share one header. Example: createdAt
            // values 5, 5, 7 show a header at row 0 (when channelId is 0) and at row 2, and hide
            // it at row 1. Grouping holds only when equal createdAt values sit next to each other
            // in forms.
            if(currentDate == prevDate)
                holder.channelName.setVisibility(View.GONE);
            else
                holder.channelName.setVisibility(View.VISIBLE);
        }
        /* Finished grouping*/

        return rowView;
    }

    /**
     * Binds a submission row. It shows the media area with the message's url as title, the
     * recipient name and the formatted creation time, then picks a thumbnail or type icon from
     * state and visibility.
     */
    private View getSubmissionView(int position, View convertView, ViewGroup parent)
    {
        final FormViewHolder holder;
        final Message2  thisForm = submissions.get(position);
        View rowView = convertView;

        // Unlike the form path, this finds all ten holder fields, including the media views the
        // switch below needs.
        if(convertView == null)
        {
            holder = new FormViewHolder();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            rowView = layoutInflater.inflate( R.layout.form_gallery_list_item, parent, false);
            holder.channelName = (TextView) rowView.findViewById(R.id.form_channel_name);
            holder.formName = (TextView) rowView.findViewById(R.id.form_name_kast_title);
            holder.kastChannelName = (TextView)rowView.findViewById(R.id.kast_channel_name);
            holder.createdOn = (TextView) rowView.findViewById(R.id.kast_created_on);
            holder.mediaLayout = (RelativeLayout) rowView.findViewById(R.id.media_layout);
            holder.formIcon = (IconTextView) rowView.findViewById(R.id.form_icon);
            holder.kastMedia = (ImageView) rowView.findViewById(R.id.kast_media);
            holder.kastMediaIcon = (IconTextView) rowView.findViewById(R.id.kast_media_icon);
            holder.mediaTypeIcon = (IconTextView) rowView.findViewById(R.id.media_type_icon);
            holder.savedAsDraft = (IconTextView) rowView.findViewById(R.id.saved_as_draft);

            rowView.setTag(holder);
        }
        else
        {
            holder = (FormViewHolder) convertView.getTag();
        }

        // Resets every view this path touches, because each case of the switch below sets only
        // some of them; otherwise a recycled row would keep the previous message's settings.
        holder.mediaLayout.setVisibility(View.VISIBLE);
        holder.formIcon.setVisibility(View.GONE);
        holder.channelName.setVisibility(View.GONE);
        holder.kastChannelName.setVisibility(View.VISIBLE);
        holder.createdOn.setVisibility(View.VISIBLE);
        holder.formName.setText(thisForm.url);
        holder.kastChannelName.setText(thisForm.recipientName);
        holder.createdOn.setText(AppContext.instance.coreManager.formatLocalTime(thisForm.createdOn));
        // Clears the old drawable and color filter because the local-icon branch of state 1 tints
        // the image. Without this, the tint and picture would carry over to a recycled row with
        // another state.
        holder.kastMedia.setImageDrawable(null);
        holder.kastMedia.clearColorFilter();
        holder.kastMedia.setVisibility(View.GONE);
        holder.kastMediaIcon.setVisibility(View.GONE);
        holder.mediaTypeIcon.setVisibility(View.GONE);
        // An extraB of 1 shows the draft marker; any other value hides it.
        if(thisForm.extraB == 1)
        {
            holder.savedAsDraft.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.savedAsDraft.setVisibility(View.GONE);
        }


        /*
         *Show the appropriate media icon
         * */
        switch (thisForm.state)
        {
            // State 1 is an image. With visibility 2 it looks for a cached image named by summary
            // under the thread id, then may load title plus "pv" over it from the network. Any
            // other visibility shows the thread's local icon.
            case 1:

                boolean thumbnailExists = false;
                holder.mediaTypeIcon.setVisibility(View.GONE);

                if(thisForm.visibility == 2)
                {
                    holder.kastMedia.setVisibility(View.VISIBLE);
                    holder.kastMediaIcon.setVisibility(View.GONE);

                    // An empty summary skips the cache lookup and leaves thumbnailExists false,
                    // which then blocks the network load.
                    if(!thisForm.summary.isEmpty())
                        thumbnailExists = mediaLoader.loadCachedImage(holder.kastMedia,
                                Long.toString(thisForm.threadId), thisForm.summary);

                    if(AppSettings.awsConfigured) /*If we are connected to an AWS bucket*/
                    {
                        // With AWS configured, the network preview loads only when the title is
                        // non-empty, is an AWS url and a cached thumbnail was found; failing any
                        // of these replaces the thumbnail with the invalid-image icon. Being
                        // offline with all three met keeps the cached image.
                        if(!thisForm.title.isEmpty() && AppSettings.isAwsUrl(thisForm.title) && thumbnailExists)
                        {
                            if(AppContext.instance.coreManager.isNetworkConnected())
                            {
                                Glide.with(context).load(thisForm.title + "pv").into(holder.kastMedia);
                            }
                        }
                        else
                        {
                            holder.kastMedia.setVisibility(View.GONE);
                            holder.kastMediaIcon.setVisibility(View.VISIBLE);
                            holder.kastMediaIcon.setText(R.string.invalid_image_icon);
                        }
                    }
                    else
                    {
                        // Without AWS, the load needs a non-empty title, a cached thumbnail and a
                        // network connection. If any is missing, whatever the cache lookup drew
                        // stays and no fallback icon is shown.
                        if(!thisForm.title.isEmpty()
                                && thumbnailExists
                                && AppContext.instance.coreManager.isNetworkConnected())
                            Glide.with(context).load(thisForm.title + "pv").into(holder.kastMedia);
                    }
                }
                else
                {
                    //Icon is a local resource
                    holder.kastMedia.setVisibility(View.VISIBLE);
                    holder.kastMediaIcon.setVisibility(View.GONE);
                    // The file name comes from the thread id: thread 42 gives icon42.png, looked
                    // up under "42".
                    mediaLoader.loadCachedImage(holder.kastMedia, Long.toString(thisForm.threadId), "icon" + Long.toString(thisForm.threadId) + ".png");
                    // LIGHTEN keeps the lighter of each pixel and light gray, so dark parts of the
                    // icon are raised toward gray.
                    holder.kastMedia.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
                }

                break;
            // State 2 is a video preview and acts only for visibility 2; any other visibility
            // leaves every media view hidden, as set by the reset above.
            case 2:

                if(thisForm.visibility == 2){
                    holder.kastMediaIcon.setVisibility(View.GONE);
                    holder.kastMedia.setVisibility(View.VISIBLE);
                    holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                    holder.mediaTypeIcon.setText(context.getString(R.string.media_type_video_icn));

                    // The video badge gets the accent color when summary is non-empty and gray
                    // when it is empty.
                    if(!thisForm.summary.isEmpty())
                    {
                        holder.mediaTypeIcon.setTextColor(Color.parseColor("#FF99CC00"));
                    }
                    else
                    {
                        holder.mediaTypeIcon.setTextColor(Color.GRAY);
                    }

                    // The cached preview name is the message id plus "pv.png": message 17 gives
                    // 17pv.png under the thread id.
                    boolean result  = mediaLoader.loadCachedImage(holder.kastMedia, Long.toString(thisForm.threadId),
                            Long.toString(thisForm.messageId) + "pv.png");

                    // As with images, the network preview is tried only after a cached one was
                    // found, and only while connected.
                    if(!thisForm.title.isEmpty() && result)
                    {
                        if(AppContext.instance.coreManager.isNetworkConnected())
                        {
                            Glide.with(context).load(thisForm.title + "pv").into(holder.kastMedia);
                        }
                    }
                }

                break;

            // States 3, 4, 7, 8 and 9 hide the thumbnail and show a type icon instead. The icon
            // takes its type's color when summary is non-empty and gray otherwise.
            case 3:

                holder.kastMedia.setVisibility(View.GONE);
                holder.kastMediaIcon.setVisibility(View.VISIBLE);
                holder.mediaTypeIcon.setVisibility(View.GONE);
                holder.kastMediaIcon.setText(R.string.media_type_audio_icn);
                if(!thisForm.summary.isEmpty())
                {
                    holder.kastMediaIcon.setTextColor(Color.parseColor("#FF99CC00"));
                }
                else
                {
                    holder.kastMediaIcon.setTextColor(Color.GRAY);
                }

                break;

            case 5:

                // Only visibility 1 changes the views in this case. Other values keep whatever the
                // reset above left.
                if(thisForm.visibility == 1)
                {
                    holder.kastMedia.setVisibility(View.GONE);
                    holder.kastMediaIcon.setVisibility(View.VISIBLE);
                    holder.mediaTypeIcon.setVisibility(View.GONE);
                    holder.kastMediaIcon.setText(R.string.youtube_icon);
               }

                break;
            // The order of cases has no effect, since every case ends in break.
            case 4:

                holder.kastMedia.setVisibility(View.GONE);
                holder.kastMediaIcon.setVisibility(View.VISIBLE);
                holder.mediaTypeIcon.setVisibility(View.GONE);
                holder.kastMediaIcon.setText(R.string.media_type_pdf_icn);
                if(!thisForm.summary.isEmpty())
                {
                    holder.kastMediaIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                }
                else
                {
                    holder.kastMediaIcon.setTextColor(Color.GRAY);
                }

                break;

            case 7:
                holder.kastMedia.setVisibility(View.GONE);
                holder.kastMediaIcon.setVisibility(View.VISIBLE);
                holder.mediaTypeIcon.setVisibility(View.GONE);
                holder.kastMediaIcon.setText(R.string.media_type_doc_icn);

                if(!thisForm.summary.isEmpty())
                {
                    holder.kastMediaIcon.setTextColor(context.getResources().getColor(R.color.word_file_type));
                }
                else
                {
                    holder.kastMediaIcon.setTextColor(Color.GRAY);
                }

                break;

            case 8:

                holder.kastMedia.setVisibility(View.GONE);
                holder.kastMediaIcon.setVisibility(View.VISIBLE);
                holder.mediaTypeIcon.setVisibility(View.GONE);
                holder.kastMediaIcon.setText(R.string.media_type_excel_icn);

                if(!thisForm.summary.isEmpty()){
                    holder.kastMediaIcon.setTextColor(context.getResources().getColor(R.color.excel_file_type));

                }
                else
                {
                    holder.kastMediaIcon.setTextColor(Color.GRAY);
                }

                break;

            case 9:

                holder.kastMedia.setVisibility(View.GONE);
                holder.kastMediaIcon.setVisibility(View.VISIBLE);
                holder.mediaTypeIcon.setVisibility(View.GONE);
                holder.kastMediaIcon.setText(R.string.media_type_powerpoint_icn);

                if(!thisForm.summary.isEmpty())
                {
                    holder.kastMediaIcon.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
                }
                else
                {
                    holder.kastMediaIcon.setTextColor(Color.GRAY);
                }

                break;

            // Any unlisted state value, such as 0 or 6, shows the nomedia drawable in the
            // thumbnail view through Glide.
            default:

                holder.kastMedia.setVisibility(View.VISIBLE);
                holder.kastMediaIcon.setVisibility(View.GONE);
                holder.mediaTypeIcon.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.nomedia).into(holder.kastMedia);
        }

        // Runs after the switch, so a video badge set in state 2 keeps priority. Any other row
        // with a non-zero formId gets the preview badge; state 3 with formId 12 shows both the
        // audio icon and the preview badge.
        if(holder.mediaTypeIcon.getVisibility() != View.VISIBLE && thisForm.formId != 0)
        {
            holder.mediaTypeIcon.setVisibility(View.VISIBLE);
            holder.mediaTypeIcon.setText(context.getString(R.string.kast_preview_icon));
        }
        /*
        *End of Media icon assignment
        * */

        return rowView;
    }
}
