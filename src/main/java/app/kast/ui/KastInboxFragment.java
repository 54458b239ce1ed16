/*
 * Fragment that lists the kasts of one local channel. onCreate builds the store and registers the
 * new-message and delete receivers. onCreateView reads the arguments, layout type and channel row.
 * onActivityCreated then calls loadKasts, which builds the adapter, binds the list and footers,
 * and reads the paging state. The same three-way choice between the list, kast and inbox adapters
 * is repeated in every method that touches the adapter, and each cast depends on loadKasts having
 * built the matching class. Search, selection, the action menu and previous-kast paging all share
 * the adapter, searchQuery and the two footer views.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.ComposeMessageActivity;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import app.feed.Message2;
import app.ui.adapter.InboxAdapter;
import app.ui.adapter.KastAdapter;
import app.ui.adapter.KastListAdapter;

import java.util.ArrayList;

/**
 * Fragment showing one channel's kasts as a list, with search, multi-select, a floating action
 * menu and server paging of older kasts; the adapter class depends on listLayoutType and the
 * channel view type.
 */
public class KastInboxFragment extends Fragment {

    /**
     * Intent extra key that openKast uses to pass the current search query to KastActivity.
     */
    public static String SEARCH_EXTRA_KEY = "chanel_kast_search";
    /**
     * Icon font loaded from assets in onCreate and applied to the action buttons by
     * setupBottomActions.
     */
    public Typeface iconTypeface;
    /**
     * True while the action submenu is shown. runSearch and openKast check it to close the menu,
     * and hideFabMenu and closeFabMenu reset it to false.
     */
    public boolean fabMenuOpen = false;
    /**
     * Channel row from store.getChannel, opened in onCreateView and read later by
     * updatePropertyWarning and openComposeActivity without being moved again.
     */
    public Cursor channelCursor;
    /**
     * Layout inflated in onCreateView. Nearly every method finds its views through it, so they can
     * only run after onCreateView.
     */
    public View rootView;
    /**
     * Taken from the application instance when the fragment is constructed, so
     * AppContext.instance must be set before this fragment is created.
     */
    public DataStore serverClient = AppContext.instance.coreManager;
    /**
     * Created in onCreate. It answers the layout-type, view-type, channel and paging queries used
     * throughout.
     */
    MessageSender store;
    /**
     * Declared as BaseAdapter, but loadKasts only ever assigns KastListAdapter, KastAdapter or
     * InboxAdapter, and every cast elsewhere in this class repeats that choice.
     */
    BaseAdapter adapter;
    /**
     * Current search text, where empty means no filter. loadKasts and onActivityResult load with
     * it, and openKast passes it on.
     */
    public String searchQuery = "";
    /**
     * Selection-mode state that loadKasts copies into each new adapter, so a rebuild keeps
     * multi-select on or off.
     */
    public boolean highlightFlag = false;
    ListView listView;
    /**
     * Set to true by runSearch and cleared at the start of every loadKasts.
     */
    public boolean isSearching = false;
    /**
     * Local channel id taken from the channelID argument. Database loads use it, while server
     * requests and type lookups use serverChannelId.
     */
    long channelId;
    int savedFirstVisible;
    int savedTop;
    private String channelName;
    private String channelDesc;
    /**
     * Server channel id taken from channelserverID. It is used for layout and view-type lookups,
     * the previous-kast request and action logs.
     */
    long serverChannelId;
     /**
      * Oldest server kast id known for the channel. loadPagingState sets it, and it is sent as
      * kastid in the previous-kast request; 0 means none is known yet.
      */
     long firstServerKastId = 0;
    int listLayoutType;
    /**
     * 1 means the server may still have older kasts; loadPagingState overwrites it from the stored
     * paging row.
     */
    int hasPreviousKasts = 1;
    /**
     * Taken from the paging row's LoadPreviousKast column. When false, loadKasts hides both paging
     * footers and loadPreviousKasts refuses to request.
     */
    boolean loadPreviousKast = true;
    /**
     * List footer added once per list view in loadKasts. It holds one of the two progress bars
     * shown while older kasts load.
     */
    View listFooterView;
    /**
     * Set while a previous-kast request is outstanding, so a second tap only shows the wait toast
     * instead of sending another request.
     */
    boolean previousLoading = false;
    /**
     * Tracks registration of previousKastReceiver, because it is registered only on demand and
     * unregistering an unknown receiver must be avoided in onDestroy.
     */
    boolean previousReceiverRegistered = false;

