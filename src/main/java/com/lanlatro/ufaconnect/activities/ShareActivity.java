/*
 * Keeps the incoming share intent in the static sharedIntent and lists where it can go: channels
 * the user authors, then every chat thread returned for type 0. ShareItemClickListener handles the
 * choice; leaving through the up arrow or back clears sharedIntent, so no stale share is picked up
 * later.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.feed.ChannelItem;
import app.ui.adapter.ShareListAdapter;

import java.util.ArrayList;

/**
 * Picks where a shared text or file goes: a channel the user may post kasts in, or one of the
 * user's chats. The incoming ACTION_SEND intent is kept in sharedIntent for the screen that is
 * opened next, which takes it and clears it.
 */
public class ShareActivity extends BaseActivity {

    /** The share intent waiting for its target screen, null when none is pending. */
    public static Intent sharedIntent = null;

    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // With screenshots disabled in AppSettings, FLAG_SECURE keeps the window out of
        // screenshots and screen recordings.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Every creation overwrites sharedIntent, so a newer share replaces one that is still
        // pending.
        sharedIntent = getIntent();

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_share_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_share_toolbar_title));
        ((TextView) findViewById(R.id.a_share_toolbar_title)).setText(R.string.share_title);

        listView = (ListView) findViewById(R.id.a_share_list);
        // The android.R.id.empty view shows when no channel or chat qualifies.
        listView.setEmptyView(findViewById(android.R.id.empty));
        // Targets are read from the database once, when the screen is created.
        listView.setAdapter(new ShareListAdapter(this, loadTargets()));
        listView.setOnItemClickListener(new ShareItemClickListener(this));
    }

    /**
     * Channels where the user is an author (AuthorType 1) take a new kast; chat threads are
     * offered by their type: 1 and 2 kast chats, 3 and 4 channel chats, others one-to-one.
     */
    ArrayList<ChannelItem> loadTargets() {
        ArrayList<ChannelItem> items = new ArrayList<ChannelItem>();
        MessageSender database = new MessageSender(this);

        Cursor channels = database.searchChannels("");
        if (channels.moveToFirst()) {
            do {
                // Inside a do-while, continue jumps to the moveToNext condition, so skipped
                // channels still advance the cursor.
                if (channels.getInt(channels.getColumnIndex("AuthorType")) != 1) {
                    continue;
                }
                // Channel entries set no thread id or kast id.
                ChannelItem item = new ChannelItem(ChannelItem.ItemType.Kast);
                item.channelId = channels.getLong(channels.getColumnIndex("_id"));
                item.serverChannelId = channels.getLong(channels.getColumnIndex("ChannelServerID"));
                // UnreadActivity.nonNull is applied to every text column before it reaches the
                // item.
                item.title = UnreadActivity.nonNull(channels.getString(channels.getColumnIndex("ChannelName")));
                item.subtitle = UnreadActivity.nonNull(channels.getString(channels.getColumnIndex("ChannelHandle")));
                item.imageUrl = UnreadActivity.nonNull(channels.getString(channels.getColumnIndex("ChannelLogo")));
                item.channelCategory = UnreadActivity.nonNull(channels.getString(channels.getColumnIndex("ChannelCategory")));
                item.channelType = channels.getInt(channels.getColumnIndex("ChannelType"));
                item.authorType = channels.getInt(channels.getColumnIndex("AuthorType"));
                item.subscriberAuthType = channels.getInt(channels.getColumnIndex("SubscriberAuthorType"));
                items.add(item);
            } while (channels.moveToNext());
        }
        channels.close();

        Cursor threads = database.getChatThreadsOfType(0);
        if (threads.moveToFirst()) {
            do {
                // ThreadType picks both the item type and which columns become title and subtitle:
                // kast chats show Title over ChannelName, channel chats ChannelName over
                // ChannelHandle, and one-to-one chats the creator's name over the creator's
                // number.
                int threadType = threads.getInt(threads.getColumnIndex("ThreadType"));
                ChannelItem item;
                if (threadType == 1 || threadType == 2) {
                    item = new ChannelItem(ChannelItem.ItemType.KastChat);
                    item.title = UnreadActivity.nonNull(threads.getString(threads.getColumnIndex("Title")));
                    item.subtitle = UnreadActivity.nonNull(threads.getString(threads.getColumnIndex("ChannelName")));
                } else if (threadType == 3 || threadType == 4) {
                    item = new ChannelItem(ChannelItem.ItemType.ChannelChat);
                    item.title = UnreadActivity.nonNull(threads.getString(threads.getColumnIndex("ChannelName")));
                    item.subtitle = UnreadActivity.nonNull(threads.getString(threads.getColumnIndex("ChannelHandle")));
                } else {
                    item = new ChannelItem(ChannelItem.ItemType.OnetoOneChat);
                    item.title = UnreadActivity.nonNull(threads.getString(threads.getColumnIndex("ThreadCreatorName")));
                    item.subtitle = UnreadActivity.nonNull(threads.getString(threads.getColumnIndex("ThreadCreatorNo")));
                }
                // Thread id, type, kast id, channel id and photo are copied for every thread type.
                item.threadId = threads.getLong(threads.getColumnIndex("_id"));
                item.threadType = threadType;
                item.kastId = threads.getLong(threads.getColumnIndex("KastID"));
                item.channelId = threads.getLong(threads.getColumnIndex("ChannelID"));
                item.imageUrl = UnreadActivity.nonNull(threads.getString(threads.getColumnIndex("ThreadPhotoURL")));
                items.add(item);
            } while (threads.moveToNext());
        }
        threads.close();
        // Channels come first in cursor order, then chat threads, also in cursor order.
        return items;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Cancelling through the up arrow drops the pending share before finishing.
            sharedIntent = null;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back also drops the pending share, so a later screen does not pick it up.
        sharedIntent = null;
        super.onBackPressed();
    }
}
