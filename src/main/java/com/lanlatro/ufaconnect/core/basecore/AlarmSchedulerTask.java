/*
 * Runnable that calls scheduleAlarm on the app; onCreate posts it 1.5 seconds after startup.
 */
package com.lanlatro.ufaconnect.core.basecore;

class AlarmSchedulerTask implements Runnable {
    final AppContext app;

    AlarmSchedulerTask(AppContext app) {
        this.app = app;
    }

    @Override


    public void run() {
        app.scheduleAlarm();
    }
}
