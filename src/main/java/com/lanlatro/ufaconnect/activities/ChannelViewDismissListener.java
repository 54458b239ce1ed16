/*
 * Handles a dialog button for the channel view by only closing the dialog it belongs to, whatever
 * button index was pressed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ChannelViewDismissListener implements DialogInterface.OnClickListener {

    final ChannelViewActivity activity;
    ChannelViewDismissListener(ChannelViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
