/*
 * Pages through a store channel's posts from the server and keeps what has arrived in two parallel
 * lists: kasts (the JSON rows) and titles (what the adapter shows), so one list position indexes
 * both. loadHistory sends one request at a time for pageNo, and showPage appends the reply and
 * advances pageNo. The scroll listener asks for more when the last row shows and fewer posts are
 * loaded than totalCount. search resets the paging state and increments requestGen, so replies to
 * requests made before it are dropped. openKast hands the loaded rows and the next page number to
 * the post screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.kast.core.net.callback.ImageUploadCallback;
import app.kast.core.net.request.ServerRequest;

/**
 * The store (knowledge) channel: its posts, a page at a time from "WebstoreGetWebstoreHistory",
 * searchable by text. A post opens in WS_KastActivity; new posts are written in
 * BlogComposeActivity. Opened with "title", "channelid" (server id) and "channelHandle".
 * WS_KastActivity also makes one of these, only to hold the paging values limit, searchText and
 * totalCount.
 */
public class WebStoreActivity extends BaseActivity {

    /** Posts per page. */
    public int limit = 20;
    /**
     * Sent as "searchtext" with every request. search() replaces it, and "" asks for all posts.
     */
    public String searchText = "";
    /** Number of posts the server has for the current search; -1 stops paging. */
    public int totalCount = 0;

    /**
     * Server id of the channel, used both in the request and in the local subscription lookup.
     */
    long channelId;
    long blogChannelId;
    String channelName = "";
    String channelHandle = "";
    /**
     * True only when the local database holds a full (non-preview) subscription. approvalStatus
     * below is derived from it, as 1 or 0.
     */
    boolean isSubscribed;
    int approvalStatus;

