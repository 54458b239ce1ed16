/*
 * Dialog button handler that only releases the screen orientation lock on the subscribing
 * fragment's activity by passing false. Subscription state is left untouched.
 */
package app.kast.ui;

import android.content.DialogInterface;

class DismissClickListener4 implements DialogInterface.OnClickListener {
    final SubscribeFragment.SubscribeAction owner;

    DismissClickListener4(SubscribeFragment.SubscribeAction subscribeAction) {
        owner = subscribeAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.prefs.setOrientationLock(owner.fragment.getActivity(), false);
    }
}
