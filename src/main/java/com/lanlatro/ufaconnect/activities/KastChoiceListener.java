/*
 * Stores a multi-choice dialog item's checked state in the chat activity's includeMedia flag, for
 * any item index.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class KastChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final KastChatActivity owner;
    KastChoiceListener(KastChatActivity o){
        owner=o;
    }

    @Override
    public void onClick(DialogInterface dlg, int i, boolean b) {
        owner.includeMedia =b;
    }
}
