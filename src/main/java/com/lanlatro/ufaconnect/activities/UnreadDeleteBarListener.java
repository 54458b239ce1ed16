/*
 * Hands each click, with the clicked view, to UnreadActivity.setDeleteBar and keeps no state
 * besides the activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class UnreadDeleteBarListener implements View.OnClickListener {

    final UnreadActivity activity;

    UnreadDeleteBarListener(UnreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setDeleteBar(v);
    }
}
