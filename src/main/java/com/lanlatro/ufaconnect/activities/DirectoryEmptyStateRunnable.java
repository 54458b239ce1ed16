/*
 * Runnable that switches the directory screen into its empty state by hiding the progress and
 * network-error views and showing the empty text. It touches views, so it must run on the UI
 * thread.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class DirectoryEmptyStateRunnable implements Runnable {

    final DirectoryNewActivity activity;

    DirectoryEmptyStateRunnable(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        this.activity.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.networkError).setVisibility(View.GONE);
    }
}
