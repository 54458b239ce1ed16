/*
 * Shows a cabinet channel's folders as an expandable tree built from the local database, and
 * offers to fetch the cabinet from the server. onCreate maps the local channel id to the server
 * id. loadCabinet then walks the stored folders recursively into rootNode, and refreshList renders
 * that tree through TreeView. If the tree is empty or the database reports a sync, offerSync asks
 * the user. finishSelection sends the request and holds a progress dialog, and refreshCabinet
 * closes it and rebuilds the tree. Two local broadcast receivers for the cabinet actions are
 * registered in onCreate and removed in onDestroy.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.views.TreeView;

import app.feed.TreeNode;

/**
 * A cabinet channel (type 6) in the older layout: its whole folder tree, each folder opening in
 * place. A folder without sub-folders opens its kasts. A cabinet with nothing stored yet, or
 * with a newer one announced by the server, offers to sync. Extras: "title", "channelid" (local
 * id), "channelHandle".
 */
public class CabinetExpandableListView extends BaseActivity {

    /**
     * Server id of the channel. Folder rows of other channels are skipped by comparing against it.
     */
    public long serverChannelId;
    /** Set by the sync dialog's checkbox. */
    public boolean choiceChecked = false;
    /**
     * Progress dialog shown while a server request is pending. refreshCabinet, Back and onDestroy
     * dismiss it.
     */
    public ProgressDialog dialog;

    /**
     * Root with id 0 whose children are the top-level folders. Every loadCabinet builds it again
     * from scratch.
     */
    TreeNode rootNode;
    BroadcastReceiver cabinetReceiver = new CabinetViewReceiver(this);
    BroadcastReceiver syncReceiver = new CabinetRefreshReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabinet_expandable);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();
        // The intent carries the local channel id, and the database maps it to the server id used
        // in folder rows and requests. A missing extra reads as 0.
        serverChannelId = new MessageSender(this).getServerChannelId(intent.getLongExtra("channelid", 0));

        Toolbar toolbar = (Toolbar) findViewById(R.id.cabx_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.cabx_toolbar_title));
        ((TextView) findViewById(R.id.cabx_toolbar_title)).setText(intent.getStringExtra("title"));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        // Both receivers are unregistered in onDestroy.
        broadcasts.registerReceiver(cabinetReceiver, new IntentFilter("CHANNEL.DATA.CABINET"));
        broadcasts.registerReceiver(syncReceiver, new IntentFilter("CHANNEL.DATA.CABINET.SYNC"));

        // loadCabinet must run before refreshList and the check below, since both read rootNode.
        loadCabinet();
        refreshList();
        // Example: a channel never synced has no stored folders, so rootNode has no children and
        // the dialog opens even when isSyncAvailable is false.
        if (rootNode.getChildren().isEmpty() || new MessageSender(this).isSyncAvailable(serverChannelId)) {
            offerSync();
        }
    }

    /** Builds the folder tree of the channel from the stored folders. */
    public void loadCabinet() {
        // The root's node data is all blanks and zeros. It only anchors the top-level folders.
        rootNode = new TreeNode(0, new FileNodeAdapter.NodeData(0, "", 0, 0, 0, 0, "", 0L, 0L, 0, "", false, false, "", 0, "", 0));
        addFolders(rootNode, 0, new MessageSender(this));
    }

    /**
     * Depth-first: each kept folder is added to parent, and its own sub-folders are loaded under
     * it before the next sibling. Recursion goes as deep as the folders are nested.
     */
    void addFolders(TreeNode parent, long parentId, MessageSender database) {
        // Rows are fetched by parent id in the sort order stored for that parent. The cursor can
        // also hold rows of other channels and non-folder items.
        Cursor c = database.getItems(parentId, 0L, database.getSortBy(parentId));
        if (c.moveToFirst()) {
            do {
                // Only this channel's rows with ItemType 0 enter the tree. In a do-while, continue
                // jumps to the moveToNext test, so a skipped row still advances the cursor.
                if (c.getLong(c.getColumnIndex("ChannelServerID")) != serverChannelId || c.getInt(c.getColumnIndex("ItemType")) != 0) {
                    continue;
                }
                long folderId = c.getLong(c.getColumnIndex("serverId"));
                // Any HasChild above 0 makes the node expandable and starts recursion into it.
                int subFolders = c.getInt(c.getColumnIndex("HasChild"));
                // A folder without sub-folders (view mode 1) opens its kasts when tapped.
                FileNodeAdapter.NodeData data = new FileNodeAdapter.NodeData(R.string.arrow_right, c.getString(c.getColumnIndex("ItemName")),
                        0, folderId, subFolders, subFolders > 0 ? 0 : 1, "",
                        serverChannelId, 0L, 0, c.getString(c.getColumnIndex("LastUpdatedOn")), false,
                        c.getInt(c.getColumnIndex("HasFolderIcon")) == 1, c.getString(c.getColumnIndex("FolderIconUrlLocal")),
                        0, "", c.getInt(c.getColumnIndex("defaultState")));
                TreeNode node = new TreeNode(folderId, data);
                // The holder's expandable flag follows subFolders > 0, matching the view mode
                // chosen in the node data.
                node.setNodeHolder(new FileNodeAdapter(this, subFolders > 0, 0, 0));
                parent.addChild(node);
                if (subFolders > 0) {
                    addFolders(node, folderId, database);
                }
            } while (c.moveToNext());
        }
        // Closed after the recursive calls, each of which opens and closes its own cursor.
        c.close();
    }

    /** Shows the tree built last. */
    public void refreshList() {
        ViewGroup container = (ViewGroup) findViewById(R.id.cabx_container);
        // The old tree view is removed first, so a refresh replaces the tree instead of stacking a
        // second one.
        container.removeAllViews();
        container.addView(new TreeView(this, rootNode).createView(0));
        // Only top-level folders decide whether the empty text shows.
        findViewById(R.id.emptyText).setVisibility(rootNode.getChildren().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Dismisses any pending progress dialog, then rebuilds and redraws the tree from the database.
     */
    public void refreshCabinet() {
        if (dialog != null) {
            dialog.dismiss();
        }
        loadCabinet();
        refreshList();
    }

    void offerSync() {
        // Reset on every showing so an earlier tick does not carry over. The single checkbox
        // starts unticked to match.
        choiceChecked = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setTitle(R.string.cabinet_sync_msg);
        builder.setMultiChoiceItems(new String[]{getString(R.string.cabinet_sync_media)}, new boolean[]{false}, new CabinetChoiceListener(this));
        builder.setPositiveButton(R.string.yes, new CabinetDismissListener(this));
        builder.setNegativeButton(R.string.cancel, new CabinetDialogDismissListener(this));
        builder.create().show();
    }

    /** Asks the server for the cabinet, with a request id of its own, and waits for the folders. */
    public void finishSelection() {
        // Without a network nothing is sent and no dialog opens.
        if (!AppContext.instance.coreManager.ensureNetwork()) {
            return;
        }
        new MessageSender(this).requestCabinetAccess(serverChannelId, System.currentTimeMillis());
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading_text));
        // Not cancelable by the usual means. The key listener set next handles key presses while
        // it shows.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new CabinetBackKeyListener2(this));
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a pending progress dialog and stays on the screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        // Result code 26 goes back to the caller on every normal exit.
        setResult(26);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.unregisterReceiver(cabinetReceiver);
        broadcasts.unregisterReceiver(syncReceiver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
