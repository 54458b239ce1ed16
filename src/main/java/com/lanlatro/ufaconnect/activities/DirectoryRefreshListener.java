/*
 * Click handler that forwards to refreshDirectory, which holds all of the reload logic.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class DirectoryRefreshListener implements View.OnClickListener {
    final DirectoryActivity activity;

    DirectoryRefreshListener(final DirectoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshDirectory();
    }
}
