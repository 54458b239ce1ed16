/*
 * Dialog click handler that passes false to the owning fragment's prefs setOrientationLock for its
 * activity, whichever button was pressed.
 */
package app.kast.ui;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

	final SubscribeFragment.SubscribeAction owner;

	DialogClickListener(SubscribeFragment.SubscribeAction owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {

		SubscribeFragment fragment = owner.fragment;

		fragment.prefs.setOrientationLock(fragment.getActivity(), false);

	}
}
