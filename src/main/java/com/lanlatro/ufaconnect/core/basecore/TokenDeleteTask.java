/*
 * Deletes the Firebase instance id; the call blocks, so it must run off the main thread, and any
 * exception is ignored.
 */
package com.lanlatro.ufaconnect.core.basecore;

import com.google.firebase.iid.FirebaseInstanceId;

class TokenDeleteTask implements Runnable {
    final ViewUtils owner;

    TokenDeleteTask(ViewUtils owner) {
        this.owner = owner;
    }

    @Override


    public void run() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception ex) {
        }
    }
}
