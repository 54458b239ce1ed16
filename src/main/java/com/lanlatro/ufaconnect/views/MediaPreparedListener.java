/*
 * Runs when the static VideoViewHolder.mediaPlayer is prepared. It sizes the seek bar, then starts
 * or resumes playback if audio focus is granted. It shows the total duration and reports it to the
 * server for a remote item that has no stored duration.
 */
package com.lanlatro.ufaconnect.views;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lanlatro.ufaconnect.core.MessageSender;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoViewHolder mediaPlayerView;

    MediaPreparedListener(VideoViewHolder mediaPlayerView) {
        this.mediaPlayerView = mediaPlayerView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        mediaPlayerView.seekBar.setEnabled(true);
        // The range is the duration in milliseconds, so seek bar positions map directly onto
        // seekTo.
        mediaPlayerView.seekBar.setMax(VideoViewHolder.mediaPlayer.getDuration());

        int result = mediaPlayerView.mAudioManager.requestAudioFocus(mediaPlayerView.surfaceCallback,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // A saved position means playback is resuming: seek there, clear the position so a
            // later prepare starts fresh, and restart only if the item was playing.
            if (mediaPlayerView.position > 0) {

                VideoViewHolder.mediaPlayer.seekTo(mediaPlayerView.position);

                mediaPlayerView.position = 0;

                if (mediaPlayerView.isPlaying) {
                    VideoViewHolder.mediaPlayer.start();
                }
            } else {
                VideoViewHolder.mediaPlayer.start();
            }
            mediaPlayerView.createProgressTask();
            mediaPlayerView.updatePlayProgress();
        }
        mediaPlayerView.totalDuration.setText(mediaPlayerView.formatTime(VideoViewHolder.mediaPlayer.getDuration()));
        if (mediaPlayerView.remoteId != 0L && mediaPlayerView.durationMs == 0L) {
            MessageSender sender = new MessageSender(mediaPlayerView.mainApp);
            sender.setMediaDuration(mediaPlayerView.remoteId, VideoViewHolder.mediaPlayer.getDuration());
        }

    }
}
