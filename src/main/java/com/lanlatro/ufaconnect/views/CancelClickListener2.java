/*
 * Cancels the background task registered under the player's message uid, if there is one, and puts
 * the audio player's controls back into the not-downloaded state, with download showing and play,
 * progress and seeking unavailable.
 */
package com.lanlatro.ufaconnect.views;

import android.os.AsyncTask;
import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class CancelClickListener2 implements View.OnClickListener
{
	final AudioPlayerView owner;

	CancelClickListener2(AudioPlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		// Whatever is registered under this uid is cast to AsyncTask, so any other type stored
		// there would throw here.
		AsyncTask task = (AsyncTask) AppContext.getRegistrationValue(owner.mediaItem.messageUid);
		if (task != null)
		{
			task.cancel(true);
		}
		owner.cancelDownloadButton.setVisibility(View.GONE);
		owner.downloadButton.setVisibility(View.VISIBLE);
		owner.progressDonut.setVisibility(View.GONE);
		owner.initialProgress.setVisibility(View.GONE);
		owner.playButton.setVisibility(View.INVISIBLE);
		owner.seekBar.setEnabled(false);
	}
}
