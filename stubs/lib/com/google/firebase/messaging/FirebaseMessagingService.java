// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase is not served for the
// support-library era): a plain Service whose push callbacks do nothing until a subclass overrides them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }
}
