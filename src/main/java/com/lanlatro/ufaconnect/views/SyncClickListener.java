/*
 * Click listener that hides its KastStatisticsPanel, whatever view was clicked.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class SyncClickListener implements View.OnClickListener {
    final KastStatisticsPanel owner;

    SyncClickListener(KastStatisticsPanel owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        this.owner.hide();
    }
}
