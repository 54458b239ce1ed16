/*
 * Dialog click handler that releases the orientation lock on the owning fragment's activity, which
 * it reaches through the subscribe action it holds.
 */
package app.kast.ui;

import android.content.DialogInterface;

class CancelRefreshClickListener implements DialogInterface.OnClickListener {
    final SubscribeFragment.SubscribeAction owner;

    CancelRefreshClickListener(SubscribeFragment.SubscribeAction action) {

        owner = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.prefs.setOrientationLock(owner.fragment.getActivity(), false);
    }
}
