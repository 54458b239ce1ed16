/*
 * Handles the reply to a request for earlier kasts on the inbox fragment's channel and ignores
 * other channels. It clears the owner's loading flag and hides both footer progress bars. When
 * haskast is not 1, it also hides both footers and toasts that no earlier kasts exist. Finally, it
 * unregisters the owner's previous-kast receiver once, guarded by its registered flag.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class KastFooterReceiver extends BroadcastReceiver {
    final KastInboxFragment owner;

    KastFooterReceiver(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        if (intent.getLongExtra("serverchannelid", 0) == owner.serverChannelId) {
            owner.previousLoading = false;
            // The listFooterView calls below assume that list footer exists whenever footerLayout
            // does.
            if (owner.footerLayout != null) {
                owner.footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.GONE);
                owner.listFooterView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(View.GONE);
                if (intent.getIntExtra("haskast", 0) != 1) {
                    owner.listFooterView.setVisibility(View.GONE);
                    owner.footerLayout.setVisibility(View.GONE);
                    owner.serverClient.showToast(context.getResources().getString(R.string.toast_noprvkast), Toast.LENGTH_SHORT);
                }
            }
            if (owner.previousReceiverRegistered) {
                LocalBroadcastManager.getInstance(owner.getActivity()).unregisterReceiver(owner.previousKastReceiver);
                owner.previousReceiverRegistered = false;
            }
        }
    }

}
