/*
 * Handles the stop button on the audio recording screen. It stops the recorder and the timer,
 * disables stop and re-enables record, then returns the recorded file path to the caller as an OK
 * result and closes the screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class AudioRecordStopListener implements View.OnClickListener {
    final AudioRecordActivity activity;

    AudioRecordStopListener(AudioRecordActivity audioRecordActivity) {
        this.activity = audioRecordActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.recorder.stop();
        this.activity.chronometer.stop();
        this.activity.stopButton.setEnabled(false);
        this.activity.recordButton.setEnabled(true);
        Intent intent = new Intent();
        intent.putExtra("result", this.activity.resultPath);
        // -1 is Activity.RESULT_OK; the caller reads the path from the "result" extra.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
