/*
 * Runs once the static player in AudioPlayerView has prepared its source. It enables the seek bar
 * and visualizer, sizes the seek bar to the clip's duration, and starts playback only if audio
 * focus is granted. It then shows the total time. It saves the measured duration for the remote
 * record and for the media item when their stored value is 0.
 */
package com.lanlatro.ufaconnect.views;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lanlatro.ufaconnect.core.MessageSender;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayerView playerView;
    PreparedListener(AudioPlayerView audioplayerview) {
        super();
        playerView = audioplayerview;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        playerView.seekBar.setEnabled(true);
        playerView.setupVisualizer();
        playerView.visualizer.setEnabled(true);
        playerView.seekBar.setMax(AudioPlayerView.mediaPlayer.getDuration());

        int result = playerView.audioManager.requestAudioFocus(playerView.self, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            // A positive playMode is used as a seek offset in milliseconds and is cleared after
            // one use. After that seek, playback starts only when visualizerEnabled is set.
            if(playerView.playMode > 0){
                AudioPlayerView.mediaPlayer.seekTo(playerView.playMode);
                playerView.playMode = 0;
                if(playerView.visualizerEnabled)
                    AudioPlayerView.mediaPlayer.start();
            }else
                AudioPlayerView.mediaPlayer.start();

            // The progress task is created and run only when focus was granted, so a denied
            // request leaves the clip prepared but idle.
            playerView.createProgressTask();
            playerView.updateProgress();
        }
        playerView.infoText.setText(playerView.formatTime(AudioPlayerView.mediaPlayer.getDuration()));
        // The remote record gets the measured duration only when durationMs is still 0.
        if(playerView.remoteId != 0) {
            if (playerView.durationMs == 0) {
                new MessageSender(playerView.context).setDuration(playerView.remoteId, AudioPlayerView.mediaPlayer.getDuration());
            }
        }
        if(playerView.mediaItem != null){
            // The measured duration is stored only when not already known (duration 0).
            if(playerView.mediaItem.duration == 0){
                playerView.mediaItem.duration = AudioPlayerView.mediaPlayer.getDuration();
                new MessageSender(playerView.context).setMediaDuration(playerView.mediaItem.id, AudioPlayerView.mediaPlayer.getDuration());
            }
        }

    }
}
