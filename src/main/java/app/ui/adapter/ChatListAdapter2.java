/*
 * Serves one list that mixes channel entries and chat-thread entries from a list of Source
 * objects. Entries with an account are drawn by an inner ChatListAdapter, and the other entries
 * are drawn here as channel rows. updateList walks the entries once. It hands their accounts, in
 * order, to the inner adapter and records in threadIndex where each account landed, so getView can
 * turn a list position into the inner adapter's position. Two view types keep recycled views from
 * crossing between the thread layout and the channel layout.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;

import java.io.File;
import java.util.ArrayList;

import app.feed.ChannelDetails;
import app.feed.ChatThreadItem;
import app.feed.Source;

/**
 * Home list mixing channels and chat threads. Thread rows are drawn by a ChatListAdapter over
 * the threads of the list; channel rows show logo, name, category and the unread count.
 */
public class ChatListAdapter2 extends BaseAdapter
{
    /**
     * Both view types must stay within 0 to getViewTypeCount() minus 1, as BaseAdapter requires.
     */
    private static final int TYPE_CHANNEL = 0;
    private static final int TYPE_THREAD = 1;

    final Context context;
    /**
     * May be null, in which case getCount reports no rows; getItem, getItemId and getView index it
     * without a null check and rely on being called only for positions below getCount.
     */
    ArrayList<Source> items;
    /** For each row, its index among the thread rows, or -1 for a channel row. */
    final ArrayList<Integer> threadIndex = new ArrayList<>();
    /**
     * Created once and kept for the adapter's lifetime; updateList replaces its items on every
     * refresh, so it always holds exactly the accounts of items, in list order.
     */
    final ChatListAdapter threadAdapter;

    public ChatListAdapter2(Context context, ArrayList<Source> items)
    {
        this.context = context;
        // The inner adapter must exist before updateList runs, because updateList calls setItems
        // on it.
        this.threadAdapter = new ChatListAdapter(context, new ArrayList<ChatThreadItem>());
        updateList(items);
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void updateList(ArrayList<Source> items)
    {
        this.items = items;
        ArrayList<ChatThreadItem> threads = new ArrayList<>();
        // Rebuilt in the same pass as the thread list so both stay aligned with items; for
        // example, [channel, account A, channel, account B] gives threadIndex [-1, 0, -1, 1] and
        // threads [A, B].
        threadIndex.clear();
        if (items != null)
        {
            for (Source source : items)
            {
                // hasAccount decides the row kind here, in getItemViewType and in getView; all
                // three must agree, or a thread position would map to -1.
                if (source.hasAccount)
                {
                    threadIndex.add(threads.size());
                    threads.add(source.account);
                }
                else
                {
                    threadIndex.add(-1);
                }
            }
        }
        // The inner adapter gets its new threads before notifyDataSetChanged, so rows drawn after
        // the refresh read matching data.
        threadAdapter.setItems(threads);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return items.get(position).getId();
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Because the row type is reported per position, the list only offers getView a
        // convertView from a row of the same type; this lets the channel branch cast the tag to
        // ChannelRow.
        return items.get(position).hasAccount ? TYPE_THREAD : TYPE_CHANNEL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Source source = items.get(position);
        // Thread rows are translated through threadIndex; with [-1, 0, -1, 1], list position 3
        // becomes thread 1 of the inner adapter.
        if (source.hasAccount)
            return threadAdapter.getView(threadIndex.get(position), convertView, parent);

        ChannelRow row;
        // Inflates once per new view and caches the child lookups in a ChannelRow tag, so recycled
        // rows skip findViewById.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_cell_channel_view, parent, false);
            row = new ChannelRow();
            row.logo = (ImageView) convertView.findViewById(R.id.logo);
            row.title = (TextView) convertView.findViewById(R.id.title);
            row.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            row.unreadCount = (TextView) convertView.findViewById(R.id.unreadCount);
            row.subscribeIndicator = (IconTextView) convertView.findViewById(R.id.subscribe_indication);
            // The row menu belongs to the channel grid; the list opens channels by click and
            // long press on the row.
            convertView.findViewById(R.id.menu).setVisibility(View.GONE);
            convertView.setTag(row);
        }
        else
        {
            row = (ChannelRow) convertView.getTag();
        }

        // group is read only for entries without an account.
        ChannelDetails channel = source.group;
        row.title.setText(channel.name);
        row.subTitle.setText(channel.category);
        // Both counters add up to one badge: 3 unread plus 2 chat unread shows "5", and a total of
        // 0 hides the badge.
        int unread = channel.unreadCount + channel.chatUnreadCount;
        // Type 6 channels and channels not subscribed show no badge.
        if (unread > 0 && channel.type != 6 && source.visible)
        {
            row.unreadCount.setText(String.valueOf(unread));
            row.unreadCount.setVisibility(View.VISIBLE);
        }
        else
        {
            // Set to GONE explicitly because a recycled row may still show the previous channel's
            // badge.
            row.unreadCount.setVisibility(View.GONE);
        }
        // The subscribe indicator shows exactly when visible is false, so a badge and the
        // indicator never appear together.
        row.subscribeIndicator.setVisibility(source.visible ? View.GONE : View.VISIBLE);
        loadLogo(row.logo, channel);
        return convertView;
    }

    /**
     * A logo URL is fetched; otherwise the channel's icon file under <filesDir>/LK/<id>/ is used.
     */
    void loadLogo(ImageView logo, ChannelDetails channel)
    {
        // The "http" prefix also matches "https" addresses.
        if (channel.logoUrl != null && channel.logoUrl.startsWith("http"))
        {
            Glide.with(context).load(channel.logoUrl).into(logo);
            return;
        }
        // For id 42, this is <filesDir>/LK/42/icon42.png.
        File icon = new File(context.getFilesDir() + "/LK/" + channel.id + "/icon" + channel.id + ".png");
        // Without a URL or icon file, the image is cleared to a null bitmap so a recycled row does
        // not keep another channel's logo.
        if (icon.exists())
            Glide.with(context).load(icon).into(logo);
        else
            logo.setImageBitmap(null);
    }

    /**
     * View holder stored as each channel row's tag.
     */
    static class ChannelRow
    {
        ImageView logo;
        TextView title;
        TextView subTitle;
        TextView unreadCount;
        IconTextView subscribeIndicator;
    }
}
