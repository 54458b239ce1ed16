/*
 * Loads the directory with the activity's current sort key and order, broadcasts LOAD_COMPLETE,
 * then shows the side selector and binds it to the list view.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DirectoryLoadRunnable implements Runnable {
    final DirectoryActivity activity;

    DirectoryLoadRunnable(DirectoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loader.load(activity.sortKey, activity.sortOrder, false);
        AppContext.instance.sendBroadcast(new Intent("LOAD_COMPLETE").putExtra("SETSORTABLE", true));

        // The selector is shown and attached to the list only after load has returned.
        activity.sideSelector.setVisibility(View.VISIBLE);
        activity.sideSelector.setListView(activity.listView);
    }
}
