/*
 * Starts an audio action chosen from a two-item dialog list.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class KastChatDialogClickListener implements DialogInterface.OnClickListener {
    final KastChatActivity activity;
    KastChatDialogClickListener(KastChatActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item: 0 records new audio and 1 picks existing audio.
        // Any other value does nothing.
        switch (which) {
            case 0:
                activity.openAudioRecorder();
                break;
            case 1:
                activity.pickAudio();
                break;
        }
    }
}
