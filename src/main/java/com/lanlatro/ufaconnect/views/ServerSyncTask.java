/*
 * Runs on a background thread after a successful verification, building a MessageSender on the
 * screen's activity and calling syncWithServer.
 */
package com.lanlatro.ufaconnect.views;

class ServerSyncTask implements Runnable {
    final SimpleVerifyResponseCallback verifyCallback;
    ServerSyncTask(SimpleVerifyResponseCallback parent) {
        verifyCallback=parent;
    }
    @Override
    public void run() {
        (new com.lanlatro.ufaconnect.core.MessageSender(verifyCallback.screen.activity)).syncWithServer();
    }
};
