/*
 * Dialog click listener whose click does nothing; it stores the setting-list click listener that
 * created it but never reads it.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DialogNoopListener implements DialogInterface.OnClickListener {

    final SettingListItemClickListener owner;


    DialogNoopListener(SettingListItemClickListener cl) {
        this.owner = cl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
