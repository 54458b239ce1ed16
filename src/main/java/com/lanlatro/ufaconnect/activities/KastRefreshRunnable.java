/*
 * Posts a RefreshTask for this runnable onto the activity's UI thread, so the runnable itself can
 * run on any thread.
 */
package com.lanlatro.ufaconnect.activities;

class KastRefreshRunnable implements Runnable
{
    final KastActivity activity;
    KastRefreshRunnable(KastActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        this.activity.runOnUiThread(new RefreshTask(this));
    }
}