    /**
     * Next page to ask for, counted from 0. Only a reply with status 1 advances it.
     */
    int pageNo = 0;
    /**
     * True while a request is out. It keeps the frequent scroll callbacks from starting duplicate
     * requests.
     */
    boolean loading = false;
    /**
     * Generation of the current list. Each request remembers the value it was sent under, and its
     * reply is used only while that value still matches.
     */
    int requestGen = 0;
    /**
     * Same order and length as titles, so a list position finds its JSON row here.
     */
    JSONArray kasts = new JSONArray();
    /**
     * Final because the adapter keeps this list; it is cleared and refilled, never replaced.
     */
    final ArrayList<String> titles = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_store);

        Intent intent = getIntent();
        channelName = intent.getStringExtra("title");
        channelId = intent.getLongExtra("channelid", 0);
        channelHandle = intent.getStringExtra("channelHandle");
        blogChannelId = channelId;
        isSubscribed = new MessageSender(AppContext.instance).isChannelSubscribed(channelId);
        approvalStatus = isSubscribed ? 1 : 0;

        Toolbar toolbar = (Toolbar) findViewById(R.id.ws_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        TextView title = (TextView) findViewById(R.id.ws_toolbar_title);
        title.setText(channelName);
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(title);

        findViewById(R.id.ws_channel_info).setOnClickListener(new WebStoreChannelViewListener(this));
        findViewById(R.id.ws_compose).setOnClickListener(new WebStoreBlogComposeLaunchListener(this));
        findViewById(R.id.ws_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(((EditText) findViewById(R.id.ws_search)).getText().toString().trim());
            }
        });

        ListView list = (ListView) findViewById(R.id.ws_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This works because showPage appends to kasts and titles together, so both share
                // one index.
                JSONObject kast = kasts.optJSONObject(position);
                openKast(kast.optLong("kastid"), kast.optLong("channelid"));
            }
        });
        // The next page is asked for when the list is scrolled to its end.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // With 20 of 45 posts loaded and the last row visible, the next page is requested.
                // At 45 of 45, or once totalCount is -1, nothing is sent. Before the first reply
                // totalCount is 0, so scrolling alone starts nothing.
                if (total > 0 && first + visible >= total && kasts.length() < totalCount) {
                    loadHistory();
                }
            }
        });

        // The first page is requested as soon as the screen is built.
        loadHistory();
    }

    /** Starts the list again for the new search text. */
    void search(String text) {
        searchText = text;
        pageNo = 0;
        totalCount = 0;
        // A new array rather than clearing the old one: rows of the old search can no longer reach
        // the list.
        kasts = new JSONArray();
        titles.clear();
        adapter.notifyDataSetChanged();
        // Raising the generation makes any reply still in flight for the old search fall through.
        // loading is cleared so that the new request is not blocked by that older one.
        requestGen++;
        loading = false;
        loadHistory();
    }

    /** Asks for the next page; one request at a time, none once paging has stopped. */
    void loadHistory() {
        // totalCount is -1 only after a reply without status 1, and only search() resets it.
        if (loading || totalCount < 0) {
            return;
        }
        loading = true;
        // Captured in a final local, so the callbacks compare against the generation this request
        // was sent under.
        final int gen = requestGen;
        findViewById(R.id.ws_progress).setVisibility(View.VISIBLE);
        try {
            JSONObject mobParam = new JSONObject();
            mobParam.put("channelid", channelId);
            mobParam.put("limit", limit);
            mobParam.put("pageno", pageNo);
            mobParam.put("searchtext", searchText);
            JSONObject request = new JSONObject();
            request.put("_mob_command", "WebstoreGetWebstoreHistory");
            request.put("MobParam", mobParam);
            new ServerRequest(this, false, request.toString(), null, new ImageUploadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String command, long done, long total) {
                }

                @Override
                public void onResponse(String command, JSONObject response, String arg) {
                    // A stale reply is ignored entirely, including its loading flag, because
                    // search() already reset that flag.
                    if (gen == requestGen) {
                        showPage(response);
                    }
                }

                @Override
                public void onError(String command, int code, String message, String arg) {
                    // Errors of a stale request are ignored too, so they cannot clear the flag of
                    // a newer request.
                    if (gen != requestGen) {
                        return;
                    }
                    loading = false;
                    findViewById(R.id.ws_progress).setVisibility(View.GONE);
                    AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
                }
            }).execute();
        } catch (JSONException e) {
            // The request was never sent, so the flag is released and a later scroll can try
            // again.
            loading = false;
        }
    }

    /** A status of 1 appends the page; any other stops paging and shows the server's text. */
    void showPage(JSONObject response) {
        loading = false;
        findViewById(R.id.ws_progress).setVisibility(View.GONE);
        if (response.optInt("status_value") != 1) {
            // -1 stops all further paging for this search, including requests started by
            // scrolling.
            totalCount = -1;
            AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
            return;
        }
        if (pageNo == 0) {
            // The total is taken only from the first page. Later pages keep it, even if the
            // server's count changes meanwhile.
            totalCount = response.optInt("total", 0);
        }
        // Advanced even when the reply has no data array, so the next request asks for the
        // following page.
        pageNo++;
        JSONArray page = response.optJSONArray("data");
        if (page != null) {
            for (int i = 0; i < page.length(); i++) {
                JSONObject kast = page.optJSONObject(i);
                kasts.put(kast);
                titles.add(kast.optString("title"));
            }
        }
        adapter.notifyDataSetChanged();
        TextView empty = (TextView) findViewById(R.id.ws_empty);
        // The empty message shows only while nothing at all has been loaded.
        empty.setVisibility(kasts.length() == 0 ? View.VISIBLE : View.GONE);
        empty.setText("No posts");
    }

    /** Opens a post of this list; the posts loaded so far go along for paging. */
    public void openKast(long kastId, long kastChannelId) {
        Intent intent = new Intent(this, WS_KastActivity.class);
        intent.putExtra("channelname", channelName);
        intent.putExtra("kastID", kastId);
        intent.putExtra("channelID", kastChannelId);
        intent.putExtra("channelhandle", channelHandle);
        // The next page number and all loaded rows go along, so the post screen can page on from
        // where this list stopped.
        intent.putExtra("pageno", pageNo);
        intent.putExtra("jsonarray", kasts.toString());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new post was sent: the list is loaded again from the first page.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            search(searchText);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
