/*
 * Long-press handler for the audio player that returns false, leaving the long click unconsumed.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class NoopLongClickListener implements View.OnLongClickListener
{
	final AudioPlayerView owner;

	NoopLongClickListener(AudioPlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View view)
	{
		return false;
	}
}
