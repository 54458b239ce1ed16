/*
 * Finishes a compose step with the given text. If the activity has flagged a preview, it bundles
 * the text, opens PreviewKastActivity with that bundle and clears the flag. Otherwise it submits a
 * bundle built from the same text right away.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Bundle;

class MessagePreviewRunnable implements Runnable {

    final ComposeMessageCallbacks controller;
    final String preview;

    MessagePreviewRunnable(ComposeMessageCallbacks controller, String preview) {
        this.controller = controller;
        this.preview = preview;
    }

    @Override
    public void run() {
        // previewRequested works once: it is cleared after the preview opens, so the next run
        // submits unless something sets the flag again.
        if (controller.activity.previewRequested) {
            Bundle intentparam = controller.activity.buildMessageBundleWithText(preview);
            Intent previewIntent = new Intent(controller.activity.activity, PreviewKastActivity.class);
            previewIntent.putExtra("intentparam", intentparam);
            controller.activity.startActivity(previewIntent);
            controller.activity.previewRequested = false;
        } else {
            controller.activity.submitMessage(controller.activity.buildMessageBundleWithText(preview));
        }
    }
}
