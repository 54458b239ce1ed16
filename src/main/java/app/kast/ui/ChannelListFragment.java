/*
 * Builds and refreshes a home list that mixes database channel rows of one channelType with
 * chat-thread rows, and routes taps on those rows to the matching screen. onCreate opens the
 * MessageSender and registers local broadcast receivers. onCreateView inflates the layout, wires
 * the search bar and reads channelType, and onActivityCreated then creates the adapter from a
 * first loadChannels pass, so channelType is set before the first load. Later refreshes go through
 * reloadList, which rebuilds the whole list. searchQuery and searchActive are shared between the
 * search handlers and loadChannels, and decide whether search or full queries run.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.CabinetExpandableListView;
import com.lanlatro.ufaconnect.activities.CabinetListActivity;
import com.lanlatro.ufaconnect.activities.ChatBotActivity;
import com.lanlatro.ufaconnect.activities.ChatThreadList;
import com.lanlatro.ufaconnect.activities.DirectoryActivity;
import com.lanlatro.ufaconnect.activities.DirectoryNewActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.WebStoreActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import app.kast.shared.callbacks.ActionCallback;
import app.feed.ChannelDetails;
import app.feed.ChatThreadItem;
import app.feed.Source;
import app.ui.adapter.ChatListAdapter2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Lists subscribed channels of one channelType, with chat threads appended after them when
 * channelType is 0 or groupBy is 0, and an optional search filter applied to both.
 */
public class ChannelListFragment extends Fragment {
    /**
     * Set in onAttach only when the host context implements ActionCallback; otherwise it stays
     * null, so any user of it has to check for null.
     */
    public ActionCallback listener;
    /**
     * True only after runSearch has submitted a non-empty query; loadChannels clears it whenever
     * searchQuery is empty, and while it is true both the channel and the thread queries use the
     * search variants.
     */
    public boolean searchActive = false;
    /**
     * Inflated in onCreateView; the search-bar methods and setupList find their views through it,
     * so none of them may run before that.
     */
    View rootView;
    private ListView channelListView;
    /**
     * Created once in setupList; reloadList only replaces its contents, so reloadList and
     * runSearch need setupList to have run first.
     */
    private ChatListAdapter2 channelAdapter;
    /**
     * Opened in onCreate and reused by every loadChannels call for both the channel query and the
     * chat-thread query.
     */
    private MessageSender channelDb;
    /**
     * Read from the fragment arguments in onCreateView, with 0 as the default, and passed to the
     * channel queries; the value 0 also turns on appending chat threads.
     */
    int channelType = 0;
    /**
     * Text last submitted by runSearch; an empty value means no filter, which loadChannels
     * enforces by clearing searchActive.
     */
    String searchQuery = "";
    Handler handler = null;
    long lastUpdateTime = 0;
    /**
     * Registered in onCreate for the NewMsg, DELETE_REQUEST and UPDATE_COUNT local broadcasts; the
     * single unregisterReceiver call in onDestroy removes all three registrations at once.
     */
    private BroadcastReceiver newMsgReceiver = new UnreadBadgeReceiver(this);
    /**
     * Registered only when AppSettings.groupBy is 0; onDestroy checks the same flag, so the flag
     * must not change between the two calls.
     */
    private BroadcastReceiver chatStatusReceiver = new HomeResetReceiver(this);
    long lastRefreshTime = 0;
    /**
     * Resets the query, the search field and the keyboard, then reloads the unfiltered list.
     */
    public void clearSearch() {
        // toggleSearchBar flips the bar rather than forcing it hidden, so it hides the bar only
        // when the bar is currently visible; false skips its keyboard handling, which is done
        // below through rootView's window token.
        toggleSearchBar(false);
        searchQuery = "";
        ((EditText) rootView.findViewById(R.id.home_search_txt)).setText("");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // searchQuery is now empty, so loadChannels clears searchActive and runs the full channel
        // and thread queries.
        reloadList();
    }


    /**
     * Closes a search only when one is active: searchActive is cleared first, then clearSearch
     * resets the query, the bar and the keyboard.
     */
    public void clearSearchIfActive() {
        if (searchActive) {
            searchActive = false;
            clearSearch();
        }
    }

