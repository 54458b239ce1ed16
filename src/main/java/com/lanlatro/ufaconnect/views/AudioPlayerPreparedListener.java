/*
 * Runs once the shared static MediaPlayer has prepared a track. It enables seeking and starts the
 * visualizer when audio-capture permission allows. It sizes the seek bar to the track and starts
 * or resumes playback only after audio focus is granted. Then it starts the progress updater and
 * shows the total duration.
 */
package com.lanlatro.ufaconnect.views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.content.ContextCompat;

class AudioPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayer player;

    AudioPlayerPreparedListener(AudioPlayer owner) {
        player = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        player.seekBar.setEnabled(true);

        //for Marshmallow devices
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23, RECORD_AUDIO is granted at runtime, and the Visualizer needs it; if it
            // is refused, no visualizer is set up. Below 23, the permission is granted at install
            // time.
            int result = ContextCompat.checkSelfPermission(player.context, Manifest.permission.RECORD_AUDIO);
            if (result == PackageManager.PERMISSION_GRANTED) {
                player.setupVisualizer();
                player.fxVisualizer.setEnabled(true);
            }
        } else {
            player.setupVisualizer();
            player.fxVisualizer.setEnabled(true);
        }

        // Max is the duration in milliseconds, so the seek bar's progress is the playback position
        // in milliseconds.
        player.seekBar.setMax(AudioPlayer.mediaPlayer.getDuration());

        //checks if you get the On Audio Focus
        int result = player.audioManager.requestAudioFocus(player.self, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Without focus nothing starts and no progress updater is created, but the duration text
        // below is still set.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // retryCount holds a resume position in milliseconds: 15000 seeks 15 s in. It is reset
            // to 0 so the next prepare starts from the beginning, and playback resumes only when
            // pendingFlag is set.
            if (player.retryCount > 0) {
                AudioPlayer.mediaPlayer.seekTo(player.retryCount);
                player.retryCount = 0;

                if (player.pendingFlag) {
                    AudioPlayer.mediaPlayer.start();
                }
            } else {
                AudioPlayer.mediaPlayer.start();
            }

            player.createProgressUpdater();
            player.updateProgress();
        }

        // formatTime turns the millisecond duration into the info text.
        player.infoText.setText(player.formatTime(AudioPlayer.mediaPlayer.getDuration()));
    }
}
