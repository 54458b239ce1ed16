/*
 * On each broadcast it receives, closes the subscribe fragment's progress dialog if one exists and
 * is showing, then opens a SubscriptionDialog for the fragment's channelId and groupAlias, with
 * button clicks handled by ConfirmDialogClickListener built on this receiver.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dialogs.SubscriptionDialog;

class DialogDismissReceiver extends BroadcastReceiver {
    final SubscribeFragment fragment;
    DialogDismissReceiver(SubscribeFragment subscribeFragment) {
        this.fragment = subscribeFragment;
    }
    public void onReceive(Context context, Intent intent) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        new SubscriptionDialog(fragment.getActivity(), fragment.channelId, fragment.groupAlias).show2(new ConfirmDialogClickListener(this));
    }
}
