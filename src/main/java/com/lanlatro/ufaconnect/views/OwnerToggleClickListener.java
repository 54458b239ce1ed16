package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.utils.MediaHelper;

/**
 * Starts an audio task for the owner's media item when a network is connected (otherwise a toast says so); the returned
 * record replaces owner.fileRecord.
 */
class OwnerToggleClickListener implements View.OnClickListener
{
	final AudioPlayerView owner;

	OwnerToggleClickListener(AudioPlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View view)
	{
		MediaHelper mediaHelper = new MediaHelper(owner.context);

		if (owner.userSession.ensureNetwork())
		{
			owner.downloadButton.setVisibility(View.GONE);
			owner.seekBar.setEnabled(false);
			// The seek bar stays disabled while the task runs, so the task result must be what
			// re-enables it.
			owner.fileRecord = mediaHelper.startAudioTask(false, owner.self, owner.mediaItem);
		}
	}
}
