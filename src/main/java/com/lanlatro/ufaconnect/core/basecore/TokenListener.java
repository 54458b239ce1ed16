/*
 * Completion listener for the Firebase instance-ID lookup; it passes the token string through the
 * task's owner to sendTokenToServer.
 */
package com.lanlatro.ufaconnect.core.basecore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Receives the push token fetched by TokenFetchTask and hands it to the session, which sends it to
 * the server when it is new.
 */
class TokenListener implements OnCompleteListener<InstanceIdResult> {
    final TokenFetchTask task;

    TokenListener(TokenFetchTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> result) {
        // A failed lookup or an empty result sends nothing, and nothing here tries again.
        if (result.isSuccessful() && result.getResult() != null) {
            task.owner.sendTokenToServer(result.getResult().getToken());
        }
    }
}
