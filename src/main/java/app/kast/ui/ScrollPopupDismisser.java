/*
 * Collapses the social bar's statistics panel at once when it exists and is expanded. A missing or
 * already collapsed panel is left alone.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.views.KastStatisticsPanel;

class ScrollPopupDismisser implements Runnable {
    final ScrollChangeListener2 owner;

    ScrollPopupDismisser(ScrollChangeListener2 value) {
        this.owner = value;
    }

    @Override
    public void run() {
        KastStatisticsPanel statisticsPanel = owner.owner.socialBar.statsController;
        if (statisticsPanel != null && statisticsPanel.expanded)
            statisticsPanel.hideImmediately();
    }
}
