/*
 * An empty query goes to listChannels and text goes to performSearch; both start from the current
 * selectedMemberId and feed their rows back into onChannelsLoaded. That method shows the rows by
 * replacing asc_container with a SpecialChannelFragment. The server path delivers five lists,
 * which the five-argument overload joins into one before the same display step. channelSearcher
 * holds only the last ChannelSearcher; it is cancelled before a new listing or search and on
 * destroy, while the loaders used for method 2 and for text searches are not held.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.ChannelListLoader;
import com.lanlatro.ufaconnect.utils.ChannelSearchLoader;
import com.lanlatro.ufaconnect.utils.ChannelSearcher;

import app.feed.Layout;
import app.feed.Member;
import app.kast.ui.SpecialChannelFragment;
import app.listener.ChannelListListener;
import app.listeners.ChannelSearchCallback;
import app.ui.adapter.DrawerCategoryAdapter;
import app.ui.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Finds channels to subscribe to. With an empty search box the channels are listed (from the
 * local table when the search method is 2, else from the server); text in the box searches by
 * name. The drawer narrows both to one channel category ("selectedMemberId", 0 for all).
 * "searchText" preloads the box and searches at once; "isFromIntro" marks the last start screen.
 */
public class SearchActivity extends BaseActivity implements ChannelListListener, ChannelSearchCallback {

    public SearchActivity activityContext = this;
    /**
     * Read when the activity object is constructed, so AppContext.instance must be set up before
     * this screen is created.
     */
    public DataStore config = AppContext.instance.coreManager;
    public ChannelSearcher channelSearcher = null;
    /**
     * 0 stands for all categories, as in the drawer's first row; it is read when each listing or
     * search starts, so a change affects only the next one.
     */
    public int selectedMemberId = 0;

    boolean fromIntro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // FLAG_SECURE keeps the window out of screenshots when AppSettings.screenshotDisabled is
        // 1, on API 11 and later.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        fromIntro = getIntent().getBooleanExtra("isFromIntro", false);
        if (fromIntro) {
            // The last step of the first run is reached: the next start routes past it to home.
            new ContextHelper(this).storeScreenCode("H");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.asc_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            // The Up arrow appears only outside the intro flow; onOptionsItemSelected turns it
            // into a back press.
            getSupportActionBar().setDisplayShowHomeEnabled(!fromIntro);
            getSupportActionBar().setDisplayHomeAsUpEnabled(!fromIntro);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        EditText searchText = (EditText) findViewById(R.id.asc_searchText);
        searchText.setOnEditorActionListener(new SearchEditorListener(this));
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        findViewById(R.id.asc_searchbtn).setOnClickListener(new SearchClickListener(this));

        ListView drawerList = (ListView) findViewById(R.id.asc_drawerlist);
        // Categories are read once here from the local channel table, so the drawer changes only
        // when the screen is created again.
        drawerList.setAdapter(new DrawerCategoryAdapter(this, loadCategories()));
        drawerList.setOnItemClickListener(new SearchItemClickListener(this,
                (IconTextView) findViewById(R.id.asc_catlabel), (ImageView) findViewById(R.id.asc_catimage)));
        findViewById(R.id.asc_drawerbtn).setOnClickListener(new SearchDrawerToggleListener(this, drawerList));

        String preset = getIntent().getStringExtra("searchText");
        // A non-empty preset is searched at once; if it is only spaces, performSearch lists
        // channels instead.
        if (preset != null && !preset.isEmpty()) {
            searchText.setText(preset);
            performSearch(preset);
        } else {
            listChannels();
        }
    }

