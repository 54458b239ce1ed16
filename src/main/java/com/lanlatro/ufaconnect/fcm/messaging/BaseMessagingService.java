/*
 * Handles Firebase Cloud Messaging callbacks. It makes sure the app core is running before a push
 * is processed, and it forwards refreshed registration tokens to the server. The overrides that
 * add work do it before calling the superclass method, and the others only delegate.
 */
package com.lanlatro.ufaconnect.fcm.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppContextHolder;

public abstract class BaseMessagingService extends FirebaseMessagingService
{
    protected final String tag = "FCM";
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Make sure the app state exists when the process was started by a push
        if(AppContextHolder.instance == null)
        {
            AppContext.instance.coreManager.startLimeKastService();
        }

        // initCore runs on every received message, whether or not the service had to be started.
        AppContext.instance.initCore();

        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String s)
    {
        // The new token reaches the server before the superclass sees it.
        AppContext.instance.coreManager.sendTokenToServer(s);
        super.onNewToken(s);
    }
}
