package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.feed.ChannelDetails;
import app.feed.Source;
import app.media.S3Transfer;

import java.io.File;
import java.util.ArrayList;

/**
 * RecyclerView adapter for the channel list. Clicks and long presses are reported to a
 * ChannelActionListener.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>
{
    ArrayList<Source> channels = null;
    Context context;
    ChannelActionListener listener;
    TextView titleView;

    /**
     * nchannels may be null. The item count then reports 0.
     */
    public ChannelAdapter(Context c, ArrayList<Source> nchannels, TextView titleView, ChannelActionListener l)
    {
        listener = l;
        context = c;
        channels = nchannels;
        this.titleView = titleView;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ChannelViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_cell_channel_view, parent, false);

        final ChannelViewHolder viewHolder = new ChannelViewHolder(v);

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, final int position)
    {
        // Only the source's group details are bound. Visibility is read again from the list entry
        // itself.
        Source source = channels.get(position);
        holder.bind(source.group, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount()
    {
        // A null list counts as empty, not as an error.
        if(channels != null)
            return channels.size();

        return 0;
    }

    /*
     * Implement this interface to
     * receive event call backs for
     * actions performed on the channel list
     * */
    public interface ChannelActionListener
    {
        public void onChannelLongPress(Source c);

        public void onChannelClick(Source c);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ChannelViewHolder extends RecyclerView.ViewHolder
    {
        ImageView logo;
        TextView title;
        TextView subTitle;
        TextView unreadCount;
        IconButton menuButton;
        IconTextView subscribeIndicator;
        /**
         * Updated on every bind. The click, long-press and menu listeners read it to find the
         * current item.
         */
        int position = 0;

        public ChannelViewHolder(View itemView)
        {
            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.logo);
            title = (TextView)itemView.findViewById(R.id.title);
            subTitle = (TextView)itemView.findViewById(R.id.subTitle);
            unreadCount = (TextView)itemView.findViewById(R.id.unreadCount);
            subscribeIndicator = (IconTextView)itemView.findViewById(R.id.subscribe_indication);
            menuButton = (IconButton)itemView.findViewById(R.id.menu);
            // Listeners are attached once per holder, not per bind. Because of this they look up
            // the item through position at click time.
            itemView.setOnClickListener( new ChannelClickListener(this, ChannelAdapter.this));
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new ChannelLongPressListener(this, ChannelAdapter.this));

            // In the KIBE app configuration the cell is drawn at 80% opacity.
            if(context.getString(R.string.config_appcode).equals("KIBE"))
                itemView.findViewById(R.id.home_cell_channel_view).setAlpha(0.8f);
        }

        /*
         * Bind values to the view holder
         * Params: The channel list item and its position
         * */
        void bind(ChannelDetails c, int position)
        {
            this.position = position;

            loadIcon(c);
            title.setText(c.name);
            subTitle.setText(c.category);

            // The badge shows unread kasts plus unread chats, e.g. 3 + 1 = 4. It is hidden for type 6
            // channels and for channels that are not visible.
            if((c.unreadCount + c.chatUnreadCount) > 0 && c.type != 6 && channels.get(position).visible )
            {
                unreadCount.setVisibility(View.VISIBLE);
                unreadCount.setText(String.valueOf(c.unreadCount + c.chatUnreadCount));
            }
            else
            {
                unreadCount.setVisibility(View.GONE);
            }

            // A new menu listener is attached on every bind. It replaces the one left by the
            // holder's previous bind.
            menuButton.setOnClickListener(new MenuClickListener(this));
            // Visible channels hide the subscribe indicator. Hidden ones show it.
            if(channels.get(position).visible) {

                subscribeIndicator.setVisibility(View.GONE);
            }
            else
            {
                subscribeIndicator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Logos whose URL starts with "http" are fetched remotely. Any other logo is read from a
         * per-channel file under the app's files dir.
         */
        void loadIcon( ChannelDetails c)
        {
            if(c.logoUrl.startsWith("http"))
            {
                // Storage mode 1 signs the URL through S3Transfer before it is loaded.
                if (AppContext.instance.coreManager.awsBucketType == 1)
                {
                    //Retrieve the pre-signed url
                    S3Transfer s3Transfer = new S3Transfer(context);
                    String preSignedUrl = s3Transfer.getPresignedUrl(c.logoUrl);
                    Glide.with(context).load(preSignedUrl).into(logo);
                }
                else
                {
                    Glide.with(context).load(c.logoUrl).into(logo);
                }
            }
            else
            {
                //Channel logo is a local resource
                long channelServerId = c.id;
                // Example: id 42 gives <filesDir>/LK/42/icon42.png.
                String path = context.getFilesDir().toString() + "/LK/" + channelServerId + "/" + "icon" + Long.toString(channelServerId) + ".png";
                File logoPath = new File(path);
                DrawableRequestBuilder request = Glide.with(context).fromFile();
                request.skipMemoryCache(true);
                request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                request.load(logoPath);
                request.into(logo);
            }
        }

        /**
         * The menu hides subscribe for visible channels and unsubscribe for hidden ones, so only
         * the applicable action is offered.
         */
        void showPopupMenu(View v)
        {
            PopupMenu popup = new PopupMenu(context, v, Gravity.TOP);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.theme_popup_menu, popup.getMenu());

            final Menu menu = popup.getMenu();
            if (channels.get(position).visible)
            {
                menu.findItem(R.id.menu_subscribe).setVisible(false);
            }
            else
            {
                menu.findItem(R.id.menu_unsubscribe).setVisible(false);
            }

            popup.show();
            // The item listener is set after the menu is shown. It still handles clicks, since no
            // item can be chosen before this line runs.
            popup.setOnMenuItemClickListener(new PopupMenuItemListener(this));
        }
    }
}
