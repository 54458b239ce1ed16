/*
 * Listens for clicks on the statistics panel itself, which bindClickListener attaches to, so
 * tapping anywhere on the panel calls ChannelStatisticsView.hide.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class ChannelStatisticsCloseListener implements View.OnClickListener {
    final ChannelStatisticsView statisticsView;

    ChannelStatisticsCloseListener(ChannelStatisticsView clv) {
        super();
        statisticsView = clv;
    }

    @Override
    public void onClick(View v) {
        statisticsView.hide();
    }
}
