/*
 * Browses a cabinet channel one folder at a time from the local database. It has a folder view and
 * a filed-kast view, a text filter, and opening of downloaded files. loadFolder is the central
 * path: it reads cursors into found, filters them by searchQuery into items and hands them to the
 * CabinetAdapter. openFolder pushes the current folder onto parentFolders and Back pops it, so the
 * stack holds the route down from the top level (id 0). When a sync is needed, onDialogConfirmed
 * sends the request and shows a progress dialog until refreshList dismisses it and reloads. The
 * listener and receiver classes created in onCreate hold this activity to reach its public
 * members.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.download.DownloadItem;
import app.download.DownloadManager;
import app.feed.CabinetItem;
import app.ui.adapter.CabinetAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A cabinet channel (type 6): its folders one level at a time. In the cabinet view a folder shows
 * its sub-folders and files; in the kast view it shows the kasts filed in it. Back goes up one
 * folder. A cabinet with nothing stored yet, or with a newer one announced by the server, offers
 * to sync; "CHANNEL.DATA.CABINET" brings the folders. Extras: "title", "channelid" (local id), "channelHandle".
 */
public class CabinetListActivity extends BaseActivity {

    /** Key of the folder id in the filter that opens the cabinet's kasts in KastActivity. */
    public static final String KEY_CABINET_ID = "cabinetid";

    /** Server id of the channel; cabinet broadcasts are matched against it. */
    public long channelId;
    /**
     * Folder shown now; 0 is the top level of the cabinet.
     */
    public long folderId = 0;
    /** Folder whose data is awaited from the server. */
    public long pendingChannel = 0;
    /**
     * True for the folder view and false for the kast view; loadFolder branches on it.
     */
    public boolean cabinetViewOn = true;
    /**
     * Trimmed filter text; an empty query shows every item.
     */
    public String searchQuery = "";
    public String title = "";
    public ProgressDialog progressDialog;

