/*
 * Looks up the kaststatistics view in the panel's root view and clears its animation; meant to run
 * after the slide-down has played.
 */
package com.lanlatro.ufaconnect.views;

import com.lanlatro.ufaconnect.R;

/**
 * Runs once the statistics panel's slide-down animation has played and clears it from the panel.
 */
class HideDelayedRunnable implements Runnable {
    final KastStatisticsPanel panel;

    HideDelayedRunnable(KastStatisticsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.rootView.findViewById(R.id.kaststatistics).clearAnimation();
    }
}
