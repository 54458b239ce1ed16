/*
 * When the dialog is cancelled rather than answered through a button, this calls
 * openHomeSubscribed on the fragment held by the SubscribeAction.
 */
package app.kast.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final SubscribeFragment.SubscribeAction fragmentHolder;

    CancelListener(SubscribeFragment.SubscribeAction fragmentHolder) {
        this.fragmentHolder = fragmentHolder;
    }

    public void onCancel(DialogInterface dialog) {
        this.fragmentHolder.fragment.openHomeSubscribed();
    }
}
