/*
 * Logs MediaPlayer errors for an AudioPlayer. Returning false tells MediaPlayer the error was not
 * handled, so it calls the OnCompletionListener next.
 */
package com.lanlatro.ufaconnect.views;

import android.media.MediaPlayer;
import android.util.Log;

class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayer owner;

    AudioErrorListener(AudioPlayer audioPlayer) {
        owner = audioPlayer;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.v("AUDIO", "on Error");
        return false;
    }
}
