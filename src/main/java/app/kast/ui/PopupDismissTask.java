/*
 * Runnable that hides the statistics panel on the host's social bar at once, and only if that
 * panel exists and is expanded.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.views.KastStatisticsPanel;

class PopupDismissTask implements Runnable {
    final ScrollChangeListener fragment;

    PopupDismissTask(ScrollChangeListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        KastStatisticsPanel panel = this.fragment.host.socialBar.statsController;
        if (panel != null && panel.expanded) {
            panel.hideImmediately();
        }
    }
}
