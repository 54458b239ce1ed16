/*
 * Receiver for a ChatFragment: when the itemId extra (default 0) equals kastId, it sets
 * downloadState to 1 and applies it to thumbPlayer. Every broadcast resets the progress bar to 0.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ItemProgressReceiver3 extends BroadcastReceiver {
	final ChatFragment target;

	ItemProgressReceiver3(ChatFragment fragment) {
		super();
		target = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long itemid = intent.getLongExtra("itemId", 0);
		if (itemid == target.kastId) {
			target.downloadState = 1;
			target.thumbPlayer.setMediaType(target.downloadState);
		}
		target.thumbPlayer.setProgressBar(0);
	}
}
