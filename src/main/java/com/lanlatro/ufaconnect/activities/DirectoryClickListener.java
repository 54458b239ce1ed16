/*
 * Passes each click on to DirectoryActivity.toggleCategories and keeps no state besides the
 * activity reference.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class DirectoryClickListener implements View.OnClickListener {

    final DirectoryActivity activity;

    DirectoryClickListener(DirectoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleCategories();
    }
}
