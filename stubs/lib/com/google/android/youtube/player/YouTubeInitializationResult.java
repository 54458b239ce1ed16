// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR, SERVICE_MISSING, NETWORK_ERROR;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // Just the name, not the real install-or-update prompt.
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