    /**
     * Rebuilds the entire list from the database through loadChannels and hands it to the adapter;
     * there is no incremental update, so every call runs both queries again.
     */
    public void reloadList() {
        channelAdapter.updateList(loadChannels());
    }

    /**
     * Called from onCreateView right after inflation, since every lookup goes through rootView;
     * each listener object holds this fragment and the field starts out empty.
     */
    void bindSearchViews() {

        ((EditText) rootView.findViewById(R.id.home_search_txt)).setText("");

        rootView.findViewById(R.id.home_search_btn).setOnClickListener(new ClickDelegateListener(this));

        rootView.findViewById(R.id.clearBtn).setOnClickListener(new SearchClearListener(this));


        ((EditText) rootView.findViewById(R.id.home_search_txt)).setOnEditorActionListener(new SearchEditorActionListener(this));


        ((EditText) rootView.findViewById(R.id.home_search_txt)).addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, once rootView exists and channelType has been read for the
        // first loadChannels pass.
        setupList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 26 is the request code used by every startActivityForResult call in
        // ChannelItemClickListener, so returning from any of those screens reloads the list.
        if (requestCode == 26) {
            reloadList();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that implement ActionCallback are kept; any other host leaves listener
        // unchanged.
        if (context instanceof ActionCallback) {
            listener = (ActionCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so that loadChannels, first called from setupList, already has its database
        // helper.
        channelDb = new MessageSender(getActivity());
        IntentFilter filter = new IntentFilter("NewMsg");
        // Receivers are added in onCreate and removed in onDestroy, so they stay registered while
        // the fragment is stopped or its view is destroyed, not only while it is on screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(newMsgReceiver, filter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(newMsgReceiver, new IntentFilter("DELETE_REQUEST"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(newMsgReceiver, new IntentFilter("UPDATE_COUNT"));

        if (AppSettings.groupBy == 0) {
            filter = new IntentFilter("KAST.CHAT.NEWMSG");
            IntentFilter filter2 = new IntentFilter("KAST.CHAT.MSG_STAT");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatStatusReceiver, filter);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatStatusReceiver, filter2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_subscribed_channel, container,
                false);

        bindSearchViews();
        // getArguments must not be null, so this fragment has to be created with an arguments
        // bundle; a missing channelType key falls back to 0, which also enables the chat-thread
        // rows.
        channelType = getArguments().getInt("channelType", 0);
        ViewUtils.styleTextAsSubheading(rootView.findViewById(R.id.clearBtn));
        ViewUtils.styleTextAsSubheading(rootView.findViewById(R.id.home_search_btn));
        ViewUtils.applyViewStyle(rootView.findViewById(R.id.home_search_view), 10);

        return rootView;

    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newMsgReceiver);
        if (AppSettings.groupBy == 0) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chatStatusReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The host activity must be a HomeActivity and the application an LKApp; the casts below
        // fail otherwise.
        super.onResume();
        ((HomeActivity) getActivity()).currentScreen = "SubscribedChannel";
        ((HomeActivity) getActivity()).updateTitle(getString(R.string.config_appname));
        // newKastFlag is shared across the application: reading 1 resets it to 0 before reloading,
        // so one set flag causes a single reload in whichever resumed fragment checks it first.
        if (((LKApp) getActivity().getApplicationContext()).newKastFlag == 1) {
            ((LKApp) getActivity().getApplicationContext()).newKastFlag = 0;
            reloadList();
        }

    }

    /**
     * Must run once before reloadList or runSearch, which assume channelAdapter exists.
     */
    public void setupList() {
        channelAdapter = new ChatListAdapter2(getActivity(),
                loadChannels());
        // The list is found through the activity rather than rootView, so the fragment's view has
        // to be part of the activity's view hierarchy by now.
        channelListView = (ListView) getActivity().findViewById(R.id.fsc_subchnlList);
        channelListView.setAdapter(channelAdapter);
        // The empty view with the no_content text appears whenever the adapter has no rows,
        // including a search that matches nothing.
        channelListView.setEmptyView(rootView.findViewById(R.id.empty));
        ((IconTextView) rootView.findViewById(R.id.empty)).setText(getString(R.string.no_content) + "");
        channelListView.setOnScrollListener(new HomeScrollListener(this));
        channelListView.setOnItemClickListener(new ChannelItemClickListener());

        channelListView.setLongClickable(true);

        channelListView.setOnItemLongClickListener(new ChannelLongClickListener(this));
    }

    /**
     * Returns a new list on each call: channel rows first, in cursor order, then chat-thread rows
     * when the condition below holds.
     */
    ArrayList<Source> loadChannels() {
        ArrayList<Source> structuredChannels = new ArrayList<>();


        Cursor cursor;
        ChannelDetails channel;
        // An empty query always switches search off here, so a stale searchActive flag cannot run
        // a search with no text.
        if (searchQuery.isEmpty()) {
            searchActive = false;
        }

        if (searchActive) {
            cursor = channelDb.searchChannels(channelType, searchQuery);
        } else {
            cursor = channelDb.getChannels(channelType);
        }

        // moveToFirst returns false on an empty cursor, so no channel rows are added and the
        // cursor is still closed below.
        if (cursor.moveToFirst()) {
            do {
                // Most columns are read with getColumnIndexOrThrow, so a query result lacking one
                // of them throws IllegalArgumentException; the three date columns go through
                // parseDate and become null when empty or unparseable.
                channel = new ChannelDetails(
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("ChannelServerID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelHandle")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelCategory")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ChannelType")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("MessageContentType")),
                        cursor.getString(cursor.getColumnIndexOrThrow("MessageContent")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("IsMyMsg")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("MessageDelveryStatus")),
                        cursor.getString(cursor.getColumnIndexOrThrow("MsgFromName")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ChatUnreadCount")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("UnReadCount")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("IsEnabledNotification")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ApprovalStatus")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("AuthorType")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SubscriberAuthorType")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("LastMsgContType")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("IsParticipated")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("IsPollClosed")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("HasNewUpdate")),
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow("IsApprovalReceipt")),
                        parseDate(cursor.getString(cursor
                                .getColumnIndexOrThrow("LastMsgReceivedOn"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelLogo")),
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow("IsLastMsgRead")),
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow("IsAgreedToShareMobileNo")),
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow("IsMVR")),
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow("IsAgreedToShareLocation")),
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow("isLocationReq")),
                        cursor.getString(cursor
                                .getColumnIndexOrThrow("LastMsgTitle")),
                        cursor.getString(cursor.getColumnIndexOrThrow("AccountHandle")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SubscApprovalStatus")),
                        cursor.getInt(cursor.getColumnIndex("iSLastChatRead")),
                        parseDate(cursor.getString(cursor
                                .getColumnIndexOrThrow("KastDate"))),
                        parseDate(cursor.getString(cursor
                                .getColumnIndexOrThrow("ChatDate"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelDesc")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ChannelCategoryServerID")), cursor.getInt(cursor.getColumnIndexOrThrow("CategoryWeight"))
                );
                Source channelSource = new Source(channel);

                // visible is true only when SubscApprovalStatus is exactly 1; any other value,
                // such as 0 or 2, leaves it false.
                channelSource.visible = cursor.getInt(cursor.getColumnIndex("SubscApprovalStatus")) == 1 ? true : false;

                structuredChannels.add(channelSource);
            } while (cursor.moveToNext());
        }
        // The channel cursor is closed before the same variable is reused for the thread query
        // below.
        cursor.close();


        // Chat threads are appended for channelType 0, or for any type when groupBy is 0.
        if (channelType == 0 || AppSettings.groupBy == 0) {
            // Threads are filtered by the same searchQuery as channels, so one query filters both
            // sections of the list.
            if (searchActive) {
                cursor = channelDb.searchChatThreads(searchQuery);
            } else {
                cursor = channelDb.getChatThreads();
            }

            ChatThreadItem chatThreadItem = null;
            String threadCreatorNo = "";
            if (cursor.moveToFirst()) {
                do {
                    // Threads whose ChatThreadOneToOneStatus is 1 or 2 keep the creator number as
                    // stored; every other status gets it masked.
                    if ((cursor.getInt(cursor.getColumnIndex("ChatThreadOneToOneStatus")) == 2 || cursor.getInt(cursor.getColumnIndex("ChatThreadOneToOneStatus")) == 1))
                        threadCreatorNo = cursor.getString(cursor.getColumnIndex("ThreadCreatorNo"));
                    else {
                        // hide the middle of the creator number, keeping the first four and last two characters
                        threadCreatorNo = cursor.getString(cursor.getColumnIndex("ThreadCreatorNo"));
                        // Only lowercase ASCII letters and digits in the middle become X, and
                        // other characters stay; for abcd123456ef the middle 123456 becomes
                        // XXXXXX, giving abcdXXXXXXef. These substring bounds need at least six
                        // characters.
                        String s = threadCreatorNo.substring(4, (threadCreatorNo.length() - 2)).replaceAll("[[a-z][0-9]]", "X");
                        threadCreatorNo = threadCreatorNo.substring(0, 4) + s + threadCreatorNo.substring(threadCreatorNo.length() - 2, threadCreatorNo.length());
                    }
                    // CreatedDate, MessageContent and MsgFromName are turned from null into empty
                    // strings, the other columns are passed as read, and several arguments are
                    // fixed at 0, 0L or an empty string.
                    chatThreadItem = new ChatThreadItem(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getInt(cursor.getColumnIndex("UnReadCount")),
                            cursor.getInt(cursor.getColumnIndex("ThreadType")),
                            cursor.getInt(cursor.getColumnIndex("MessageContentType")),
                            cursor.getString(cursor.getColumnIndex("CreatedDate")) == null ? "" : cursor.getString(cursor.getColumnIndex("CreatedDate")),
                            cursor.getString(cursor.getColumnIndex("MessageContent")) == null ? "" : cursor.getString(cursor.getColumnIndex("MessageContent")),
                            cursor.getString(cursor.getColumnIndex("MsgFromName")) == null ? "" : cursor.getString(cursor.getColumnIndex("MsgFromName")),
                            cursor.getInt(cursor.getColumnIndex("FromUserType")),
                            0L,
                            0,
                            0,
                            "",
                            cursor.getString(cursor.getColumnIndex("ThreadPhotoURL")),
                            cursor.getString(cursor.getColumnIndex("ThreadCreatorName")),
                            threadCreatorNo,
                            0L,
                            cursor.getString(cursor.getColumnIndex("ThreadID")),
                            cursor.getInt(cursor.getColumnIndex("MessageDelveryStatus")),
                            cursor.getInt(cursor.getColumnIndex("IsMyMsg")),
                            cursor.getInt(cursor.getColumnIndex("ChatDeleteType"))
                    );
                    Source chatThreadSource = new Source(chatThreadItem);

                    structuredChannels.add(chatThreadSource);
                } while (cursor.moveToNext());
            }
            // Both cursors are closed by this point, and the returned list keeps only values
            // copied out of them.
            cursor.close();
        }
        return structuredChannels;
    }

    /**
     * Reads a yyyy-MM-dd HH:mm:ss string; null, empty or unparseable input yields null, and parse
     * exceptions are swallowed.
     */
    Date parseDate(String date) {
        if (date == null || date.isEmpty())
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            // The text is read as UTC rather than in the device's zone, so the same string gives
            // the same instant on every device.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(date);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * An empty field returns without changing searchActive or the list; a non-empty one sets
     * searchActive before reloadList so that loadChannels uses the search queries. view supplies
     * the window token used to hide the keyboard.
     */
    void runSearch(View view) {
        searchQuery = ((EditText) rootView.findViewById(R.id.home_search_txt)).getText().toString();
        if (searchQuery.isEmpty()) {
            return;
        }
        searchActive = true;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        new MessageLoader(getActivity());
        reloadList();
    }


    /**
     * Moves the view upward by its own height over 500 ms, for example from 0 to -120 for a bar
     * 120 px tall, and sets it to GONE right after the animation starts.
     */
    public void slideOutView(final View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animate.setDuration(500);
        animate.setFillBefore(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);

    }

    /**
     * Returns false after sliding a visible bar out and true after showing a hidden one, which
     * also focuses the search field; hideKeyboard only matters on the hiding path.
     */
    boolean toggleSearchBar(boolean hideKeyboard) {
        View view = rootView.findViewById(R.id.home_search_view);
        if (view.getVisibility() == View.VISIBLE) {
            slideOutView(view);
            if (hideKeyboard) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return false;
        } else {
            // bringToFront draws the bar above its siblings in the same parent.
            view.bringToFront();
            // Visibility is set before slideInView, because the slide-in animation does not change
            // visibility itself.
            view.setVisibility(View.VISIBLE);
            slideInView(view);
            ((EditText) rootView.findViewById(R.id.home_search_txt)).requestFocus();
            return true;
        }
    }

    /**
     * Starts the view one height above its place and slides it down to offset 0 over 500 ms; the
     * caller makes it visible first.
     */
    public void slideInView(final View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillBefore(true);
        view.startAnimation(animate);
    }

    /**
     * Rows with hasAccount open KastChatActivity from their account fields; other rows dispatch on
     * group.type, and any unlisted type opens the KastInbox fragment. id is the adapter's item id
     * and is passed as channelid except in the web store branch.
     */
    class ChannelItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Source channelSource = (Source) parent.getItemAtPosition(position);
            if (!channelSource.hasAccount) {
                String channeltitle = channelSource.group.name;
                String channeltitlesub = channelSource.group.category;
                Long channelServerId = channelSource.group.serverId;
                String reportNo = channelSource.group.description;
                // Types 4 and 5 open a chat, and the number of threads stored for this id decides
                // between a new chat, the one existing thread, or a thread list.
                if (channelSource.group.type == 4 || channelSource.group.type == 5) {
                    MessageSender channelDb = new MessageSender(
                            getActivity());
                    Cursor cur = channelDb.getChannelThreads(id);
                    // No thread yet: pthreadid 0 starts a new chat, with threadtype 4 for channel
                    // type 4 and 3 for type 5.
                    if (cur.getCount() == 0) {
                        Intent chatThreadIntent = new Intent(getActivity(),
                                KastChatActivity.class);
                        chatThreadIntent.putExtra("pthreadid", 0);
                        chatThreadIntent.putExtra("kastid", 0);
                        chatThreadIntent.putExtra("title", channeltitle);
                        chatThreadIntent.putExtra("channelid", id);
                        chatThreadIntent.putExtra("titlesub", channeltitlesub);
                        if (channelSource.group.type == 4) {
                            chatThreadIntent.putExtra("threadtype", 4);
                        } else {
                            chatThreadIntent.putExtra("threadtype", 3);
                        }
                        startActivityForResult(chatThreadIntent, 26);
                    } else if (cur.getCount() == 1) {
                        // Exactly one thread: its _id becomes pthreadid, so the existing
                        // conversation opens directly.
                        cur.moveToFirst();
                        Intent chatActivity = new Intent(getActivity(),
                                KastChatActivity.class);
                        chatActivity.putExtra("pthreadid", cur.getLong(cur.getColumnIndex("_id")));
                        chatActivity.putExtra("kastid", 0);
                        chatActivity.putExtra("title", channeltitle);
                        chatActivity.putExtra("channelid", id);
                        chatActivity.putExtra("titlesub", channeltitlesub);
                        if (channelSource.group.type == 4) {
                            chatActivity.putExtra("threadtype", 4);
                        } else {
                            chatActivity.putExtra("threadtype", 3);
                        }
                        startActivityForResult(chatActivity, 26);
                    } else {
                        // Two or more threads: the thread list screen opens instead, without a
                        // threadtype.
                        Intent chatThreadList = new Intent(getActivity(),
                                ChatThreadList.class);
                        chatThreadList.putExtra("kastid", 0);
                        chatThreadList.putExtra("title", channeltitle);
                        chatThreadList.putExtra("channelid", id);
                        startActivityForResult(chatThreadList, 26);
                    }
                    // Closed after whichever branch ran, since each one has already read the count
                    // and at most one row.
                    cur.close();
                } else if (channelSource.group.type == 6) {
                    Intent cabinetIntent;
                    // The resource string selects the cabinet screen: 0 opens
                    // CabinetExpandableListView, and any other value opens CabinetListActivity.
                    if (getContext().getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {
                        cabinetIntent = new Intent(getActivity(), CabinetExpandableListView.class);
                    } else {
                        cabinetIntent = new Intent(getActivity(), CabinetListActivity.class);

                    }
                    cabinetIntent.putExtra("title", channeltitle);
                    cabinetIntent.putExtra("channelid", id);
                    cabinetIntent.putExtra("channelHandle", channelSource.group.handle);
                    startActivityForResult(cabinetIntent, 26);
                } else if (channelSource.group.type == 7) {


                    // enable_new_dir set to 0 opens DirectoryActivity, and any other value opens
                    // DirectoryNewActivity; both get the same extras.
                    if (getContext().getResources().getString(R.string.enable_new_dir).equals("0")) {

                        Intent directoryIntent = new Intent(getActivity(), DirectoryActivity.class);
                        directoryIntent.putExtra("title", channeltitle);
                        directoryIntent.putExtra("channelid", id);
                        directoryIntent.putExtra("channelHandle", channelSource.group.handle);
                        directoryIntent.putExtra("channelcategory", channelSource.group.category);
                        directoryIntent.putExtra("channelIconURL", channelSource.group.logoUrl);
                        directoryIntent.putExtra("subscriberAuthType", channelSource.group.subscriberAuthType);
                        directoryIntent.putExtra("authorType", channelSource.group.authorType);
                        directoryIntent.putExtra("channelType", channelSource.group.type);
                        startActivityForResult(directoryIntent, 26);
                    } else {

                        Intent directoryNewIntent = new Intent(getActivity(), DirectoryNewActivity.class);
                        directoryNewIntent.putExtra("title", channeltitle);
                        directoryNewIntent.putExtra("channelid", id);
                        directoryNewIntent.putExtra("channelHandle", channelSource.group.handle);
                        directoryNewIntent.putExtra("channelcategory", channelSource.group.category);
                        directoryNewIntent.putExtra("channelIconURL", channelSource.group.logoUrl);
                        directoryNewIntent.putExtra("subscriberAuthType", channelSource.group.subscriberAuthType);
                        directoryNewIntent.putExtra("authorType", channelSource.group.authorType);
                        directoryNewIntent.putExtra("channelType", channelSource.group.type);
                        startActivityForResult(directoryNewIntent, 26);
                    }
                } else if (channelSource.group.type == 8) {
                    // This branch passes channelServerId instead of the row id as channelid, and
                    // uses startActivity, so returning from it does not trigger the reload in
                    // onActivityResult.
                    Intent knowledgeIntent = new Intent(getActivity(), WebStoreActivity.class);
                    knowledgeIntent.putExtra("title", channeltitle);
                    knowledgeIntent.putExtra("channelid", channelServerId);
                    knowledgeIntent.putExtra("channelHandle", channelSource.group.handle);
                    startActivity(knowledgeIntent);

                } else if (channelSource.group.type == 3) {
                    ((HomeActivity) getActivity()).showFragment(
                            "FormGalleryFrag", true, id, channeltitle,
                            channelServerId.longValue(), reportNo);
                } else if (channelSource.group.type == 9) {
                    Intent chatbotIntent = new Intent(getActivity(), ChatBotActivity.class);
                    chatbotIntent.putExtra("title", channeltitle);
                    chatbotIntent.putExtra("channelid", id);
                    chatbotIntent.putExtra("channelHandle", channelSource.group.handle);
                    chatbotIntent.putExtra("channelcategory", channelSource.group.category);
                    chatbotIntent.putExtra("channelIconURL", channelSource.group.logoUrl);
                    chatbotIntent.putExtra("channelType", channelSource.group.type);
                    startActivityForResult(chatbotIntent, 26);
                } else {
                    ((HomeActivity) getActivity()).showFragment(
                            "KastInbox", true, id, channeltitle,
                            channelServerId.longValue(), reportNo);
                }
            } else {
                // Rows with an account open their chat directly: the account id is widened to long
                // for pthreadid, and only this path passes onetoonedestdid.
                Intent chatActivity = new Intent(getActivity(),
                        KastChatActivity.class);
                chatActivity.putExtra("pthreadid", (long) channelSource.account.id);
                chatActivity.putExtra("kastid", 0);
                chatActivity.putExtra("title", channelSource.account.title);
                chatActivity.putExtra("channelid", channelSource.account.channelId);
                chatActivity.putExtra("titlesub", channelSource.account.subtitle);
                chatActivity.putExtra("threadtype", channelSource.account.threadType);
                chatActivity.putExtra("onetoonedestdid", channelSource.account.oneToOneDestId);
                startActivityForResult(chatActivity, 26);
            }
        }
    }

}
