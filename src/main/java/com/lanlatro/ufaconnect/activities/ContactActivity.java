package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.views.SideSelector;

import app.feed.Post;
import app.ui.adapter.ArticleListAdapter;

import java.util.ArrayList;

/**
 * The people of the user's people directories (directory channels, type 7, of directory type 1)
 * in one alphabetical list with a letter strip. The entries are read off the main thread.
 */
public class ContactActivity extends BaseActivity {

    public ArticleListAdapter adapter;
    public SideSelector sideSelector;
    public ListView listView;
    public String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.contact_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        ((EditText) findViewById(R.id.contact_search)).setOnEditorActionListener(new ContactEditorActionListener(this));
        sideSelector = (SideSelector) findViewById(R.id.contact_sideselector);
        listView = (ListView) findViewById(R.id.contact_list);
        listView.setEmptyView(findViewById(R.id.emptyText));
        adapter = new ArticleListAdapter(this, new ArrayList<Post>(), 1);
        adapter.setDisplayKeys(new String[0]);
        adapter.setSearchKeys(new String[0]);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ContactItemClickListener(this));

        findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        findViewById(R.id.emptyText).setVisibility(View.GONE);
        new Thread(new ContactRefreshRunnable(this)).start();
    }

    /** Reads the entries of every people directory and hands them to the list on the main thread. */
    public void reloadKasts() {
        ArrayList<Post> contacts = new ArrayList<Post>();
        Cursor channels = new MessageSender(this).searchChannels(7, "");
        DirectoryData data = new DirectoryData(this);
        if (channels.moveToFirst()) {
            do {
                if (DirectoryData.number(channels, "ChannelDirectoryType") != 1) {
                    continue;
                }
                data.refresh(channels.getLong(channels.getColumnIndex("_id")));
                contacts.addAll(data.posts);
            } while (channels.moveToNext());
        }
        channels.close();
        runOnUiThread(new ContactListUpdater(this, contacts));
    }

    public void performSearch(View view) {
        searchText = ((EditText) findViewById(R.id.contact_search)).getText().toString().trim();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        adapter.filterByQuery(searchText);
        sideSelector.setListView(listView);
    }

    public void openKast(long postId) {
        Intent intent = new Intent(this, KastActivity.class);
        intent.putExtra("kastID", postId);
        intent.putExtra("channelID", 0);
        intent.putExtra("requestFrom", "CONTACT");
        startActivity(intent);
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
