/*
 * Dialog click handler that sets the app's new-kast flag, deletes the subscription's channel
 * files, releases the orientation lock, and returns to the home screen on its subscribed-channel
 * view.
 */
package app.kast.ui;

import android.content.DialogInterface;

import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.core.LKApp;

class SubscribedChannelClickListener implements DialogInterface.OnClickListener {
	final SubscribeFragment.SubscribeAction owner;

	SubscribedChannelClickListener(SubscribeFragment.SubscribeAction action) {
		owner = action;
	}

	@Override
	public void onClick(DialogInterface smth, int which) {
		((LKApp)owner.fragment.getActivity().getApplicationContext()).newKastFlag = 1;
		owner.deleteChannelFiles(owner.fragment.subscriptionId);
		owner.fragment.prefs.setOrientationLock(owner.fragment.getActivity(), false);
		android.content.Intent intent = new android.content.Intent(owner.fragment.getActivity(), HomeActivity.class);
		intent.putExtra("FragmentToPlace", "SubscribedChannel");
		// 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing HomeActivity
		// are closed.
		intent.addFlags(67108864);
		owner.fragment.startActivity(intent);
	}
}
