/*
 * Runnable that collapses the statistics panel reached through the scroll listener's owner, but
 * only when that panel exists and is expanded.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.views.KastStatisticsPanel;

class HideSearchRunnable implements Runnable {
    final ScrollListener host;

    HideSearchRunnable(ScrollListener scrollListener) {
        this.host = scrollListener;
    }

    @Override
    public void run() {
        KastStatisticsPanel panel = host.owner.socialBar.statsController;
        if (panel != null && panel.expanded) {
            panel.hideImmediately();
        }
    }
}
