/*
 * Feeds a fragment pager with one page per post. The constructor picks a MessageSender query from
 * requestFrom, reads every row of the returned cursor into channels through loadChannels, closes
 * the cursor and sets hasEntries from the result; the directory and contact modes copy posts from
 * ArticleStore.items instead. getItem then builds the fragment for one post, chosen by its status,
 * and passes the post id, author and request mode to it in a Bundle.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.client.main.store.ArticleStore;
import app.kast.ui.ChatFragment;
import app.kast.ui.ChatNotifier;
import app.kast.ui.KastPeopleFragment;
import app.kast.ui.FormFragment;
import app.feed.Post;
import app.feed.PostBase;

import com.lanlatro.ufaconnect.activities.CabinetListActivity;
import com.lanlatro.ufaconnect.core.MessageSender;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through posts taken either from a database cursor or from ArticleStore.items, depending on
 * requestFrom. selectedIndex is the page to open first.
 */
public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page list in swipe order; getCount and getItem both read it, so a post's position here is
     * its page number.
     */
    public ArrayList<PostBase> channels = new ArrayList<>();
    /**
     * Only used inside the constructor: loadChannels walks it and the constructor closes it right
     * after, so later code must not read from it.
     */
    public Cursor cursor;
    /**
     * Position whose post id equals the requested kast id; stays 0 when nothing matches or no rows
     * were found.
     */
    public int selectedIndex;
    /**
     * The requestFrom value, handed to every page fragment under the key requestFrom.
     */
    private String requestType = "";
    /**
     * 1 when a cursor query produced at least one post, else 0; only the cursor-backed modes set
     * it, so directory and contact keep the default 0.
     */
    public int hasEntries = 0;
    public MessageSender database;

    public ChannelPagerAdapter(FragmentManager fm, Context context, long channelID, long kastID, String requestFrom, String filterKeyword) {
        super(fm);
        // Created before the switch because every cursor mode queries it.
        database = new MessageSender(context);
        requestType = requestFrom;
        switch (requestFrom) {
            case "Inbox":
                // A null or empty keyword falls back to the unfiltered channel query.
                if (filterKeyword != null && !filterKeyword.isEmpty())
                    cursor = database.getChannelKastsFiltered(channelID, filterKeyword);
                else
                    cursor = database.getChannelKasts(channelID);
                break;
            case "SubmittedForms":
                cursor = database.getSubmittedForms(filterKeyword);
                break;
            case "AutoSubmitForm":
                cursor = database.getAutoSubmitFormKasts(kastID);
                break;
            case "Chat":
                cursor = database.getChatKasts(kastID);
                break;
            case "Bookmark":
                cursor = database.getBookmarkedKasts();
                break;
            case "Unread":
                cursor = database.getUnreadKasts(filterKeyword);
                break;
            case "SubscribedChannel":
                // Same filtered-or-unfiltered choice as the Inbox mode.
                if (filterKeyword != null && !filterKeyword.isEmpty())
                    cursor = database.getChannelKastsFiltered(channelID, filterKeyword);
                else
                    cursor = database.getChannelKasts(channelID);
                break;
            case "CABINET":
                String cabinetID = "";
                try {
                    // Here filterKeyword carries a JSON object; a null keyword becomes an empty
                    // string, which fails to parse like any malformed text, and the ignored
                    // exception leaves cabinetID empty.
                    JSONObject jData = new JSONObject(filterKeyword == null ? "" : filterKeyword);
                    // optString also yields an empty string when the key is absent, so
                    // getCabinetKasts can be called with an empty cabinet id.
                    cabinetID = jData.optString(CabinetListActivity.KEY_CABINET_ID);
                } catch (JSONException ignored) {
                }
                cursor = database.getCabinetKasts(channelID, cabinetID);
                break;
            case "DIRECTORY":
                // The whole in-memory list becomes the pages in the same order, so the index found
                // below is also the index in channels.
                channels.addAll(ArticleStore.items);
                int i = 0;
                for (Post p : ArticleStore.items) {
                    if (p.postId == kastID) {
                        selectedIndex = i;
                        break;
                    }
                    i++;
                }
                break;
            case "CONTACT":
                // i is declared in the DIRECTORY case; the switch body is one scope, so it is
                // visible here but must be assigned before use.
                i = 0;
                for (Post p : ArticleStore.items) {
                    if (p.postId == kastID) {
                        selectedIndex = i;
                        // Only the matching post is added, so this mode has at most one page; with
                        // no match channels stays empty.
                        channels.add(ArticleStore.items.get(selectedIndex));
                        break;
                    }
                    i++;
                }
                break;
        }
        // Directory and contact pages are filled from the in-memory list, not from a cursor
        if (!"DIRECTORY".equals(requestFrom) && !"CONTACT".equals(requestFrom)) {
            // Must run before close, because loadChannels reads rows from the open cursor.
            loadChannels(kastID);
            cursor.close();
            if (channels.size() > 0)
                hasEntries = 1;
            else
                hasEntries = 0;
        }
    }

    public void loadChannels(long selectedID) {
        int i = 0;
        // An empty cursor adds nothing and leaves selectedIndex unchanged.
        if (cursor.getCount() < 1)
            return;
        cursor.moveToFirst();
        // moveToFirst placed the cursor on row one and the loop stops once moveToNext passes the
        // last row; three rows add three posts with i 0, 1 and 2.
        do {
            // Each row becomes one PostBase, so the column names must exist in every query's
            // result. CanDelete uses getColumnIndexOrThrow, so a result without that column throws
            // IllegalArgumentException; a stored 1 maps to true and any other value to false.
            PostBase posts = new PostBase(
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("ReceivedOn")),
                    cursor.getInt(cursor.getColumnIndex("IsRead")),
                    cursor.getInt(cursor.getColumnIndex("IsMarkedRead")),
                    cursor.getInt(cursor.getColumnIndex("IsBookMarked")),
                    cursor.getInt(cursor.getColumnIndex("HasNewUpdate")),
                    cursor.getLong(cursor.getColumnIndex("ChannelID")),
                    cursor.getLong(cursor.getColumnIndex("KastServerID")),
                    cursor.getString(cursor.getColumnIndex("ChannelName")),
                    cursor.getInt(cursor.getColumnIndex("KastCategeory")),
                    cursor.getInt(cursor.getColumnIndex("IsDeleted")),
                    cursor.getString(cursor.getColumnIndex("ChannelHandle")),
                    cursor.getInt(cursor.getColumnIndex("IsKastShareable")),
                    cursor.getLong(cursor.getColumnIndex("KastsChannelServerID")),
                    cursor.getInt(cursor.getColumnIndex("KastChatType")),
                    cursor.getInt(cursor.getColumnIndex("KastChatStatus")),
                    cursor.getInt(cursor.getColumnIndex("KastChatUserStatus")),
                    cursor.getInt(cursor.getColumnIndex("ChatUnreadCount")),
                    cursor.getString(cursor.getColumnIndex("Title")),
                    cursor.getLong(cursor.getColumnIndex("LastChatThreadID")),
                    cursor.getString(cursor.getColumnIndex("chatmobilenumber")),
                    cursor.getInt(cursor.getColumnIndex("ChannelType")),
                    cursor.getInt(cursor.getColumnIndex("ChannelDirectoryType")),
                    cursor.getInt(cursor.getColumnIndex("URLPath")),
                    cursor.getInt(cursor.getColumnIndex("AuthorType")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("CanDelete")) == 1,
                    cursor.getString(cursor.getColumnIndex("KastUpdatedOn")),
                    cursor.getString(cursor.getColumnIndex("LocationLat")),
                    cursor.getString(cursor.getColumnIndex("LocationLong")),
                    cursor.getInt(cursor.getColumnIndex("KastContentType")));
            channels.add(posts);
            // The loop does not stop at a match, so if several rows share the id the later row's
            // index wins.
            if (posts.postId == selectedID)
                selectedIndex = i;
            i++;
            cursor.moveToNext();
        } while (!cursor.isAfterLast());
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
        // rebuilds the live fragments instead of keeping the old ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment type is chosen by status (KastCategeory): 1 is a post view, 2 is a poll
        // (ChatFragment) and 3 is a form (ChatNotifier). Any other value leaves the
        // fragment null, and setArguments then throws.
        int channelType = channels.get(position).status;
        long channelID = channels.get(position).postId;
        String channelTitle = channels.get(position).author;

        Fragment currentFragment = null;
        Bundle bundle = new Bundle();
        // Every fragment receives the post id, the author field as channelName, and the request
        // mode.
        bundle.putLong("kastID", channelID);
        bundle.putString("channelName", channelTitle);
        bundle.putString("requestFrom", requestType);
        switch (channelType) {
            case 1:
                ArrayList<Post> channelData = ArticleStore.items;
                // Only status-1 posts with itemHeight 1, itemWidth 7 and layoutMode 0 or 1 get
                // KastPeopleFragment; every other status-1 post gets FormFragment.
                if (channels.get(position).itemHeight == 1 && channels.get(position).itemWidth == 7 && (channels.get(position).layoutMode == 1 || channels.get(position).layoutMode == 0)) {
                    currentFragment = new KastPeopleFragment();
                    // A null ArticleStore.items skips the colour lookup but still returns the
                    // fragment.
                    if (channelData != null) {
                        // This reads the post in ArticleStore.items with the same id. If none
                        // matches, no colour is set.
                        for (Post p : channelData) {
                            if (p.postId == channelID) {
                                bundle.putInt("icnColor", p.accentColor);
                                break;
                            }
                        }
                    }
                } else {
                    currentFragment = new FormFragment();
                }
                break;
            case 2:
                currentFragment = new ChatFragment();
                break;
            case 3:
                currentFragment = new ChatNotifier();
                break;
            default:
                break;
        }
        currentFragment.setArguments(bundle);
        return currentFragment;
    }
}
