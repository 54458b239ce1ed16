/*
 * Handles the confirm button of a dialog shown by the channel view; a click makes the activity
 * load its media items.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ChannelViewConfirmListener implements DialogInterface.OnClickListener {

    final ChannelViewActivity activity;
    ChannelViewConfirmListener(ChannelViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        activity.loadMediaItems();
    }
}
