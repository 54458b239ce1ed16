/*
 * Hosts a voice-note recording screen: a chronometer with a tick listener, and start and stop
 * buttons wired to listener classes that receive the activity. Permission checks are split into a
 * check that never prompts and a separate prompt, whose answer either presses start again or
 * resets the buttons. setupRecorder configures a MediaRecorder on the microphone, and onDestroy
 * releases it.
 */
package com.lanlatro.ufaconnect.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.Chronometer;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;

/**
 * Records a voice note for the chat. The recording's path goes back in the "result" extra with
 * RESULT_OK when the user stops.
 */
public class AudioRecordActivity extends BaseActivity {

    /**
     * Links requestPermission to the matching branch in onRequestPermissionsResult.
     */
    static final int REQ_RECORD_AUDIO = 301;

    Chronometer chronometer;
    Button recordButton;
    Button stopButton;
    MediaRecorder recorder;
    String audioFilePath = "";
    String resultPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);

        chronometer = (Chronometer) findViewById(R.id.audio_record_chronometer);
        chronometer.setOnChronometerTickListener(new AudioRecordChronometerTickListener(this));
        recordButton = (Button) findViewById(R.id.audio_record_start);
        stopButton = (Button) findViewById(R.id.audio_record_stop);
        recordButton.setOnClickListener(new AudioRecordStartClickListener(this));
        stopButton.setOnClickListener(new AudioRecordStopListener(this));
        // Stop starts disabled, so start is the only action available at first.
        stopButton.setEnabled(false);
    }

    boolean checkPermission() {
        // Only checks the permission; prompting happens in requestPermission.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single granted result counts; an empty result (a dismissed dialog) or a denial
        // falls to the reset branch.
        if (requestCode == REQ_RECORD_AUDIO && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Starts again now that recording is allowed.
            recordButton.performClick();
        } else if (requestCode == REQ_RECORD_AUDIO) {
            // On denial, the chronometer stops and the stop button is swapped back for the record
            // button.
            chronometer.stop();
            stopButton.setVisibility(android.view.View.GONE);
            recordButton.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** Records from the microphone into audioFilePath, which is also the result. */
    void setupRecorder() {
        // The setters run in the order MediaRecorder requires: source before output format, and
        // format before encoder and output file. The recorder is only configured here, not
        // prepared or started.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audioFilePath);
        // resultPath copies the path at setup time, so later changes to audioFilePath do not alter
        // the result.
        resultPath = audioFilePath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            // Releasing on destroy frees the microphone; the field is nulled so the object is not
            // used after release.
            recorder.release();
            recorder = null;
        }
    }
}