    /**
     * The drawer rows: "all" first (id 0), then each category of the known channels once. A
     * category icon that is a web address is shown as an image (role 1), any other as a font icon
     * in the theme colour.
     */
    ArrayList<Member> loadCategories() {
        ArrayList<Member> categories = new ArrayList<Member>();
        categories.add(new Member(0, getString(R.string.all), "", AppSettings.appThemeColor, 0));
        HashSet<Integer> seen = new HashSet<Integer>();
        Cursor cursor = new MessageSender(this).searchChannels("");
        if (cursor.moveToFirst()) {
            do {
                int categoryId = cursor.getInt(cursor.getColumnIndex("ChannelCategoryServerID"));
                String name = cursor.getString(cursor.getColumnIndex("ChannelCategory"));
                // Rows without a category id or name are skipped, and seen.add is false for an id
                // already taken, so each category appears once, at its first channel; ids 3, 0, 3,
                // 5 give the rows all, 3, 5.
                if (categoryId == 0 || name == null || name.isEmpty() || !seen.add(categoryId)) {
                    continue;
                }
                String icon = UnreadActivity.nonNull(cursor.getString(cursor.getColumnIndex("ChannelCategoryIcon")));
                // An https address also starts with http, so it gets role 1 too.
                int role = icon.startsWith("http") ? 1 : 0;
                categories.add(new Member(categoryId, name, icon, AppSettings.appThemeColor, role));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;
    }

    /** Lists the channels of the chosen category with no search text. */
    void listChannels() {
        View progress = findViewById(R.id.asc_progressspecial);
        // Search method 2 lists from the local table; any other value asks the server, after
        // cancelling the previous ChannelSearcher so the earlier request is stopped before the new
        // one starts.
        if (config.channelSearchMethod == 2) {
            new ChannelListLoader().startLoading(0, progress, this, this, selectedMemberId);
        } else {
            if (channelSearcher != null) {
                channelSearcher.cancelSearch();
            }
            channelSearcher = new ChannelSearcher();
            channelSearcher.startSearch(0, 0, progress, this, selectedMemberId);
        }
    }

    public void performSearch(String text) {
        EditText searchText = (EditText) findViewById(R.id.asc_searchText);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        // Text that trims to nothing, such as three spaces, lists channels instead of searching.
        if (text.trim().isEmpty()) {
            listChannels();
            return;
        }
        // Stops a server listing that is still running before the text search starts.
        if (channelSearcher != null) {
            channelSearcher.cancelSearch();
        }
        // Results of the text search come back through SearchTextCallback, not directly through
        // this activity's callbacks.
        new ChannelSearchLoader().start(0, findViewById(R.id.asc_progressspecial), text, selectedMemberId,
                new SearchTextCallback(this), null);
    }

    /** Shows the rows in the results page. */
    @Override
    public void onChannelsLoaded(ArrayList<Layout> rows) {
        new TabPagerAdapter(getSupportFragmentManager(), this, rows);
        SpecialChannelFragment fragment = new SpecialChannelFragment();
        Bundle args = new Bundle();
        args.putInt("position", 5);
        args.putString("requestFrom", "Search");
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each call replaces the fragment in asc_container, so the latest result set is the one on
        // screen.
        transaction.replace(R.id.asc_container, fragment);
        // commitAllowingStateLoss lets the replace run even when results arrive after the activity
        // saved its state; the change is then lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /** A server listing: every list it brings is shown, one after the other. */
    @Override
    public void onChannelsLoaded(ArrayList<Layout> popular, ArrayList<Layout> nearby, ArrayList<Layout> invited,
                                 ArrayList<Layout> recent, ArrayList<Layout> featured) {
        // With search method 3 the network receiver, when set, is unregistered once a server
        // listing arrives.
        if (config.channelSearchMethod == 3 && AppContext.networkReceiver != null) {
            AppContext.networkReceiver.unregister();
        }
        // Rows are joined in the order popular, nearby, invited, recent, featured; every list must
        // be non-null, since addAll throws on null.
        ArrayList<Layout> rows = new ArrayList<Layout>();
        rows.addAll(popular);
        rows.addAll(nearby);
        rows.addAll(invited);
        rows.addAll(recent);
        rows.addAll(featured);
        onChannelsLoaded(rows);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a server listing still running when the screen goes away.
        if (channelSearcher != null) {
            channelSearcher.cancelSearch();
        }
    }
}
