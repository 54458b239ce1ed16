package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import app.ui.adapter.UnreadMessageAdapter;

import java.util.ArrayList;

/**
 * Lists the unread kasts of every channel, grouped by channel. The delete bar removes the checked
 * kasts. "requestFrom" is "Notification" when the screen was opened from the unread notification;
 * back then goes on to the home screen, as nothing lies below.
 */
public class UnreadActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public UnreadMessageAdapter adapter;
    /** Set to 1 once kasts were deleted here; returned to the caller as the result code. */
    public int readFlag = 0;

    String requestFrom;
    ListView listView;
    boolean deleteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unread);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        requestFrom = getIntent().getStringExtra("requestFrom");

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_ur_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_ur_toolbar_title));
        ((TextView) findViewById(R.id.a_ur_toolbar_title)).setText(R.string.unread_title);

        findViewById(R.id.a_ur_delete).setOnClickListener(new UnreadDeleteBarListener(this));
        ((CheckBox) findViewById(R.id.a_ur_deleteall)).setOnCheckedChangeListener(new UnreadCheckedListener(this));
        findViewById(R.id.a_ur_deletebtn).setOnClickListener(new UnreadClickListener(this));
        findViewById(R.id.a_ur_deletecancel).setOnClickListener(new UnreadRefreshClickListener(this));

        listView = (ListView) findViewById(R.id.a_ur_list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        adapter = new UnreadMessageAdapter(this, loadUnreadItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Reads one kast row of the kast list queries into a list item. Null strings become "".
     */
    static MessageItem readMessageItem(Cursor cursor) {
        MessageItem item = new MessageItem();
        item.id = cursor.getLong(cursor.getColumnIndex("_id"));
        item.title = nonNull(cursor.getString(cursor.getColumnIndex("Title")));
        item.summary = nonNull(cursor.getString(cursor.getColumnIndex("MsgSummary")));
        item.timestamp = nonNull(cursor.getString(cursor.getColumnIndex("ReceivedOn")));
        item.itemType = cursor.getInt(cursor.getColumnIndex("KastCategeory"));
        item.badgeState = cursor.getInt(cursor.getColumnIndex("IsPollClosed"));
        item.badgeVariant = cursor.getInt(cursor.getColumnIndex("IsParticipated"));
        item.flashing = cursor.getInt(cursor.getColumnIndex("HasNewUpdate"));
        item.readFlag = cursor.getInt(cursor.getColumnIndex("IsRead"));
        item.channelId = cursor.getLong(cursor.getColumnIndex("ChannelID"));
        item.channelName = nonNull(cursor.getString(cursor.getColumnIndex("ChannelName")));
        item.mediaType = cursor.getInt(cursor.getColumnIndex("URLPath"));
        item.mediaKind = cursor.getInt(cursor.getColumnIndex("URLType"));
        item.localPath = nonNull(cursor.getString(cursor.getColumnIndex("MediaPath")));
        item.imageUrl = nonNull(cursor.getString(cursor.getColumnIndex("URL")));
        item.chatType = cursor.getInt(cursor.getColumnIndex("KastChatType"));
        item.chatCount = cursor.getInt(cursor.getColumnIndex("ChatUnreadCount"));
        item.hasComments = cursor.getLong(cursor.getColumnIndex("LastChatThreadID"));
        return item;
    }

    static String nonNull(String value) {
        return value == null ? "" : value;
    }

    ArrayList<MessageItem> loadUnreadItems() {
        ArrayList<MessageItem> items = new ArrayList<MessageItem>();
        Cursor cursor = new MessageSender(this).getUnreadKasts("");
        if (cursor.moveToFirst()) {
            do {
                items.add(readMessageItem(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public void setAllSelected(boolean selected) {
        for (MessageItem item : adapter.messages) {
            item.selected = selected;
        }
    }

    public void deleteSelectedItems() {
        MessageSender database = new MessageSender(this);
        for (MessageItem item : adapter.messages) {
            if (item.selected) {
                database.deleteKast((int) item.id, item.channelId, true);
            }
        }
    }

    /** Reloads the list and the per-channel counts after kasts were deleted or read. */
    public void refreshAfterChange() {
        adapter.messages.clear();
        adapter.messages.addAll(loadUnreadItems());
        adapter.loadUnreadCounts();
        AppContext.instance.updateBadgeCount();
    }

    /** Opens the delete bar and shows the row checkboxes. */
    public void setDeleteBar(View view) {
        if (adapter.messages.isEmpty()) {
            return;
        }
        deleteMode = true;
        setAllSelected(false);
        ((CheckBox) findViewById(R.id.a_ur_deleteall)).setChecked(false);
        adapter.selectionMode = true;
        adapter.notifyDataSetChanged();
        findViewById(R.id.a_ur_deletebar).setVisibility(View.VISIBLE);
        findViewById(R.id.a_ur_toolbar).setVisibility(View.GONE);
    }

    public void exitDeleteMode() {
        deleteMode = false;
        adapter.selectionMode = false;
        adapter.notifyDataSetChanged();
        findViewById(R.id.a_ur_deletebar).setVisibility(View.GONE);
        findViewById(R.id.a_ur_toolbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (deleteMode) {
            return;
        }
        Intent intent = new Intent(this, KastActivity.class);
        intent.putExtra("kastID", id);
        intent.putExtra("channelID", 0);
        intent.putExtra("requestFrom", "Unread");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A kast opened from here is read now, so it leaves the list.
        if (requestCode == 2) {
            refreshAfterChange();
            adapter.notifyDataSetChanged();
            readFlag = 1;
        }
    }

    void close() {
        setResult(readFlag);
        if ("Notification".equals(requestFrom)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("FragmentToPlace", "SubscribedChannel");
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (deleteMode) {
            exitDeleteMode();
            return;
        }
        close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
