/*
 * Fragment listing one channel's kasts in either a KastAdapter or an InboxAdapter, chosen by the
 * channel's inbox view type from MessageSender. Arguments read in onCreateView supply the channel
 * ids. onActivityCreated then marks the channel read and builds the list through loadKasts.
 * openKast starts KastActivity for a result, and onActivityResult reloads items into the existing
 * adapter when that activity reports the kast was read, acted on or deleted. Four broadcast
 * actions go to one KastActionReceiver, registered in onCreate and onCreateView and removed in
 * onDestroy.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.ui.adapter.InboxAdapter;
import app.ui.adapter.KastAdapter;
import app.feed.Message2;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import java.util.ArrayList;

public class KastInboxFragment2 extends Fragment {

    public static String searchExtraKey = "chanel_kast_search";

    public Typeface fontTypeface;
    public View rootView;
    public boolean isMenuOpen = false;

    BaseAdapter adapter;//Holds either a KastAdapter or an InboxAdapter

    /**
     * Read from the shared AppContext once, when the fragment object is constructed.
     */
    public DataStore appState = AppContext.instance.coreManager;
    public String searchQuery = "";
    public boolean isFiltered = false;
    String channelName;
    ListView listView;

    MessageSender sender;

    public boolean isLoading = false;

    /**
     * Defaults kept when the paging cursor has no row; loadPagingState overwrites them from the
     * first row.
     */
    long firstServerKastId = 0;
    int hasPreviousKasts = 1;
    boolean loadPreviousKast = true;

    boolean isLoadingMore = false;
    boolean isRefreshing = false;

    View headerView;
    View footerLayout;

    long channelId = 0;
    long channelServerId = 0;

    Handler handler = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so channelId already holds the argument value and rootView
        // exists for loadKasts.
        MessageSender mrSender = new MessageSender(AppContext.instance);
        mrSender.markChannelRead(channelId);

        loadKasts(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one openKast uses. Any listed int extra equal to 1, or
        // isKastDeleted true, counts as a change; absent extras default to unchanged.
        if (requestCode == 1) {
            boolean isVisited = data.getIntExtra("isRead", 0) == 1 || data.getIntExtra("isPollParticipated", 0) == 1
                    || data.getIntExtra("isActed", 0) == 1 || data.getIntExtra("isMediaDownloaded", 0) == 1
                    || data.getIntExtra("actionBM", 0) == 1 || data.getIntExtra("isVisitedChat", 0) == 1
                    || data.getBooleanExtra("isKastDeleted", false);

            if (isVisited) {
                //Reload the kasts
                MessageLoader loader = new MessageLoader(getActivity());
                ArrayList<Message2> messages = loader.loadMessages(channelId, searchQuery);

                // The cast must match the adapter type loadKasts created, which holds while the
                // view type for channelServerId stays the same.
                if (sender.getInboxViewType(channelServerId) == 0) {
                    ((KastAdapter) adapter).setItems(messages);
                } else {
                    ((InboxAdapter) adapter).setItems(messages);
                }

                // Makes the ListView rebind its rows to the items just set.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sender = new MessageSender(getActivity());
        // One receiver instance serves both actions. The field initialiser has already run at
        // construction, so messageReceiver is non-null here.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("NewMsg"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("DELETE_REQUEST"));

        String fontPath = "fontawesome-webfont.ttf";
        // Loaded from the APK assets each time the fragment is created and kept in the public
        // fontTypeface field.
        fontTypeface = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
    }

    BroadcastReceiver messageReceiver = new KastActionReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keys are case-sensitive ("channelID", "channelserverID"). A missing long yields 0 and a
        // missing name yields null.
        channelId = getArguments().getLong("channelID");
        channelName = getArguments().getString("channelName");
        channelServerId = getArguments().getLong("channelserverID");

        rootView = inflater.inflate(R.layout.fragment_kast_inbox, container, false);
        rootView.findViewById(R.id.fki_mainmenuframe).setVisibility(View.GONE);

        // These two chat actions are added on every view creation, on top of the two registered in
        // onCreate.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("KAST.CHAT.NEWMSG"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("KAST.CHAT.MSG_STAT"));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister removes every filter registered for this receiver instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is HomeActivity; any other host throws ClassCastException here.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.currentScreen = "MergeKast";
        homeActivity.updateTitle(getString(R.string.config_appname));//update the app title
    }

    /**
     * Copies paging state from the first row of the sender's cursor. With no rows, the earlier
     * field values stay, and the cursor is closed either way.
     */
    public void loadPagingState(long channelId) {
        Cursor cursor = sender.getPreviousKastInfo(channelId);
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            firstServerKastId = cursor.getLong(cursor.getColumnIndex("FirstServerKastID"));
            hasPreviousKasts = cursor.getInt(cursor.getColumnIndex("HasPreviousKasts"));
            loadPreviousKast = cursor.getInt(cursor.getColumnIndex("LoadPreviousKast")) == 1;
        }
        cursor.close();

        // Zero means neither the cursor nor an earlier call supplied an id, so the channel's first
        // stored server kast id is used.
        if (firstServerKastId == 0) {
            //fall back to the first server kast id of this channel
            firstServerKastId = sender.getFirstKastServerId(channelId);
        }
    }

    /**
     * Rebuilds the adapter from messages loaded for refId and the current searchQuery, then
     * attaches it and reloads paging state. Needs rootView, so it may only run after onCreateView.
     */
    public void loadKasts(long refId) {
        isLoading = false;
        MessageLoader loader = new MessageLoader(getActivity());
        ArrayList<Message2> messages = loader.loadMessages(refId, searchQuery);

        // View type 0 selects KastAdapter and any other value selects InboxAdapter. isFiltered
        // sets the selection flag either way.
        if (sender.getInboxViewType(channelServerId) == 0) {
            adapter = new KastAdapter(getActivity(), messages, channelId, searchQuery, true, false);
            ((KastAdapter) adapter).selectMode = isFiltered;
        } else {
            adapter = new InboxAdapter(getActivity(), messages, channelId, searchQuery, true, false);
            ((InboxAdapter) adapter).selectionMode = isFiltered;
        }

        ListView currentListView = (ListView) rootView.findViewById(R.id.fki_kastinobxlist);
        // The footer is added only when the ListView instance changes, so repeated calls do not
        // stack footers. It is added before setAdapter below, as older Android releases require.
        if (listView != currentListView) {
            listView = currentListView;

            LayoutInflater inflater = getActivity().getLayoutInflater();
            headerView = inflater.inflate(R.layout.kastinboxlistviewfooter, null);
            listView.addFooterView(headerView, null, true);
            listView.setFooterDividersEnabled(false);
        }

        footerLayout = rootView.findViewById(R.id.kib_footer_layout);
        // Runs on every rebuild, so the paging fields follow channelId each time.
        loadPagingState(channelId);

        listView.setAdapter(adapter);

        // Points the adapter's callback field back at this fragment and gives it the ListView,
        // matching the type chosen above.
        if (sender.getInboxViewType(channelServerId) == 0) {
            ((KastAdapter) adapter).groupNavigator = this;
            ((KastAdapter) adapter).setListView(listView);
        } else {
            ((InboxAdapter) adapter).kastOpener = this;
            ((InboxAdapter) adapter).setListView(listView);
        }

        //Set the empty view
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        // The item click listener keeps the refId this list was loaded with.
        listView.setOnItemClickListener(new ItemClickListener3(this, refId));

        // Both footer views start hidden after every rebuild.
        footerLayout.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
    }

    /**
     * Cancels animations on the action button, sub menu and background, hides the latter two, and
     * marks the menu closed.
     */
    public void hideFabMenu() {
        rootView.findViewById(R.id.fki_bottomactionbtn).clearAnimation();
        rootView.findViewById(R.id.fki_submenu).setAnimation(null);
        rootView.findViewById(R.id.fki_submenu).setVisibility(View.GONE);

        rootView.findViewById(R.id.fki_fabbg).setAnimation(null);
        rootView.findViewById(R.id.fki_fabbg).setVisibility(View.GONE);
        isMenuOpen = false;
    }

    /**
     * Sends serverKastID under the kastID key, an int channel id of 0 and the current search text.
     * Request code 1 routes the result to the reload check in onActivityResult.
     */
    public void openKast(long serverKastID, long kastID) {
        Intent kastIntent = new Intent(getActivity(), KastActivity.class);
        kastIntent.putExtra("requestFrom", "Inbox");
        kastIntent.putExtra("kastID", serverKastID);
        kastIntent.putExtra("channelID", 0);
        kastIntent.putExtra(searchExtraKey, searchQuery);
        startActivityForResult(kastIntent, 1);
    }
}
