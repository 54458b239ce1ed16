package com.lanlatro.ufaconnect.activities;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Releases the player and notifies the
 * activity when playback completes.
 */
class ChatBotPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Source activity.
     */
    private final ChatBotActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    ChatBotPlaybackCompletionListener(final ChatBotActivity source) {
        activity = source;
    }

    /**
     * The player is released before notifying, so it must not be used after this. Each utterance
     * needs a new player.
     */
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        Log.d("Media Player", "DONE SPEAKING");
        mediaPlayer.release();
        activity.onSpeechFinished();
    }
}
