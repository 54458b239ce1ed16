package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.feed.SubscriberItem;
import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;
import app.ui.adapter.SubscriberListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the subscribers of a channel ("serverChannelID"), or of one kast ("serverKastID", 0 for
 * the whole channel), a page at a time from the server. "showlocation" lets rows open the
 * subscriber's location. The search box narrows the list on the server.
 */
public class SubscriberListActivity extends BaseActivity implements ImageUploadCallback {

    static final int PAGE_SIZE = 50;

    /** True while a page is being fetched. */
    public boolean loading = false;

    /** Counts the searches; a response to an earlier search is dropped when it arrives. */
    int searchNo = 0;

    long serverChannelId;
    long serverKastId;
    boolean showLocation;
    int pageNo = 0;
    boolean lastPage = false;
    String searchText = "";
    ArrayList<SubscriberItem> subscribers = new ArrayList<SubscriberItem>();
    SubscriberListAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_list);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();
        serverChannelId = intent.getLongExtra("serverChannelID", 0);
        serverKastId = intent.getLongExtra("serverKastID", 0);
        showLocation = intent.getBooleanExtra("showlocation", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_subl_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        ((EditText) findViewById(R.id.a_subl_search)).setOnEditorActionListener(new SubscriberSearchActionListener(this));
        findViewById(R.id.a_subl_searchbtn).setOnClickListener(new SubscriberClickListener(this));

        listView = (ListView) findViewById(R.id.a_subl_list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        adapter = new SubscriberListAdapter(this, subscribers, showLocation, serverChannelId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SubscriberItemClickListener(this));
        listView.setOnScrollListener(new SubscriberScrollListener(this));

        loadNextPage();
    }

    /** Starts the search over from the first page with the text of the search box. */
    public void onSearch(View view) {
        searchText = ((EditText) findViewById(R.id.a_subl_search)).getText().toString().trim();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        subscribers.clear();
        adapter.notifyDataSetChanged();
        pageNo = 0;
        lastPage = false;
        searchNo++;
        loading = false;
        loadNextPage();
    }

    public void loadNextPage() {
        if (lastPage || loading || !AppContext.instance.coreManager.isNetworkConnected()) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("deviceid", AppContext.instance.coreManager.deviceId);
            param.put("channelid", serverChannelId);
            param.put("kastid", serverKastId);
            param.put("searchtext", searchText);
            param.put("pageno", pageNo + 1);
            param.put("pagesize", PAGE_SIZE);
            JSONObject request = new JSONObject();
            request.put("_mob_command", "ChannelGetChannelSubscribers");
            request.put("MobParam", param);
            loading = true;
            findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
            new ServerRequest(this, false, request.toString(), null, this).execute(String.valueOf(searchNo));
        } catch (JSONException ex) {
            loading = false;
        }
    }

    @Override
    public void onResponse(String code, JSONObject response, String account) {
        if (!String.valueOf(searchNo).equals(account)) {
            return;
        }
        loading = false;
        findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        JSONArray rows = response.optJSONArray("subscribers");
        if (rows == null || rows.length() < PAGE_SIZE) {
            lastPage = true;
        }
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                subscribers.add(new SubscriberItem(row.optString("userid"), row.optString("name"),
                        row.optString("countrycode"), row.optString("mobileno"), row.optString("avatarurl"),
                        row.optInt("color"), row.optInt("isadmin"), row.optString("membersince"),
                        row.optInt("online")));
            }
        }
        pageNo++;
        adapter = new SubscriberListAdapter(this, subscribers, showLocation, serverChannelId);
        int first = listView.getFirstVisiblePosition();
        listView.setAdapter(adapter);
        listView.setSelection(first);
    }

    @Override
    public void onError(String code, int errorCode, String errorMessage, String userId) {
        if (!String.valueOf(searchNo).equals(userId)) {
            return;
        }
        loading = false;
        findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        AppContext.instance.coreManager.showToast(errorMessage, Toast.LENGTH_SHORT);
    }

    @Override
    public void onProgress(String code, long done, long total) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
