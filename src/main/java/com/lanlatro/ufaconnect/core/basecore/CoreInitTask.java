/*
 * Background job that opens the chat connection and syncs it, run on a new thread by
 * AppContextHolder.reconnectAsync.
 */
package com.lanlatro.ufaconnect.core.basecore;

import com.lanlatro.ufaconnect.core.ChatConnection;

class CoreInitTask implements Runnable {
    final AppContextHolder service;

    CoreInitTask(AppContextHolder holder) {
        this.service = holder;
    }

    @Override
    public void run() {
        try {
            // Connects when no monitor exists yet, that is before onStartCommand, or when the user
            // is logged in; any exception is swallowed, so the worker thread simply ends.
            if (service.connectionMonitor == null || service.connectionMonitor.isLoggedIn()) {
                service.coreInstance = ChatConnection.getInstance(service.getApplicationContext());
                service.coreInstance.connectAndSync();
            }
        } catch (Exception ex) {}
    }
}
