/*
 * Refreshes MessageSender's cache through the application instance; the DatabaseUpgrader it holds
 * is not read.
 */
package com.lanlatro.ufaconnect.core.basecore;

import com.lanlatro.ufaconnect.core.MessageSender;

class CacheRefreshTask implements Runnable {
    final DatabaseUpgrader outer;

    CacheRefreshTask(DatabaseUpgrader outer) {
        this.outer = outer;
    }

    @Override


    public void run() {
        new MessageSender(AppContext.instance).refreshCache();
    }
}
