/*
 * Refreshes a ChatFragment on two local broadcasts. A NewMsg for the fragment's own channel and
 * kast reloads the kast, and a KAST_SOCIAL_INFO whose bundle carries the fragment's kast id
 * rebinds the social buttons. Any other action passes through both switches with no effect.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SocialMessageReceiver extends BroadcastReceiver {
    final ChatFragment owner;

    SocialMessageReceiver(ChatFragment owner) {
        this.owner = owner;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            int actionIndex = -1;
            // The hash only picks a candidate and equals confirms it, so an unknown action keeps
            // index -1.
            switch (action.hashCode()) {
            case -1964995103: {
                if (!action.equals("NewMsg")) {
                    break;
                }

                actionIndex = 0;
                break;
            }
            case 1253441592: {
                if (!action.equals("KAST_SOCIAL_INFO")) {
                    break;
                }

                actionIndex = 1;
                break;
            }
            }
            switch (actionIndex) {
            case 0: {
                // Both ids must match; a missing extra reads as 0.
                if (intent.getLongExtra("serverchannelid", 0) != this.owner.channelServerId) {
                    return;
                }

                if (intent.getLongExtra("serverkastid", 0) != this.owner.kastServerId) {
                    return;
                }

                this.owner.reloadKast();
                return;
            }
            case 1: {
                if (!intent.hasExtra("socialbundle")) {
                    return;
                }

                if (intent.getBundleExtra("socialbundle").getLong("serverkastid") != this.owner.kastServerId) {
                    return;
                }

                // Rebinding is skipped once the fragment no longer has an activity.
                if (this.owner.getActivity() == null) {
                    return;
                }

                this.owner.bindSocialButtons();
                return;
            }
            }
        }

    }
}
