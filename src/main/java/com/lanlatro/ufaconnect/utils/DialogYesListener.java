/*
 * Handles the Yes button of the existing-number warning by moving the helper to its SMS-sent
 * state.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.DialogInterface;

class DialogYesListener  implements DialogInterface.OnClickListener {
    final MobileVerifyCallback owner;
    DialogYesListener(MobileVerifyCallback lk) {
        owner =  lk;
    }

    @Override
    public void onClick(DialogInterface dialog,int which){
        owner.owner.showSmsSentState();
    }
}