    /**
     * Registered for DELETE_REQUEST in onCreate and removed in onDestroy. Each receiver is built
     * with this fragment so it can call back into it.
     */
    private BroadcastReceiver deleteRequestReceiver = new LocalChannelBroadcastReceiver(this);
    /**
     * Footer layout inside rootView itself, separate from the list footer, that holds the second
     * paging progress bar. loadKasts looks it up again on every call.
     */
    View footerLayout;
    /**
     * Listens for NewMsg from onCreate until onDestroy, so it outlives any single view of this
     * fragment.
     */
    private BroadcastReceiver newMsgReceiver = new NewMessageReceiver(this);
    /**
     * Receives PreviousKastStatus, and is registered only when loadPreviousKasts actually queues a
     * request.
     */
    BroadcastReceiver previousKastReceiver = new KastFooterReceiver(this);
    /**
     * Registered for KAST.CHAT.NEWMSG in onCreateView; this one and the status receiver below are
     * removed only in onDestroy.
     */
    private BroadcastReceiver chatNewMsgReceiver = new ChannelMessageReceiver(this);
    private BroadcastReceiver chatMsgStatReceiver = new ChannelListReceiver(this);


    /**
     * Replaces the list's layout params with new full-size ones anchored below the search bar, so
     * any other rule from the layout file is dropped. runSearch calls it when results exist.
     */
    void setListBelowSearch() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.search_view);
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Anchors the list below the channel description again. toggleSearch and resetSearch call it
     * when the query is cleared.
     */
    void setListBelowDescription() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.fki_channel_desc);
        listView.setLayoutParams(layoutParams);
    }

    void setupSearchListeners() {
        EditText edit = (EditText) rootView.findViewById(R.id.search_txt);
        // The field is emptied on every view creation, but searchQuery is not reset here.
        edit.setText("");
        // The button click and the keyboard editor action each get their own listener bound to
        // this fragment.
        rootView.findViewById(R.id.search_btn).setOnClickListener(new ForwardingClickListener(this));
        ((EditText) rootView.findViewById(R.id.search_txt)).setOnEditorActionListener(new EditorActionListener(this));
    }

    /**
     * Expects channelCursor to be on a valid row, which holds because onCreateView calls it only
     * after moveToFirst succeeds.
     */
    public void updatePropertyWarning() {
        String state = "";
        // Builds the missing-permission text: the mobile-number part when the channel requires it
        // and it isn't shared, then the location part joined with " & " when both are missing.
        if (channelCursor.getInt(channelCursor.getColumnIndex("IsAgreedToShareMobileNo")) == 0 && channelCursor.getInt(channelCursor.getColumnIndex("IsMVR")) == 1) {
            state = getActivity().getResources().getString(R.string.mno);
        }
        if (channelCursor.getInt(channelCursor.getColumnIndex("IsAgreedToShareLocation")) == 0 && channelCursor.getInt(channelCursor.getColumnIndex("isLocationReq")) == 1) {
            if (!state.isEmpty()) {
                state = state.concat(" & " + getActivity().getResources().getString(R.string.location));
            } else {
                state = getActivity().getResources().getString(R.string.location);
            }
        }
        // With an empty state nothing is shown, so the warning layout keeps whatever visibility
        // the layout file gives it.
        if (!state.isEmpty()) {
            // With both permissions missing, the text reads: the chnlpropertychangedmsg string, a
            // space, the mno string, " & ", then the location string.
            rootView.findViewById(R.id.propertywarninglout).setVisibility(View.VISIBLE);
            String warningText = getActivity().getResources().getString(R.string.chnlpropertychangedmsg);
            warningText += " " + state;
            TextView warning = (TextView) rootView.findViewById(R.id.propertywarningmsg);
            warning.setText(warningText);
            // The confirm button's listener is attached each time the warning is shown; the
            // warning layout itself is not hidden here.
            rootView.findViewById(R.id.propertywarningyesbtn).setOnClickListener(new NoOpClickListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This local store shadows the field; the field assigned in onCreate is unaffected.
        MessageSender store = new MessageSender(AppContext.instance);
        // Runs before the first load, so loadKasts reads the channel after prepareChannel has
        // finished.
        store.prepareChannel(channelId);
        // The local channelId is passed as the click channel id, so the item listener and the
        // loads use the same id here.
        loadKasts(channelId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from KastActivity (1001) and ComposeMessageActivity (1002) are handled, and
        // only while still attached, because MessageLoader needs the activity.
        if (data != null && (requestCode == 1001 || requestCode == 1002) && getActivity() != null) {
            // For example, a return from KastActivity with isRead set to 1 triggers a reload,
            // while a result whose flags are all 0 or false leaves the list as it is.
            if (data.getIntExtra("isRead", 0) == 1
                    || data.getIntExtra("isPollParticipated", 0) == 1
                    || data.getIntExtra("isActed", 0) == 1
                    || data.getIntExtra("isMediaDownloaded", 0) == 1
                    || data.getIntExtra("actionBM", 0) == 1
                    || data.getIntExtra("isVisitedChat", 0) == 1
                    || data.getBooleanExtra("isKastDeleted", false)
                    || data.getIntExtra("isDraftSubmitted", 0) == 1
                    || data.getIntExtra("isSavedAsDraft", 0) == 1) {
                // Any of these flags means a kast's stored state changed, so items are reloaded
                // with the current search query and pushed into the existing adapter without
                // resetting the list.
                MessageLoader loader = new MessageLoader(getActivity());
                ArrayList<Message2> feeds = loader.loadMessages(channelId, searchQuery);
                // The cast must match the adapter class that loadKasts created, so these branches
                // must stay in step with it.
                if (listLayoutType == 1) {
                    ((KastListAdapter) adapter).setItems(feeds);
                } else {
                    if (store.getChannelViewType(serverChannelId) == 0) {
                        ((KastAdapter) adapter).setItems(feeds);
                    } else {
                        ((InboxAdapter) adapter).setItems(feeds);
                    }
                }
                // Redraws in place. Unlike a full loadKasts, the scroll position, footers and
                // listeners stay as they were.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store must exist before onCreateView, which uses it immediately for layout type and
        // channel data.
        this.store = new MessageSender(getActivity());
        // Registered in onCreate and unregistered in onDestroy, so new-message broadcasts are
        // handled even while no view exists.
        IntentFilter intentFilter = new IntentFilter("NewMsg");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMsgReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter("DELETE_REQUEST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteRequestReceiver, intentFilter2);
        // Loaded here, before onCreateView, because setupBottomActions applies it to the buttons
        // there.
        this.iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        // Logs action code 001 with type 1. onCreateView logs the same code again after
        // serverChannelId has been read.
        Bundle bundle = new Bundle();
        bundle.putString("actioncode", "001");
        // serverChannelId is still 0 at this point, since it is only read from the arguments in
        // onCreateView.
        bundle.putLong("actiontid", serverChannelId);
        bundle.putInt("actionttype", 1);
        MessageSender store = new MessageSender(getActivity());
        store.logAction(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is used directly, so a fragment created without arguments throws here.
        String channelDescription = getArguments().getString("channelDesc");
        channelId = getArguments().getLong("channelID");
        channelName = getArguments().getString("channelName");
        serverChannelId = getArguments().getLong("channelserverID");
        // A null or blank-free empty description leaves channelDesc null; otherwise surrounding
        // whitespace is trimmed, so "  News  " becomes "News".
        if (channelDescription != null && !channelDescription.isEmpty()) {
            channelDesc = channelDescription.trim();
        }
        // Read before loadKasts; 1 selects KastListAdapter and anything else falls back to the
        // channel view type.
        listLayoutType = store.getChannelLayoutType(serverChannelId);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_kast_inbox, container, false);
        channelCursor = store.getChannel(channelId);
        TextView desc = (TextView) rootView.findViewById(R.id.fki_channel_desc);
        desc.setText(channelDesc);

        // A global setting: 1 shows the description line, and any other value sets it to GONE.
        if (AppSettings.showChannelDesc == 1) {
            rootView.findViewById(R.id.fki_channel_desc).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.fki_channel_desc).setVisibility(View.GONE);
        }
        // An empty channel cursor hides the action menu entirely. The cursor is left on its first
        // row, and openComposeActivity and updatePropertyWarning later read from it.
        if (channelCursor.moveToFirst()) {
            // The compose menu appears only for an author or subscriber-author whose subscription
            // approval status is 1.
            if ((channelCursor.getInt(channelCursor.getColumnIndexOrThrow("AuthorType")) > 0 || channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscriberAuthorType")) > 0)
                    && channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus")) == 1) {
                // For example, AuthorType 0, SubscriberAuthorType 2 and SubscApprovalStatus 1 pass
                // the check, and the menu is built for the row's ChannelType.
                setupBottomActions(channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")));
            } else {
                rootView.findViewById(R.id.fki_mainmenuframe).setVisibility(View.GONE);
            }
            // Runs for every channel row, whether or not the compose menu was set up.
            updatePropertyWarning();
            // For channel type 3 with approval status 1, the compose screen opens as soon as the
            // view is created.
            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) == 3) {
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus")) == 1) {
                    // openComposeActivity still refuses while the mobile number is unverified, and
                    // shows a toast instead.
                    openComposeActivity(1);
                }
            }
        } else {
            rootView.findViewById(R.id.fki_mainmenuframe).setVisibility(View.GONE);
        }
        // These chat receivers are registered once per view creation but unregistered only in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("KAST.CHAT.NEWMSG");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatNewMsgReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter("KAST.CHAT.MSG_STAT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatMsgStatReceiver, intentFilter2);
        setupSearchListeners();
        ViewUtils.styleTextAsSubheading((View) rootView.findViewById(R.id.search_btn));
        ViewUtils.applyViewStyle(rootView.findViewById(R.id.search_view), 10);
        // This second 001 log carries the serverChannelId that has now been read from the
        // arguments.
        Bundle bundle = new Bundle();
        bundle.putString("actioncode", "001");
        bundle.putLong("actiontid", serverChannelId);
        bundle.putInt("actionttype", 1);
        MessageSender store = new MessageSender(getActivity());
        store.logAction(bundle);
        // The list is not bound yet; onActivityCreated calls loadKasts after this view has been
        // returned.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers go before the read marking so no late broadcast arrives while the channel is
        // being marked read.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMsgReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatNewMsgReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatMsgStatReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteRequestReceiver);
        // previousKastReceiver is unregistered only if loadPreviousKasts registered it.
        if (previousReceiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(previousKastReceiver);
            previousReceiverRegistered = false;
        }
        // A fresh store on the application context is used here, so the read-state updates still
        // reach the database while the fragment is being destroyed.
        AppDatabase store = new MessageSender(getActivity().getApplicationContext());
        // updateUnreadCount runs after markKastsAsRead, so the count is computed after the
        // marking, and the last message is marked read last.
        store.markKastsAsRead(channelId, 1);
        store.updateUnreadCount(channelId);
        store.markChannelLastMsgRead(channelId);
        Bundle bundle = new Bundle();
        // Logs action code 017 on destroy, with the same tid and type fields as the 001 entries.
        bundle.putString("actioncode", "017");
        bundle.putLong("actiontid", serverChannelId);
        bundle.putInt("actionttype", 1);
        new MessageSender(getActivity()).logAction(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The saved scroll position is discarded on pause, so a return to this screen does not
        // restore it.
        savedFirstVisible = 0;
        savedTop = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).currentScreen = "KastInbox";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted so the scroll runs after the list has been laid out. listView must already be set
        // by onActivityCreated, or this throws.
        listView.post(new ScrollToTopRunnable(this));
    }

    /**
     * Switches the adapter's selection mode and records it in highlightFlag, so loadKasts can
     * reapply it to a newly created adapter.
     */
    public void setFlag(boolean flag) {
        if (listLayoutType == 1) {
            ((KastListAdapter) adapter).selectionMode = flag;
        } else {
            if (store.getChannelViewType(serverChannelId) == 0) {
                ((KastAdapter) adapter).selectMode = flag;
            } else {
                ((InboxAdapter) adapter).selectionMode = flag;
            }
        }
        // Redraws so rows show or drop their selection state at once.
        adapter.notifyDataSetChanged();
        highlightFlag = flag;
    }

    /**
     * Returns true when the search bar was opened and false when it was closed. With flag set,
     * closing also clears the query and reloads the full list.
     */
    public boolean toggleSearch(boolean flag) {
        // The bar's current visibility decides the direction: if it is visible it closes, and in
        // any other state it opens.
        View view = rootView.findViewById(R.id.search_view);
        if (view.getVisibility() == View.VISIBLE) {
            hideViewUp(view);
            if (flag) {
                ((TextView) rootView.findViewById(R.id.empty)).setText(R.string.nokast);
                searchQuery = "";
                ((EditText) rootView.findViewById(R.id.search_txt)).setText("");
                setListBelowDescription();
                // loadKasts rebuilds the adapter with the now-empty query, so every kast in the
                // channel is listed again.
                loadKasts(channelId);
            }
            return false;
        }
        // bringToFront draws the bar above the list before it slides in.
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
        slideDownView(view);
        EditText searchText = (EditText) rootView.findViewById(R.id.search_txt);
        searchText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The value 1 is InputMethodManager.SHOW_IMPLICIT.
        inputManager.showSoftInput(searchText, 1);
        return true;
    }

    /**
     * Checks or unchecks every row in whichever adapter loadKasts built. The three classes name
     * this operation differently.
     */
    public void setAdapterMode(boolean flag) {
        if (listLayoutType == 1) {
            ((KastListAdapter) adapter).setAllChecked(flag);
        } else {
            if (store.getChannelViewType(serverChannelId) == 0) {
                ((KastAdapter) adapter).selectAll(flag);
            } else {
                ((InboxAdapter) adapter).setAllChecked(flag);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the menu at once by clearing animations, instead of playing the rotate and fade that
     * closeFabMenu uses.
     */
    public void hideFabMenu() {
        rootView.findViewById(R.id.fki_bottomactionbtn).clearAnimation();
        rootView.findViewById(R.id.fki_submenu).setAnimation(null);
        rootView.findViewById(R.id.fki_submenu).setVisibility(View.GONE);
        rootView.findViewById(R.id.fki_fabbg).setAnimation(null);
        rootView.findViewById(R.id.fki_fabbg).setVisibility(View.GONE);
        fabMenuOpen = false;
    }

    public void loadPreviousKasts() {
        // loadPagingState refreshes the paging row first, so the hasPreviousKasts and
        // loadPreviousKast checks use stored values.
        if (!previousLoading) {
            loadPagingState(channelId);
            if (hasPreviousKasts == 1 && loadPreviousKast) {
                // When disconnected, nothing happens at all: no spinner, no toast, and
                // previousLoading stays false.
                if (serverClient.isNetworkConnected()) {
                    IntentFilter intentFilter = new IntentFilter("PreviousKastStatus");
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(previousKastReceiver, intentFilter);
                    previousReceiverRegistered = true;
                    // Both spinners are shown: the list footer's and the one in the separate
                    // footer layout.
                    listFooterView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(View.VISIBLE);
                    footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.VISIBLE);
                    // Asks for kasts older than firstServerKastId; the reply arrives as a
                    // "PreviousKastStatus" broadcast for previousKastReceiver.
                    String requestXml = "<lkkast><mtype>17</mtype><kastid>" + firstServerKastId + "</kastid><deviceid>" + serverClient.deviceId + "</deviceid><channelid>" + serverChannelId + "</channelid></lkkast>";
                    // With firstServerKastId 5120 and serverChannelId 42, for example, the queued
                    // XML carries kastid 5120 and channelid 42, sent as message type 17 under the
                    // LOAD_PRV_KAST tag.
                    serverClient.queueOutgoingMessage(requestXml, 17, "LOAD_PRV_KAST", true, "");
                    // Set only after queueing succeeds, and this method never clears it.
                    previousLoading = true;
                }
            } else {
                // Reached when HasPreviousKasts is not 1 or LoadPreviousKast is 0. The spinners
                // are hidden and the no-previous-kasts toast is shown.
                listFooterView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(View.GONE);
                footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.GONE);
                serverClient.showToast(getContext().getResources().getString(R.string.toast_noprvkast), Toast.LENGTH_SHORT);
            }
        } else {
            serverClient.showToast(getContext().getResources().getString(R.string.toast_waitprvkast), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The passed view supplies the window token used to hide the keyboard.
     */
    void runSearch(View view) {
        searchQuery = ((EditText) rootView.findViewById(R.id.search_txt)).getText().toString();
        // An empty query is ignored, but the field value still overwrites searchQuery.
        if (searchQuery.isEmpty()) {
            return;
        }
        // Set only for a non-empty query, after the early return.
        isSearching = true;
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        MessageLoader loader = new MessageLoader(getActivity());
        // Each adapter receives the query as its highlight or search text before the filtered
        // items are set.
        if (listLayoutType == 1) {
            ((KastListAdapter) adapter).highlightText = searchQuery;
            ((KastListAdapter) adapter).setItems(loader.loadMessages(channelId, searchQuery));
        } else if (store.getChannelViewType(serverChannelId) == 0) {
            ((KastAdapter) adapter).highlightText = searchQuery;
            ((KastAdapter) adapter).setItems(loader.loadMessages(channelId, searchQuery));
        } else {
            ((InboxAdapter) adapter).searchText = searchQuery;
            ((InboxAdapter) adapter).setItems(loader.loadMessages(channelId, searchQuery));
        }
        // The list moves below the search bar only when there are results; otherwise the empty
        // view shows the no-result text.
        if (!adapter.isEmpty()) {
            setListBelowSearch();
        } else {
            ((TextView) rootView.findViewById(R.id.empty)).setText(R.string.empty_search_result);
        }
        adapter.notifyDataSetChanged();
        // The action menu is hidden for the search; neither resetSearch nor loadKasts shows it
        // again.
        rootView.findViewById(R.id.fki_mainmenuframe).setVisibility(View.GONE);
        if (fabMenuOpen) {
            closeFabMenu();
        }
        // 8 is View.GONE. Paging footers are hidden during search because older kasts are not
        // searched.
        footerLayout.setVisibility(8);
        listFooterView.setVisibility(8);
    }

    public void resetSearch() {
        // With false, toggleSearch only hides the bar, and the reset below does the clearing and
        // reloading.
        toggleSearch(false);
        ((TextView) rootView.findViewById(R.id.empty)).setText(R.string.nokast);
        searchQuery = "";
        ((EditText) rootView.findViewById(R.id.search_txt)).setText("");
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        setListBelowDescription();
        loadKasts(channelId);
    }

    /**
     * Deletes the checked rows through the matching adapter's own delete method. This method
     * itself calls no notifyDataSetChanged or reload.
     */
    public void resetAdapter() {
        if (listLayoutType == 1) {
            ((KastListAdapter) adapter).deleteSelectedKasts();
        } else {
            if (store.getChannelViewType(serverChannelId) == 0) {
                ((KastAdapter) adapter).deleteSelected();
            } else {
                ((InboxAdapter) adapter).deleteSelected();
            }
        }
    }

    public void slideDownView(View view) {
        // Starts one view-height above its place and slides into position over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -view.getHeight(), 0.0f);
        // setFillBefore applies the start offset before the first frame, so the bar does not flash
        // in its final place.
        animation.setDuration(500);
        animation.setFillBefore(true);
        view.startAnimation(animation);
    }

    /**
     * channelType comes from the channel row's ChannelType column in onCreateView.
     */
    public void setupBottomActions(int channelType) {
        // Channel type 3 has no poll submenu, so only the main button is styled and wired.
        if (channelType == 3) {
            rootView.findViewById(R.id.fki_submenupoll).setVisibility(View.GONE);
            ((Button) rootView.findViewById(R.id.fki_bottomactionbtn)).setTypeface(iconTypeface);
            rootView.findViewById(R.id.fki_bottomactionbtn).setOnClickListener(new FabMenuToggleClickListener(this));
            return;
        }
        ((Button) rootView.findViewById(R.id.fki_bottomactionbtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.fki_submenukastbtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.fki_submenupollbtn)).setTypeface(iconTypeface);
        // The main button, the kast button and its label, and the poll button and its label each
        // get a separate listener instance bound to this fragment.
        rootView.findViewById(R.id.fki_bottomactionbtn).setOnClickListener(new ResetAndSelectTabOneClickListener(this));
        rootView.findViewById(R.id.fki_submenukastbtn).setOnClickListener(new TabOneClickListener(this));
        rootView.findViewById(R.id.fki_submenukastbtntxt).setOnClickListener(new ClearAndSelectTabOneClickListener(this));
        rootView.findViewById(R.id.fki_submenupollbtn).setOnClickListener(new ResetAndSelectTabTwoClickListener(this));
        rootView.findViewById(R.id.fki_submenupollbtntxt).setOnClickListener(new ReloadClickListener2(this));
    }

    public void hideViewUp(View view) {
        // For example, a bar 120 px tall moves from offset 0 to -120 over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -view.getHeight());
        animation.setDuration(500);
        animation.setFillBefore(true);
        view.startAnimation(animation);
        // Set to GONE straight away, so the slide-up may not be visible; the view is no longer
        // drawn.
        view.setVisibility(View.GONE);
    }

    public void loadPagingState(long channelId) {
        // Reads the paging row for the channelId argument, which callers pass as the local channel
        // id.
        Cursor cursor = store.getChannelPaging(channelId);
        // With no paging row, the earlier field values stay as they are.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            firstServerKastId = cursor.getLong(cursor.getColumnIndex("FirstServerKastID"));
            hasPreviousKasts = cursor.getInt(cursor.getColumnIndex("HasPreviousKasts"));
            // Only the value 1 counts as true, so LoadPreviousKast 0 or 2 both give false.
            loadPreviousKast = cursor.getInt(cursor.getColumnIndex("LoadPreviousKast")) == 1;
        }
        // Closed on every path, whether or not a row was found.
        cursor.close();
        // Falls back to the oldest server kast id stored locally when the paging row gives none.
        if (firstServerKastId == 0) {
            firstServerKastId = store.getFirstServerKastId(channelId);
        }
    }

    public void closeFabMenu() {
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.fabrotateopposite);
        // The GONE then VISIBLE toggle restarts the button so the rotate animation applies afresh.
        rootView.findViewById(R.id.fki_bottomactionbtn).setVisibility(View.GONE);
        rootView.findViewById(R.id.fki_bottomactionbtn).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.fki_bottomactionbtn).setAnimation(animation);
        // One fade-out animation object is shared by the submenu and the backdrop.
        AnimationSet animation2 = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.fabfadeout);
        rootView.findViewById(R.id.fki_submenu).setAnimation(animation2);
        // The submenu becomes INVISIBLE and keeps its space, while the backdrop below becomes
        // GONE; hideFabMenu sets both to GONE.
        rootView.findViewById(R.id.fki_submenu).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.fki_fabbg).setAnimation(animation2);
        // Resets the backdrop background to whitegray before hiding it.
        rootView.findViewById(R.id.fki_fabbg).setBackgroundResource(R.color.whitegray);
        rootView.findViewById(R.id.fki_fabbg).setVisibility(View.GONE);
        fabMenuOpen = false;
    }

    /**
     * Rebuilds the adapter from the database on every call, with the current search query.
     * clickChannelId only goes to the item click listener; loading uses the channelId field.
     */
    public void loadKasts(long clickChannelId) {
        isSearching = false;
        MessageLoader loader = new MessageLoader(getActivity());
        // Loads with the channelId field and the current searchQuery, so a reload during an active
        // search returns only the matches.
        ArrayList<Message2> feeds = loader.loadMessages(channelId, searchQuery);

        if (listLayoutType == 1) {
            adapter = new KastListAdapter(getActivity(), feeds, channelId, searchQuery, false);
        } else {
            if (store.getChannelViewType(serverChannelId) == 0) {
                adapter = new KastAdapter(getActivity(), feeds, channelId, searchQuery, false, false);
            } else {
                adapter = new InboxAdapter(getActivity(), feeds, channelId, searchQuery, false, false);
            }
        }
        // The selection mode is copied from highlightFlag, so a rebuild during multi-select keeps
        // rows selectable.
        if (listLayoutType == 1) {
            ((KastListAdapter) adapter).selectionMode = highlightFlag;
        } else {
            if (store.getChannelViewType(serverChannelId) == 0) {
                ((KastAdapter) adapter).selectMode = highlightFlag;
            } else {
                ((InboxAdapter) adapter).selectionMode = highlightFlag;
            }
        }
        // The list view and its footer are set up once per view; adding the footer again would give
        // duplicate footers.
        ListView currentListView = (ListView) rootView.findViewById(R.id.fki_kastinobxlist);
        if (listView != currentListView) {
            listView = currentListView;
            // Dividers are removed for KastListAdapter and KastAdapter, while InboxAdapter keeps
            // the list's default divider.
            if (listLayoutType == 1) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            } else if (store.getChannelViewType(serverChannelId) == 0) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            // Inflated with a null parent, so the footer root's layout params are not resolved
            // against a parent.
            listFooterView = getActivity().getLayoutInflater().inflate(R.layout.kastinboxlistviewfooter, null);
            // Added before setAdapter below; older platform versions accept footers only before an
            // adapter is set.
            listView.addFooterView(listFooterView, null, true);
            listView.setFooterDividersEnabled(false);
        }
        footerLayout = rootView.findViewById(R.id.kib_footer_layout);
        // Hidden at the start of every load, before paging state is read.
        footerLayout.setVisibility(View.GONE);
        // Must run before the footer visibility check below, which reads loadPreviousKast.
        loadPagingState(channelId);
        listView.setAdapter(adapter);
        // Each adapter receives this fragment as its callback and the list view, under field names
        // that differ per class.
        if (listLayoutType == 1) {
            ((KastListAdapter) adapter).kastActions = this;
            ((KastListAdapter) adapter).setListView(listView);
        } else {
            if (store.getChannelViewType(serverChannelId) == 0) {
                ((KastAdapter) adapter).kastNavigator = this;
                ((KastAdapter) adapter).setListView(listView);
            } else {
                ((InboxAdapter) adapter).chatOpener = this;
                ((InboxAdapter) adapter).setListView(listView);
            }
        }
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        // A new listener carrying clickChannelId is attached on every reload and replaces the
        // previous one.
        listView.setOnItemClickListener(new ItemClickListener(this, clickChannelId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // setOnGenericMotionListener exists only from API 12, so the version check avoids
            // calling it on older platforms.
            listView.setOnGenericMotionListener(new NoopMotionListener(this));
        }
        listView.setOnScrollListener(new ListScrollListener(this));
        // A tap on the list footer or the footer layout goes to its own listener bound to this
        // fragment.
        listFooterView.setOnClickListener(new ActionClickListener(this));
        footerLayout.setOnClickListener(new RefreshClickListener(this));
        // Footers are hidden while searching or when the server has said not to load more.
        if ((searchQuery != null && !searchQuery.isEmpty()) || !loadPreviousKast) {
            footerLayout.setVisibility(8);
            listFooterView.setVisibility(8);
        }
    }

    public void openComposeActivity(int postType) {
        // Composing is refused until the mobile number is verified, which 0 indicates.
        if (serverClient.isMobileNoVerified == 0) {
            serverClient.showToast(getContext().getResources().getString(R.string.toast_verfiymobile), Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("channelName", channelName);
        bundle.putLong("serverChannelID", serverChannelId);
        bundle.putLong("channelID", channelId);
        // Needs channelCursor positioned on a row, which holds only when moveToFirst succeeded in
        // onCreateView.
        bundle.putString("channelHandle", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelHandle")));
        bundle.putString("channelcategory", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelCategory")));
        bundle.putString("channelIconURL", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelLogo")));
        bundle.putInt("subscriberAuthType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscriberAuthorType")));
        bundle.putInt("authorType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("AuthorType")));
        bundle.putInt("channelType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")));
        // onCreateView passes 1 here for type-3 channels, and the value travels as kastType.
        bundle.putInt("kastType", postType);
        intent.putExtra("intentparam", bundle);
        // Request code 1002 brings the result back into onActivityResult's reload check.
        startActivityForResult(intent, 1002);
    }

    /**
     * The channelId parameter shadows the field, and the parameter is what goes into the intent.
     */
    public void openKast(long messageServerId, long channelId) {
        Intent intent = new Intent(getActivity(), KastActivity.class);
        intent.putExtra("requestFrom", "Inbox");
        intent.putExtra("kastID", messageServerId);
        intent.putExtra("channelID", channelId);
        // The query is passed on so the kast screen can use it.
        intent.putExtra(SEARCH_EXTRA_KEY, searchQuery);
        // Request code 1001 routes the result into onActivityResult's reload check.
        startActivityForResult(intent, 1001);
        // The menu is hidden without animation once the next screen has been started.
        if (fabMenuOpen) {
            hideFabMenu();
        }
    }
}
