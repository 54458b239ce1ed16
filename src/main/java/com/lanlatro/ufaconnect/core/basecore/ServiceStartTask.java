/*
 * Deferred job, posted by AppContextHolder.onCreate, that calls startKastService five seconds
 * later.
 */
package com.lanlatro.ufaconnect.core.basecore;

class ServiceStartTask implements Runnable {
    final AppContextHolder service;

    ServiceStartTask(AppContextHolder holder) {
        this.service = holder;
    }

    @Override
    public void run() {
        service.startKastService();
    }
}
