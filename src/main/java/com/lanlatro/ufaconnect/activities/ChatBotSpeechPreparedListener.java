package com.lanlatro.ufaconnect.activities;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * The listener that acts upon
 * the media player being prepared.
 */
class ChatBotSpeechPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Source activity.
     */
    private final ChatBotActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    ChatBotSpeechPreparedListener(final ChatBotActivity source) {
        activity = source;
    }

    /**
     * Playback starts as soon as preparation finishes. Release happens in the completion listener.
     */
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        Log.d("Media Player", "STARTNG TO SPEAK SPEAKING");
        mediaPlayer.start();
    }
}
