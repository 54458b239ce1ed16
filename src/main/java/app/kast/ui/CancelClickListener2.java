/*
 * Dialog click handler that forwards any button press to the owning subscribe action as a
 * subscription dispatch with false.
 */
package app.kast.ui;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    final SubscribeFragment.SubscribeAction owner;

    CancelClickListener2(SubscribeFragment.SubscribeAction action) {

        owner = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dispatchSubscription(false);
    }
}
