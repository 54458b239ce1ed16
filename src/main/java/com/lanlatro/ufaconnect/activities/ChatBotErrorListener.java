/*
 * Media player error listener that reports every error as unhandled by returning false, so the
 * player goes on to its completion listener.
 */
package com.lanlatro.ufaconnect.activities;

import android.media.MediaPlayer;

class ChatBotErrorListener implements MediaPlayer.OnErrorListener {
    final ChatBotActivity activity;

    ChatBotErrorListener(ChatBotActivity chatbotActivity) {
        this.activity = chatbotActivity;
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        return false;
    }
}
