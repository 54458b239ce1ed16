/*
 * Starts an audio recording on click. The chronometer and buttons switch to the recording state
 * first. If the permission check passes, a timestamped file path in the app's private directory
 * goes to the activity's recorder, which is prepared and started; otherwise permission is
 * requested. A failed prepare or start puts the buttons back.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.IOException;

class AudioRecordStartClickListener implements View.OnClickListener {

    final AudioRecordActivity activity;
    AudioRecordStartClickListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The base is reset to the current elapsed time, so the displayed time counts from zero
        // for this recording.
        activity.chronometer.setBase(SystemClock.elapsedRealtime());
        activity.chronometer.start();

        activity.recordButton.setVisibility(View.GONE);
        activity.stopButton.setVisibility(View.VISIBLE);

        if(activity.checkPermission()){
            ContextWrapper cw = new ContextWrapper(activity);
            File directory = cw.getDir("RecordAudio", Context.MODE_PRIVATE);

            // The millisecond timestamp gives each recording its own name, in the form
            // audio-<millis>.mp3, so successive recordings do not overwrite each other.
            String fname = "audio-"
                    + System.currentTimeMillis() + ".mp3";
            activity.audioFilePath = directory.getAbsolutePath() + "/" + fname;
            activity.setupRecorder();

            // prepare and start failures are logged and the buttons are switched back.
            try {
                activity.recorder.prepare();
                activity.recorder.start();
                activity.recordButton.setEnabled(false);
                activity.stopButton.setEnabled(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                restoreRecordButton();
            } catch (IOException e) {
                e.printStackTrace();
                restoreRecordButton();
            }
        }else{
            activity.requestPermission();
        }

    }

    /**
     * Reverses the state set at the top of onClick: stops the chronometer, hides and disables
     * stop, and shows and enables record again.
     */
    private void restoreRecordButton() {
        activity.chronometer.stop();
        activity.stopButton.setEnabled(false);
        activity.stopButton.setVisibility(View.GONE);
        activity.recordButton.setVisibility(View.VISIBLE);
        activity.recordButton.setEnabled(true);
    }
}
