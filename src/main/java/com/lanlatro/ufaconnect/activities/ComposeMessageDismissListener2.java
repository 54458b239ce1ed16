package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

/**
 * Synthesized dismiss button click.
 */
class ComposeMessageDismissListener2 implements DialogInterface.OnClickListener {
    /**
     * Source activity.
     */
    private final ComposeMessageActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    ComposeMessageDismissListener2(final ComposeMessageActivity source) {
        activity = source;
    }

    /**
     * Only closes the dialog. No activity state is changed.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();
    }
}
