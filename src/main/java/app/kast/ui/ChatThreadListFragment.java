/*
 * Fragment that lists chat threads and channels in one ListView, with a slide-down search bar that
 * switches every query to its search variant. reloadThreads reads two cursors from MessageSender,
 * one for threads and one for unsubscribed or matching channels. It turns each row into a
 * ChatThreadItem and hands the combined list to the adapter. setupThreadList must create the
 * adapter before any reload, and searchText is the shared state that decides which queries run.
 * Two local broadcast receivers stay registered from onCreate until onDestroy, and the row click,
 * scroll and search listeners are separate classes that hold this fragment.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.feed.ChatThreadItem;
import app.ui.adapter.ChatListAdapter;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import java.util.ArrayList;

public class ChatThreadListFragment extends Fragment {
    public ListView threadList;
    ChatListAdapter adapter;
    /**
     * Read from the app-wide AppContext singleton when the fragment is constructed, so
     * AppContext.instance must already exist by then.
     */
    public DataStore appState = AppContext.instance.coreManager;
    View rootView;
    public Typeface iconTypeface;
    public boolean searchActive = false;
    Integer loadedCount = 0;
    /**
     * Grows by the list size on each reload; nothing in this class resets it.
     */
    Integer totalCount = 0;
    /**
     * Copies of the single thread's fields. They are written only when the thread cursor yields
     * exactly one item; otherwise they keep their earlier values.
     */
    String lastFromName, lastContent, lastDate;
    Integer lastId, lastContentType;
    long lastUnreadCount, lastChannelId;
    /**
     * Registered in onCreate for KAST.CHAT.NEWMSG and unregistered in onDestroy; statusReceiver
     * pairs with KAST.CHAT.MSG_STAT in the same way.
     */
    private BroadcastReceiver newMessageReceiver = new NetworkReceiver(this);
    private BroadcastReceiver statusReceiver = new ConnectivityReceiver(this);
    /**
     * Empty string means browse mode; any other value makes reloadThreads run the search queries
     * instead of the full lists.
     */
    String searchText = "";

    public ChatThreadListFragment() {
    }

    /**
     * Blank input returns early and leaves searchActive and the list untouched. Otherwise the flag
     * is set so resetSearchIfActive knows to undo it, the keyboard is closed using the clicked
     * view's window token, and the list is rebuilt with the new text.
     */
    void submitSearch(View v) {
        searchText = ((EditText) rootView.findViewById(R.id.home_search_txt)).getText().toString();
        if (searchText.isEmpty()) return;
        searchActive = true;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        MessageLoader msgLoader = new MessageLoader(getActivity());
        reloadThreads();
        adapter.isEmpty();
    }

    /**
     * Returns the new state: true when the bar was just shown, false when it was just hidden. The
     * keyboard flag only controls hiding the soft keyboard on the close path, while opening always
     * focuses the search field. bringToFront keeps the bar drawn above the list while it slides
     * in.
     */
    boolean toggleSearchView(boolean keyboard) {
        View searchContainer = rootView.findViewById(R.id.home_search_view);
        if (searchContainer.getVisibility() == View.VISIBLE) {
            slideOutView(searchContainer);
            if (keyboard) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchContainer.getWindowToken(), 0);

            }
            return false;
        } else {
            searchContainer.bringToFront();
            searchContainer.setVisibility(View.VISIBLE);
            slideInView(searchContainer);
            ((EditText) rootView.findViewById(R.id.home_search_txt)).requestFocus();
            return true;
        }
    }

    public void slideOutView(View view) {
        // Translates only on Y, from 0 to minus the view height, so the view moves up by its own
        // height over 500 ms; a view 120 px tall ends 120 px above its place.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                -view.getHeight());
        animate.setDuration(500);
        animate.setFillBefore(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the whole list from scratch, with thread rows first in cursor order and then
     * channel rows. The adapter must already exist, so setupThreadList has to run before this.
     */
    void reloadThreads() {
        ChatThreadItem item;
        ArrayList<ChatThreadItem> threads = new ArrayList<>();
        MessageSender lsdb = new MessageSender(AppContext.instance);

        Cursor cursor;
        if (searchText.isEmpty())
            cursor = lsdb.getChatThreads();
        else
            cursor = lsdb.searchKasts(searchText);
        // The getCount guard avoids moveToFirst on an empty cursor; the do/while then visits each
        // row once until isAfterLast.
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            do {
                // Type 5 rows show a creator number, types 1 and 2 are channel threads, and every
                // other type is handled as a channel row keyed by its handle.
                if (cursor.getInt(cursor.getColumnIndex("ThreadType"))==5) {
                    String no ="";
                    // Status 1 or 2 shows the number in full; any other status masks it.
                    if(cursor.getInt(cursor.getColumnIndex("ChatThreadOneToOneStatus"))==2 ||
                            cursor.getInt(cursor.getColumnIndex("ChatThreadOneToOneStatus"))==1) {
                        no = cursor.getString(cursor.getColumnIndex("ThreadCreatorNo"));
                    }
                    else {

                        // Mask the middle of the creator number, keeping the first 4 and last 2 characters
                        String ChatThreadName = cursor.getString(cursor.getColumnIndex("ThreadCreatorNo"));
                        String strLength = ChatThreadName.substring(4, ChatThreadName.length() - 2);
                        // The class matches only lowercase letters and digits, so uppercase
                        // letters and symbols in the middle are kept. Example: abcd12345xy keeps
                        // abcd and xy and masks 12345, giving abcdXXXXXxy. Values shorter than 6
                        // characters make substring throw.
                        strLength = strLength.replaceAll("[[a-z][0-9]]",
                                "X");
                        no=ChatThreadName.substring(0, 4) +strLength +ChatThreadName.substring(ChatThreadName.length() - 2, ChatThreadName.length());
                    }
                    // Null date, content and sender name become empty strings. Channel-only
                    // arguments are zero or empty. The photo URL, creator name and number go in
                    // the positions that channel rows fill with URL, Title and ChannelName.
                    item = new ChatThreadItem(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("UnReadCount")),
                            cursor.getInt(cursor.getColumnIndex("ThreadType")), cursor.getInt(cursor.getColumnIndex("MessageContentType")),
                            cursor.getString(cursor.getColumnIndex("CreatedDate"))==null?"":cursor.getString(cursor.getColumnIndex("CreatedDate")),
                            cursor.getString(cursor.getColumnIndex("MessageContent"))==null?"":cursor.getString(cursor.getColumnIndex("MessageContent")),
                            cursor.getString(cursor.getColumnIndex("MsgFromName")) == null ? "" : cursor.getString(cursor.getColumnIndex("MsgFromName")),
                            cursor.getInt(cursor.getColumnIndex("FromUserType")), 0, 0, 0, "", cursor.getString(cursor.getColumnIndex("ThreadPhotoURL")),
                            cursor.getString(cursor.getColumnIndex("ThreadCreatorName")), no, 0, cursor.getString(cursor.getColumnIndex("ThreadID")),cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")),cursor.getInt(cursor.getColumnIndex("IsMyMsg")),
                            cursor.getInt(cursor.getColumnIndex("ChatDeleteType")));

                    threads.add(item);
                }else if(cursor.getInt(cursor.getColumnIndex("ThreadType"))==1 || cursor.getInt(cursor.getColumnIndex("ThreadType"))==2) {
                    // A type 1 row with kastID 0 is skipped; type 2 rows are always kept.
                    boolean isChannelValid= cursor.getInt(cursor.getColumnIndex("ThreadType"))==1 && cursor.getLong(cursor.getColumnIndex("kastID"))==0?false:true;
                    if(isChannelValid) {
                        // Unread count here comes from the KCU column, not from UnReadCount as in
                        // the other branches.
                        item = new ChatThreadItem(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("KCU")),
                            cursor.getInt(cursor.getColumnIndex("ThreadType")), cursor.getInt(cursor.getColumnIndex("MessageContentType")),
                            cursor.getString(cursor.getColumnIndex("CreatedDate"))==null?"":cursor.getString(cursor.getColumnIndex("CreatedDate")),
                            cursor.getString(cursor.getColumnIndex("MessageContent"))==null?"":cursor.getString(cursor.getColumnIndex("MessageContent")),
                            cursor.getString(cursor.getColumnIndex("MsgFromName")) == null ? "" : cursor.getString(cursor.getColumnIndex("MsgFromName")),
                            cursor.getInt(cursor.getColumnIndex("FromUserType")), cursor.getLong(cursor.getColumnIndex("ChannelID")), cursor.getInt(cursor.getColumnIndex("URLPath")),
                            cursor.getInt(cursor.getColumnIndex("URLType")), cursor.getString(cursor.getColumnIndex("MediaPath")),
                            cursor.getString(cursor.getColumnIndex("URL")), cursor.getString(cursor.getColumnIndex("Title")),
                            cursor.getString(cursor.getColumnIndex("ChannelName")), cursor.getLong(cursor.getColumnIndex("kastID")), cursor.getString(cursor.getColumnIndex("ThreadID")),cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")),cursor.getInt(cursor.getColumnIndex("IsMyMsg")),
                            cursor.getInt(cursor.getColumnIndex("ChatDeleteType")));

                        threads.add(item);
                    }
                }else {
                    // Keeps the text between the first and second @ and then adds the @ back, so
                    // news@city gives @city. A handle with nothing after its @ makes the index 1
                    // lookup throw.
                    String handle = cursor.getString(cursor.getColumnIndex("ChannelHandle")).split("@")[1];
                    item = new ChatThreadItem(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("UnReadCount")),
                            cursor.getInt(cursor.getColumnIndex("ThreadType")), cursor.getInt(cursor.getColumnIndex("MessageContentType")),
                            cursor.getString(cursor.getColumnIndex("CreatedDate"))==null?"":cursor.getString(cursor.getColumnIndex("CreatedDate")),
                            cursor.getString(cursor.getColumnIndex("MessageContent"))==null?"":cursor.getString(cursor.getColumnIndex("MessageContent")),
                            cursor.getString(cursor.getColumnIndex("MsgFromName")) == null ? "" : cursor.getString(cursor.getColumnIndex("MsgFromName")),
                            cursor.getInt(cursor.getColumnIndex("FromUserType")), cursor.getLong(cursor.getColumnIndex("ChannelID")), 0, 0, "", "",
                            cursor.getString(cursor.getColumnIndex("ChannelName")), "@" + handle, 0, cursor.getString(cursor.getColumnIndex("ThreadID")),cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")),cursor.getInt(cursor.getColumnIndex("IsMyMsg")),
                            cursor.getInt(cursor.getColumnIndex("ChatDeleteType")));
                    threads.add(item);
                }

                cursor.moveToNext();
            } while (!cursor.isAfterLast());

            totalCount += threads.size();
            if (threads.size() == 1) {
                lastFromName = threads.get(0).fromName;
                lastContent = threads.get(0).content;
                lastDate = threads.get(0).date;
                lastId = threads.get(0).id;
                lastContentType = threads.get(0).contentType;
                lastUnreadCount = threads.get(0).unreadCount;
                lastChannelId = threads.get(0).channelId;
            }
        }

        cursor.close();

        // The second pass appends channels: all unsubscribed channels in browse mode, or channels
        // matching the search text.
        if (searchText.isEmpty())
            cursor = lsdb.getUnsubscribedChannels();
        else
            cursor = lsdb.searchChannels(searchText);
        // moveToFirst returns false on an empty cursor, so the loop body never runs in that case.
        if (cursor.moveToFirst()) {
            do {
                String handle = cursor.getString(cursor.getColumnIndex("ChannelHandle")).split("@")[1];
                // Channel rows get type 4 when ChannelType is 4 and type 3 otherwise; their id and
                // unread count are 0, and the channel id comes from _id.
                int type = 3;
                if (cursor.getInt(cursor.getColumnIndex("ChannelType")) == 4)
                    type = 4;
                item = new ChatThreadItem(0, 0, type, 0, "", "", "", cursor.getInt(cursor.getColumnIndex("AuthorType")), cursor.getLong(cursor.getColumnIndex("_id")), 0, 0, "", "",
                        cursor.getString(cursor.getColumnIndex("ChannelName")), "@" + handle, 0, "",0,0,0, cursor.getString(cursor.getColumnIndex("ChannelType")));
                threads.add(item);
            } while (cursor.moveToNext());
            totalCount += threads.size();
        }
        cursor.close();

        // The combined list replaces the adapter's items, and the notify call makes the ListView
        // redraw.
        adapter.setItems(threads);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh adapter with no items, attaches the click and scroll listeners and loads the
     * data. Running it again, as result code 26 does, replaces the previous adapter.
     */
    public void setupThreadList() {
        threadList = (ListView) rootView.findViewById(R.id.a_ctkast_list);
        threadList.setEmptyView(rootView.findViewById(android.R.id.empty));
        // The empty view shows the no_content text whenever the adapter has no rows.
        String emptyText = getString(R.string.no_content);

        ((TextView) rootView.findViewById(android.R.id.empty)).setText(emptyText);
        adapter = new ChatListAdapter(this.getContext(), null);
        threadList.setAdapter(adapter);
        threadList.setOnItemClickListener(new ChatListItemClickListener(this));
        threadList.setOnScrollListener(new ListScrollListener2(this));
        reloadThreads();
    }

    /**
     * Clears the search field and sets the clear button's font to the Font Awesome asset, so its
     * text renders as an icon glyph.
     */
    void setupSearchListeners() {
        ((EditText) this.rootView.findViewById(R.id.home_search_txt)).setText("");
        ((TextView) rootView.findViewById(R.id.clearBtn)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf"));
        rootView.findViewById(R.id.home_search_btn).setOnClickListener(new SearchClickListener(this));
        rootView.findViewById(R.id.clearBtn).setOnClickListener(new SearchClearClickListener(this));
        ((EditText) rootView.findViewById(R.id.home_search_txt)).setOnEditorActionListener(new SearchEditorActionListener2(this));
        ((EditText) rootView.findViewById(R.id.home_search_txt)).addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 26 rebuilds the adapter and the list from the database; other codes are
        // ignored.
        if (requestCode == 26) {
            setupThreadList();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded from assets once per fragment and kept in iconTypeface for other code to reuse.
        iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
        IntentFilter iff = new IntentFilter("KAST.CHAT.NEWMSG");
        // Receivers are registered here rather than in onCreateView, so they keep listening while
        // the view is torn down, until onDestroy.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(newMessageReceiver, iff);
        IntentFilter iff2 = new IntentFilter("KAST.CHAT.MSG_STAT");
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(statusReceiver, iff2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.activity_chat_thread_list_kast, container, false);

        setupThreadList();
        setupSearchListeners();
        // Update footer visibility based on configuration
        if (AppSettings.showNewChatIcon == 1)
            this.rootView.findViewById(R.id.chatthread_footer).setVisibility(View.VISIBLE);
        else
            this.rootView.findViewById(R.id.chatthread_footer).setVisibility(View.GONE);

        this.rootView.findViewById(R.id.new_chat).setOnClickListener(new ContactOpenClickListener(this));

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate must be removed here, or LocalBroadcastManager
        // keeps holding references to this fragment.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(newMessageReceiver);
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(statusReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).currentScreen = "ChatTHreadList";
        ((HomeActivity) getActivity()).updateTitle(getString(R.string.config_appname));
        // Assumes the host is HomeActivity and the application is LKApp, since other types make
        // these casts throw. Showing the list clears newKastFlag back to 0.
        if (((LKApp) getActivity().getApplicationContext()).newKastFlag == 1) {
            ((LKApp) getActivity().getApplicationContext()).newKastFlag = 0;
        }

    }

    /**
     * Clears the flag before calling resetSearch, so the reset runs once per active search.
     */
    public void resetSearchIfActive() {
        if (searchActive) {
            searchActive = false;
            resetSearch();
        }
    }

    /**
     * Mirror of slideOutView: the view starts one view height above its place and moves down into
     * it over 500 ms. The caller sets VISIBLE first, as toggleSearchView does.
     */
    public void slideInView(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                -view.getHeight(),
                0);
        animate.setDuration(500);
        animate.setFillBefore(true);
        view.startAnimation(animate);
    }

    public void resetSearch() {
        // toggleSearchView flips visibility, so this relies on the bar being visible. Passing
        // false skips its keyboard step, because the keyboard is hidden below with the root view's
        // token.
        toggleSearchView(false);
        this.searchText = "";
        ((EditText) rootView.findViewById(R.id.home_search_txt)).setText("");
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
        // With searchText now empty, the reload goes back to the full thread list and the
        // unsubscribed-channel list.
        reloadThreads();
    }

}
