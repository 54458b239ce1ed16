/*
 * Shows the user's bookmarked kasts and lets them unbookmark several at once. onCreate reads the
 * bookmarks from the database through MessageSender into a MessageListAdapter. That adapter's
 * items list is the state shared by setAllSelected, deleteSelected and onActivityResult.
 * setDeleteBar turns on a selection mode (toolbar hidden, delete bar shown, rows checkable), and
 * exitDeleteMode or Back turns it off. deleteMode records which of the two is on, so Back knows
 * whether to leave the screen. The listener classes attached in onCreate hold this activity and
 * reach these public members.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.feed.MessageItem;
import app.ui.adapter.MessageListAdapter;

import java.util.ArrayList;

/**
 * Lists the bookmarked kasts. The delete bar removes the bookmark from the checked kasts.
 */
public class BookmarkActivity extends BaseActivity {

    /**
     * Public so the listener classes can reach its items. onActivityResult refills the items in
     * place, so the ListView keeps the same adapter and list.
     */
    public MessageListAdapter bookmarkAdapter;

    ListView listView;
    /**
     * True while the delete bar is shown. onBackPressed reads it to close the bar instead of
     * finishing.
     */
    boolean deleteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        // FLAG_SECURE blocks screenshots of this window when the setting is 1.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_bm_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Cleared because the toolbar has its own title view, filled just below.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_bm_toolbar_title));
        ((TextView) findViewById(R.id.a_bm_toolbar_title)).setText(R.string.bookmark_title);

        findViewById(R.id.a_bm_delete).setOnClickListener(new BookmarkDeleteListener(this));
        ((CheckBox) findViewById(R.id.a_bm_deleteall)).setOnCheckedChangeListener(new BookmarkCheckedListener(this));
        findViewById(R.id.a_bm_deletebtn).setOnClickListener(new BookmarkSaveListener(this));
        findViewById(R.id.a_bm_deletecancel).setOnClickListener(new BookmarkRefreshListener(this));

        listView = (ListView) findViewById(R.id.a_bm_list);
        // The empty view replaces the list whenever the adapter has no rows.
        listView.setEmptyView(findViewById(android.R.id.empty));
        bookmarkAdapter = new MessageListAdapter(this, loadBookmarks());
        listView.setAdapter(bookmarkAdapter);
        listView.setOnItemClickListener(new BookmarkItemClickListener(this));
    }

    /**
     * Turns every bookmarked kast row into a MessageItem, in cursor order; an empty cursor gives
     * an empty list. Rows are parsed by UnreadActivity's reader.
     */
    public ArrayList<MessageItem> loadBookmarks() {
        ArrayList<MessageItem> items = new ArrayList<MessageItem>();
        Cursor cursor = new MessageSender(this).getBookmarkedKasts();
        if (cursor.moveToFirst()) {
            do {
                items.add(UnreadActivity.readMessageItem(cursor));
            } while (cursor.moveToNext());
        }
        // Closed once every row has been read.
        cursor.close();
        return items;
    }

    /**
     * Sets every row's checked flag. The checkboxes redraw only when the adapter is notified
     * afterwards.
     */
    public void setAllSelected(boolean selected) {
        for (MessageItem item : bookmarkAdapter.items) {
            item.selected = selected;
        }
    }

    /** Takes the bookmark off every checked kast. */
    public void deleteSelected() {
        MessageSender database = new MessageSender(this);
        for (MessageItem item : bookmarkAdapter.items) {
            if (item.selected) {
                // A bookmark value of 0 takes the bookmark off, stamped with coreManager's current
                // UTC time. The adapter's items are left unchanged here.
                database.setBookmark(item.id, 0, AppContext.instance.coreManager.getCurrentUtcTime());
            }
        }
    }

    /** Opens the delete bar and shows the row checkboxes. */
    public void setDeleteBar(View view) {
        // With no bookmarks there is nothing to select, so the bar never opens.
        if (bookmarkAdapter.items.isEmpty()) {
            return;
        }
        deleteMode = true;
        // Every row and the select-all box start unchecked, so choices from an earlier selection
        // do not carry over.
        setAllSelected(false);
        ((CheckBox) findViewById(R.id.a_bm_deleteall)).setChecked(false);
        // selectionMode turns on the row checkboxes, and notifyDataSetChanged redraws the visible
        // rows with them.
        bookmarkAdapter.selectionMode = true;
        bookmarkAdapter.notifyDataSetChanged();
        findViewById(R.id.a_bm_deletebar).setVisibility(View.VISIBLE);
        findViewById(R.id.a_bm_toolbar).setVisibility(View.GONE);
    }

    /**
     * Undoes setDeleteBar. The rows' selected flags stay as they are until the next setDeleteBar
     * clears them.
     */
    public void exitDeleteMode() {
        deleteMode = false;
        bookmarkAdapter.selectionMode = false;
        bookmarkAdapter.notifyDataSetChanged();
        findViewById(R.id.a_bm_deletebar).setVisibility(View.GONE);
        findViewById(R.id.a_bm_toolbar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 comes back from a kast opened from the list, where its bookmark may have been taken off.
        if (requestCode == 2) {
            // Cleared and refilled in place so the adapter keeps the same list object.
            bookmarkAdapter.items.clear();
            bookmarkAdapter.items.addAll(loadBookmarks());
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // In delete mode Back only closes the bar, and a second Back leaves the screen.
        if (deleteMode) {
            exitDeleteMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes at once and skips onBackPressed, so it leaves even while delete
        // mode is on.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
