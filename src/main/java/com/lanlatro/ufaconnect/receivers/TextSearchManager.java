/*
 * Keeps the callback, result view, progress dialog and current search text for a text search, and
 * registers one receiver for the text-search result broadcast. As in the special search, a static
 * flag limits registration to a single receiver, while register still updates this object's fields
 * each time. searchText must be set before any result arrives, because the receiver compares
 * against it.
 */
package com.lanlatro.ufaconnect.receivers;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import app.listeners.ChannelListCallback;

import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class TextSearchManager {
    public static boolean registered = false;
    public ChannelListCallback callback;
    public View resultView;
    public ProgressDialog progressDialog;
    /**
     * Must be non-null whenever a result arrives, since the receiver calls equals on it.
     */
    public String searchText;
    DataStore core = AppContext.instance.coreManager;

    private BroadcastReceiver resultReceiver = new TextSearchResultReceiver(this);

    public void register(ChannelListCallback callback, View resultView, ProgressDialog progress) {
        this.callback = callback;
        this.resultView = resultView;
        this.progressDialog = progress;
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter("lk.textsearchresult");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AppContext.instance.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                AppContext.instance.registerReceiver(resultReceiver,intentFilter);
            }
            registered = true;
            AppContext.alarmReceiver = this;
        }
    }

    public void unregister() {
        if (registered) {
            AppContext.instance.unregisterReceiver(resultReceiver);
            registered = false;
            AppContext.alarmReceiver = null;
        }
    }

}
