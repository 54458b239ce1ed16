/*
 * A Runnable that calls subscribeMandatoryChannels on the AppDatabase given at construction.
 */
package com.lanlatro.ufaconnect.core.basecore;

class ConfigRefreshTask implements Runnable {

    final AppDatabase owner;

    ConfigRefreshTask(AppDatabase appDatabase) {
        owner = appDatabase;
    }

    @Override
    public void run() {
        owner.subscribeMandatoryChannels();
    }
}
