/*
 * Runs ten seconds after an activity resumes. If the messaging service is not running it is
 * started. If the service is running, a missing or disconnected XMPP connection triggers an
 * onXmppConnectionLost broadcast, but only while the network reports connected; without network
 * nothing is sent.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.Intent;

import org.jivesoftware.smack.AbstractXMPPConnection;

class ConnectionCheckTask implements Runnable {
    final AppContext app;

    ConnectionCheckTask(AppContext app) {
        this.app = app;
    }

    @Override


    public void run() {
        AbstractXMPPConnection connection;
        if (!AppContextHolder.serviceRunning) {
            AppContext.instance.coreManager.startLimeKastService();
        } else {
            connection = XmppMessageService.connection;
            if (connection == null) {
                boolean connected = AppContext.instance.coreManager.isNetworkConnected();
                if (connected) {
                    Intent intent = new Intent();
                    intent.setAction("onXmppConnectionLost");
                    intent.putExtra("From", "ErrorOnConnection");
                    // isLocal false sends it as a system-wide broadcast instead of through
                    // LocalBroadcastManager; the same applies to the disconnected branch below.
                    AppContext.instance.broadcast(intent, false);
                }
            } else if (connection != null) {
                if (!connection.isConnected()) {
                    boolean connected = AppContext.instance.coreManager.isNetworkConnected();
                    if (connected) {
                        Intent intent = new Intent();
                        intent.setAction("onXmppConnectionLost");
                        intent.putExtra("From", "ErrorOnConnection");
                        AppContext.instance.broadcast(intent, false);
                    }
                }
            }
        }
    }
}
