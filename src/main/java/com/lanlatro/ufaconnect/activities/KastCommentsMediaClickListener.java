/*
 * Click handler that, on every click, calls showMediaPanel on the comments screen it was built
 * with and does nothing else.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Opens or closes the attachment panel of the comments screen.
 */
class KastCommentsMediaClickListener implements View.OnClickListener {
    final KastCommentsActivity activity;

    KastCommentsMediaClickListener(KastCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showMediaPanel();
    }
}
