/*
 * Receives the Firebase instance-id token on success and sends it to the server through
 * coreManager only when it differs from the token stored by MessageSender. The comparison uses a
 * MessageSender built on the activity's hostActivity, so repeated callbacks with an unchanged
 * token cause no upload.
 */
package com.lanlatro.ufaconnect.activities;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class TokenSuccessListener implements OnSuccessListener<InstanceIdResult> {

    final HomeActivity activity;

    TokenSuccessListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(InstanceIdResult instanceIdResult) {
        String newToken = instanceIdResult.getToken();
        MessageSender database = new MessageSender(activity.hostActivity);
        if (!newToken.equals(database.getFcmToken())) {
            AppContext.instance.coreManager.sendTokenToServer(newToken);
        }
    }
}
