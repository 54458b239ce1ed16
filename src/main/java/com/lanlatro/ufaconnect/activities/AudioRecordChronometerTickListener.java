/*
 * Keeps the record activity's chronometer field pointing at the chronometer that last ticked, so
 * the activity's other code uses that same widget.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Chronometer;

class AudioRecordChronometerTickListener implements Chronometer.OnChronometerTickListener {

	final AudioRecordActivity activity;
	AudioRecordChronometerTickListener(AudioRecordActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onChronometerTick(Chronometer chronometer) {
		this.activity.chronometer = chronometer;
	}
}
