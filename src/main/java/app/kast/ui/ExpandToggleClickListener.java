/*
 * Toggles a channel statistics panel on click, using the panel's own visible flag to choose
 * between showing and hiding.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.views.ChannelStatisticsView;

class ExpandToggleClickListener implements View.OnClickListener {
    final ChannelStatisticsView panel;
    final SubscribeFragment fragment;
    ExpandToggleClickListener(SubscribeFragment subscribeFragment, ChannelStatisticsView channelStatisticsView) {
        this.fragment = subscribeFragment;
        this.panel = channelStatisticsView;
    }
    public void onClick(View view) {
        if (!panel.visible) {
            // Showing depends on ensureNetwork: if it returns false the panel stays hidden and the
            // click does nothing, while hiding never checks the network.
            if (AppContext.instance.coreManager.ensureNetwork()) {
                panel.show();
            }
        } else {
            panel.hide();
        }
    }
}
