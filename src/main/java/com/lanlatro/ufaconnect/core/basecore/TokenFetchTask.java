/*
 * Requests the Firebase instance id asynchronously; TokenListener, given this task, receives the
 * result when it completes.
 */
package com.lanlatro.ufaconnect.core.basecore;

import com.google.firebase.iid.FirebaseInstanceId;

class TokenFetchTask implements Runnable {
    final ViewUtils owner;

    TokenFetchTask(ViewUtils owner) {
        this.owner = owner;
    }

    @Override


    public void run() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenListener(this));
    }
}
