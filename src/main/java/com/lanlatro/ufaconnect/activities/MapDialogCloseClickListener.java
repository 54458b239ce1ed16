/*
 * Close-button handler for the map dialog activity; a click finishes the activity directly.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class MapDialogCloseClickListener implements View.OnClickListener {
    final MapDialogActivity activity;

    MapDialogCloseClickListener(MapDialogActivity mapDialogActivity) {
        this.activity = mapDialogActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
