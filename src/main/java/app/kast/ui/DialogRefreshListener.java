/*
 * Any dialog button this is attached to calls the fragment's prefs.setOrientationLock with false
 * for the hosting activity, whatever the dialog or button index.
 */
package app.kast.ui;

import android.content.DialogInterface;

class DialogRefreshListener implements DialogInterface.OnClickListener {
    final SubscribeFragment.SubscribeAction fragmentHolder;

    DialogRefreshListener(SubscribeFragment.SubscribeAction fragmentHolder) {
        this.fragmentHolder = fragmentHolder;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.fragmentHolder.fragment.prefs.setOrientationLock(this.fragmentHolder.fragment.getActivity(), false);
    }
}
