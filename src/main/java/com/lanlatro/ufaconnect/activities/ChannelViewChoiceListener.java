/*
 * Multi-choice dialog listener that copies each toggle's checked state into the channel view
 * activity's deleteMediaConfirmed flag, whichever item was toggled.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ChannelViewChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final ChannelViewActivity activity;

    ChannelViewChoiceListener(ChannelViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.deleteMediaConfirmed = isChecked;
    }
}