    /**
     * Local channel id from the intent, used for the filed-kast queries. channelId is used for
     * folder rows and requests.
     */
    long localChannelId;
    /**
     * Stack of the folders left by openFolder, innermost last; Back pops it.
     */
    ArrayList<Long> parentFolders = new ArrayList<Long>();
    /**
     * The same list object for the whole lifetime, handed to the adapter; loadFolder clears and
     * refills it.
     */
    ArrayList<CabinetItem> items = new ArrayList<CabinetItem>();
    CabinetAdapter adapter;
    BroadcastReceiver channelReceiver = new CabinetListChannelReceiver(this);
    BroadcastReceiver syncReceiver = new CabinetListReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabinet_list);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();
        // A missing title becomes empty, so the toolbar and dialog never get null.
        title = intent.getStringExtra("title") == null ? "" : intent.getStringExtra("title");
        localChannelId = intent.getLongExtra("channelid", 0);
        channelId = new MessageSender(this).getServerChannelId(localChannelId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.cab_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);
        ViewUtils.styleTextAsHeading(findViewById(R.id.a_h_toolbar_title));
        ((TextView) findViewById(R.id.a_h_toolbar_title)).setText(title);

        ((Button) findViewById(R.id.item_view)).setText(R.string.item_view_cab);
        findViewById(R.id.item_view).setOnClickListener(new CabinetViewToggleListener(this));
        findViewById(R.id.cab_home).setOnClickListener(new CabinetViewClickListener(this));
        findViewById(R.id.cab_payment).setOnClickListener(new CabinetPaymentClickListener(this));
        // The payment button shows only when the setting is 1.
        findViewById(R.id.cab_payment).setVisibility(AppSettings.paymentEnabled == 1 ? View.VISIBLE : View.GONE);
        ((EditText) findViewById(R.id.cab_search_txt)).setOnEditorActionListener(new CabinetSearchEditorListener(this));

        ListView list = (ListView) findViewById(R.id.cab_list);
        list.setEmptyView(findViewById(R.id.emptyText));
        adapter = new CabinetAdapter(this, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new CabinetListItemClickListener(this));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.registerReceiver(channelReceiver, new IntentFilter("CHANNEL.DATA.CABINET"));
        broadcasts.registerReceiver(syncReceiver, new IntentFilter("CHANNEL.DATA.CABINET.SYNC"));
        // The sync receiver is also registered for the download manager's success broadcast.
        broadcasts.registerReceiver(syncReceiver, new IntentFilter("DownloadManager.Action.Success"));

        // Starts at the top level. The items must be loaded before the emptiness check just below.
        loadFolder(0);
        if (items.isEmpty() || new MessageSender(this).isSyncAvailable(channelId)) {
            offerSync();
        }
    }

    /** Shows the folder: its sub-folders and files, or in the kast view the kasts filed in it. */
    public void loadFolder(long folderId) {
        // Stored first so refreshList, search and Back reload the same folder.
        this.folderId = folderId;
        ArrayList<CabinetItem> found = new ArrayList<CabinetItem>();
        MessageSender database = new MessageSender(this);
        if (cabinetViewOn) {
            // Folder view: the rows whose parent is folderId, in that folder's stored sort order.
            Cursor c = database.getItems(folderId, 0L, database.getSortBy(folderId));
            if (c.moveToFirst()) {
                do {
                    if (c.getLong(c.getColumnIndex("ChannelServerID")) != channelId) {
                        // In a do-while, continue jumps to the moveToNext test, so rows of other
                        // channels are skipped and the loop still advances.
                        continue;
                    }
                    // a folder holds its sub-folders and the documents (kasts) filed in it
                    Cursor files = database.getCabinetKasts(localChannelId, c.getString(c.getColumnIndex("serverId")));
                    // A folder's count is HasChild plus its filed kasts: 2 sub-folders and 3 kasts
                    // give 5. The per-row cursor is closed right after.
                    found.add(new CabinetItem(c.getLong(c.getColumnIndex("serverId")), c.getInt(c.getColumnIndex("ItemType")),
                            c.getString(c.getColumnIndexOrThrow("ItemName")), c.getLong(c.getColumnIndexOrThrow("ParentId")),
                            folderId, c.getString(c.getColumnIndexOrThrow("LastUpdatedOn")), this,
                            c.getInt(c.getColumnIndexOrThrow("HasChild")) + files.getCount(), c.getInt(c.getColumnIndexOrThrow("IsRestricted")),
                            c.getString(c.getColumnIndexOrThrow("FolderIconUrl")), c.getInt(c.getColumnIndexOrThrow("HasFolderIcon")) == 1,
                            c.getString(c.getColumnIndexOrThrow("FolderIconUrlLocal")), c.getInt(c.getColumnIndexOrThrow("defaultState"))));
                    files.close();
                } while (c.moveToNext());
            }
            c.close();
        } else {
            // Kast view: the kasts filed under this folder become items of type 1 with this folder
            // as their parent.
            Cursor c = database.getCabinetKasts(localChannelId, String.valueOf(folderId));
            if (c.moveToFirst()) {
                do {
                    found.add(new CabinetItem(c.getLong(c.getColumnIndex("KastServerID")), 1, c.getString(c.getColumnIndex("Title")),
                            folderId, folderId, c.getString(c.getColumnIndex("ReceivedOn")), this, 0, 0, "", false, "", 1));
                } while (c.moveToNext());
            }
            c.close();
        }
        // The filter runs after the whole folder is read, case-insensitively in the device locale.
        // The query "rep" keeps "Annual Report" and drops "Budget". Items with a null name are
        // dropped while a query is set.
        items.clear();
        String lowerQuery = searchQuery.toLowerCase(Locale.getDefault());
        for (CabinetItem item : found) {
            if (lowerQuery.isEmpty() || (item.name != null && item.name.toLowerCase(Locale.getDefault()).contains(lowerQuery))) {
                items.add(item);
            }
        }
        adapter.updateItems(items, searchQuery);
        // Hides the loading spinner after a load. The empty text shows only when nothing passes
        // the filter.
        findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        findViewById(R.id.emptyText).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Remembers the current folder before moving, so Back returns to it.
     */
    public void openFolder(long id) {
        parentFolders.add(folderId);
        loadFolder(id);
    }

    /** Opens a downloaded file of the cabinet in an app that shows its type. */
    public void openFile(String path, String name) {
        // A null path counts as not downloaded.
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            AppContext.instance.coreManager.showToast(getString(R.string.file_not_downloaded), Toast.LENGTH_SHORT);
            // A download starts for every listed item whose filePath equals the path. Items
            // without a message are skipped.
            for (CabinetItem item : items) {
                if (item.message != null && item.filePath.equals(path)) {
                    // The kast's media download (as MediaItemView's download button starts it):
                    // the file lands in LK/<channel>/ and the list reloads when it is done.
                    DownloadItem download = new DownloadItem();
                    download.url = item.message.title;
                    download.id = item.message.messageId;
                    download.folder = "" + item.message.threadId;
                    download.type = 2;
                    download.status = 0;
                    download.computeFilePath();
                    DownloadManager.start(download, true, AppSettings.awsConfigured);
                }
            }
            // Returns without opening anything after the toast.
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        // Another app needs a content Uri from the FileProvider, since newer Android versions
        // refuse to share file: Uris. The read grant lets the chosen app open it.
        Uri uri = FileProvider.getUriForFile(this, "com.lanlatro.ufaconnect.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A chooser titled with the file name. If no app can handle the type, a toast is shown
            // instead.
            startActivity(Intent.createChooser(intent, name));
        } catch (ActivityNotFoundException ex) {
            AppContext.instance.coreManager.showToast(getString(R.string.no_app_to_open), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Dismisses a pending progress dialog and reloads the current folder from the database.
     */
    public void refreshList() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        loadFolder(folderId);
    }

    /** The data of the awaited folder has come. */
    public void showChannel(long folder) {
        // Sets the current folder without reloading. The next refreshList or loadFolder shows it.
        folderId = folder;
    }

    /** Opens or closes the search bar; clear empties the search and reloads. */
    public void toggleSearch(boolean clear) {
        View searchView = findViewById(R.id.search_view);
        // An open bar closes, and with clear the query and text are emptied and the folder reloads
        // unfiltered. A closed bar opens and takes focus.
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            if (clear) {
                searchQuery = "";
                ((EditText) findViewById(R.id.cab_search_txt)).setText("");
                loadFolder(folderId);
            }
        } else {
            searchView.setVisibility(View.VISIBLE);
            findViewById(R.id.cab_search_txt).requestFocus();
        }
    }

    /** The toolbar's search icon opens the search bar, or closes and clears it. */
    public void onSearchIcon(View view) {
        // Both this and hideSearchView pass true, so closing the bar always drops the filter.
        toggleSearch(true);
    }

    public void hideSearchView() {
        toggleSearch(true);
    }

    public void hideTabIndicator() {
        findViewById(R.id.cab_tabindicator).setVisibility(View.GONE);
    }

    public void onSearch(View view) {
        // Trimmed, so "  memo " filters by "memo" and a query of only spaces shows everything.
        searchQuery = ((EditText) findViewById(R.id.cab_search_txt)).getText().toString().trim();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        loadFolder(folderId);
    }

    /** Nothing of the cabinet is stored yet, or the server has a newer one: asks whether to fetch it. */
    void offerSync() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setTitle(title);
        builder.setMessage(R.string.cabinet_sync_msg);
        builder.setPositiveButton(R.string.yes, new CabinetDialogClickListener(this));
        builder.setNegativeButton(R.string.cancel, new CabinetListDismissListener(this));
        builder.create().show();
    }

    /** Asks the server for the cabinet and waits for its folders. */
    public void onDialogConfirmed() {
        if (!AppContext.instance.coreManager.ensureNetwork()) {
            return;
        }
        // Remembers the folder the request was made from.
        pendingChannel = folderId;
        // The request is made with the server channel id and the current time in milliseconds.
        new MessageSender(this).requestCabinetAccess(channelId, System.currentTimeMillis());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_text));
        // Not cancelable by the usual means. The key listener set next handles key presses while
        // it shows.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new CabinetBackKeyListener(this));
        progressDialog.show();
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
        // Back unwinds in order: progress dialog, then search bar, then one folder level, and only
        // then leaves the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return;
        }
        if (findViewById(R.id.search_view).getVisibility() == View.VISIBLE) {
            toggleSearch(true);
            return;
        }
        if (!parentFolders.isEmpty()) {
            long parent = parentFolders.remove(parentFolders.size() - 1);
            // Back at the top level, the channel title and the tab indicator return;
            // hideTabIndicator may have hidden the indicator.
            if (parent == 0) {
                ((TextView) findViewById(R.id.a_h_toolbar_title)).setText(title);
                findViewById(R.id.cab_tabindicator).setVisibility(View.VISIBLE);
            }
            loadFolder(parent);
            return;
        }
        // Result code 26 goes back to the caller when leaving from the top level.
        setResult(26);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.unregisterReceiver(channelReceiver);
        broadcasts.unregisterReceiver(syncReceiver);
        // A dialog still showing is dismissed so it does not outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
