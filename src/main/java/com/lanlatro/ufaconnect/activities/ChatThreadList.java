/*
 * Shows the chat threads of one kast or one channel as a list. onCreate reads kastid, title and
 * channelid from the intent, looks up the matching thread ids, styles the toolbar and builds the
 * list. loadThreadList copies each cursor row into a ChatThread and binds the list to a
 * ChatThreadAdapter; it runs on creation and again when a child started with request code 26
 * returns. Two local broadcast receivers holding this activity listen for "KAST.CHAT.NEWMSG" and
 * "KAST.CHAT.MSG_STAT". They are registered in onCreate and removed in onDestroy. Leaving the
 * screen always returns result code 26.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import app.ui.adapter.ChatThreadAdapter;
import app.feed.ChatThread;

import java.util.ArrayList;
import java.util.List;

public class ChatThreadList extends BaseActivity {

    /**
     * A nonzero kastId selects the kast threads; otherwise channelId is used. The two thread ids
     * stay 0 unless their source id is nonzero.
     */
    long kastId, channelId, kastThreadId, channelThreadId;
    String title;
    public Typeface iconTypeface;
    public ListView threadListView;
    /**
     * Initialized at construction to this instance; the MessageSender calls in loadThreadIds use
     * it.
     */
    Activity activity = this;

    /**
     * Built when the activity object is constructed, but only receive broadcasts between their
     * registration in onCreate and their removal in onDestroy.
     */
    private BroadcastReceiver newMessageReceiver = new ChatThreadListRefreshReceiver(ChatThreadList.this);

    private BroadcastReceiver messageStatusReceiver = new ChatThreadListReloadReceiver(ChatThreadList.this);

    /**
     * Sends result 26 with an empty intent whether the user used back or the home arrow.
     */
    public void closeWithResult(){

        Intent intent = new Intent();

        setResult(26, intent);

        finish();
    }

    public void loadThreadIds(){

        if(kastId != 0)
            kastThreadId = new MessageSender(activity).getKastThreadId(kastId);

        if(channelId != 0)
            channelThreadId = new MessageSender(activity).getChannelThreadId(channelId);

    }

    /**
     * kastId takes priority, so a channel list is loaded only when kastId is 0. MessageContent,
     * CreatedDate, MsgFromName and MsgFromNo are turned from null into ""; the other columns pass
     * through as the cursor returns them. A new adapter and click listener are set on each call,
     * so a repeat call rebuilds the list from the database.
     */
    public void loadThreadList(){

        ArrayList<ChatThread> threadList = new ArrayList<ChatThread>();

        Cursor chatThreadListCursor;


        if(kastId != 0){

            chatThreadListCursor = new MessageSender(this).getKastThreadsCursor(kastId);

        }
        else{

            chatThreadListCursor = new MessageSender(this).getChannelThreadsCursor(channelId);

        }

        // The count check keeps the do/while from reading a row when the cursor is empty;
        // moveToFirst is needed because a fresh cursor sits before the first row.
        if (chatThreadListCursor.getCount() >= 1) {

            chatThreadListCursor.moveToFirst();

            do {


                ChatThread chatThreadItem = new ChatThread(
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("_id")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("ThreadID")),
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("UnReadCount")),
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("ThreadType")),
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("MessageContentType")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("CreatedDate")) == null ? "" : chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("CreatedDate")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("MessageContent")) == null ? "" :  chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("MessageContent")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("MsgFromName")) == null ? "" :  chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("MsgFromName")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("MsgFromNo")) == null ? "" :  chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("MsgFromNo")),
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("FromUserType")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("ThreadPhotoURL")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("ThreadCreatorName")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("ThreadCreatorNo")),
                        chatThreadListCursor.getLong(chatThreadListCursor.getColumnIndex("KastID")),
                        chatThreadListCursor.getLong(chatThreadListCursor.getColumnIndex("ChannelID")),
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("URLPath")),
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("URLType")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("MediaPath")),
                         chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("URL")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("Title")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("ChannelName")),
                        chatThreadListCursor.getString(chatThreadListCursor.getColumnIndex("ThreadCreatorDID")),
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("MessageDelveryStatus")),
                        chatThreadListCursor.getInt(chatThreadListCursor.getColumnIndex("IsMyMsg"))
                );

                threadList.add(chatThreadItem);



            } while (chatThreadListCursor.moveToNext() && !chatThreadListCursor.isAfterLast());
        }

        // The cursor is closed once all rows are copied into threadList; the adapter works only
        // from that list.
        chatThreadListCursor.close();

        threadListView = (ListView) findViewById(R.id.a_ct_list);
        // With no rows, the list shows the layout's android.R.id.empty view instead.
        threadListView.setEmptyView(findViewById(android.R.id.empty));


        ChatThreadAdapter chatThreadAdapter = new ChatThreadAdapter(this, threadList);
        threadListView.setAdapter(chatThreadAdapter);
       threadListView.setOnItemClickListener(new ThreadItemClickListener(ChatThreadList.this));


    }

    public void setupTitleClick(){

        TextView textView = (TextView)findViewById(R.id.a_ct_toolbar_title);
        textView.setOnClickListener(new ChatThreadListClickListener(this));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // Only returns for request code 26 trigger a reload; other results are ignored here.
        if(requestCode == 26){

            loadThreadList();

        }


    }

    @Override
    public void onBackPressed(){

        closeWithResult();

    }

    /**
     * Thread ids are looked up right after the extras are read and before the first list load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_thread_list);

        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        Intent intent = getIntent();

        kastId = intent.getLongExtra("kastid", 0);
        title = intent.getStringExtra("title");
        channelId = intent.getLongExtra("channelid", 0);

        loadThreadIds();

        if(AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Set up the action bar.
        final Toolbar toolbar = (Toolbar)findViewById(R.id.a_ct_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(0);
        getSupportActionBar().setTitle("");

        ViewUtils.applyToolbarBackground(toolbar);

        ((TextView) findViewById(R.id.a_ct_toolbar_title)).setText((title));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewUtils.applyToolbarNavigationTint(toolbar);


        if(getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")){

            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }

        loadThreadList();

        // Registered after the first load, so these receivers only act on broadcasts sent after
        // the list has been built.
        IntentFilter filter = new IntentFilter("KAST.CHAT.NEWMSG");
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver, filter);

        IntentFilter filter1 = new IntentFilter("KAST.CHAT.MSG_STAT");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageStatusReceiver, filter1);

        setupTitleClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_thread_list, menu);
        return true;
    }

    /**
     * Unregisters the same two receiver objects registered in onCreate.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageStatusReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The home arrow closes with result 26; the method then continues to the later checks and
        // super.
        if(item.getItemId() == android.R.id.home){
            closeWithResult();
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
