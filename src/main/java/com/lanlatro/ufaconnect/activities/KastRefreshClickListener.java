/*
 * Click listener that calls openChannelView on the kast activity for every click, ignoring which
 * view was clicked.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastRefreshClickListener implements View.OnClickListener {

    final KastActivity activity;

    KastRefreshClickListener(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openChannelView();
    }
}
