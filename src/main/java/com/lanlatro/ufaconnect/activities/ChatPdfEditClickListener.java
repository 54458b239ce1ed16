/*
 * Click handler that closes the PDF editor through finishWithResult(false), the same exit the
 * upload callback takes with true.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ChatPdfEditClickListener implements View.OnClickListener {
    final ChatPDFEditorActivity activity;

    ChatPdfEditClickListener(final ChatPDFEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult(false);
    }
}
