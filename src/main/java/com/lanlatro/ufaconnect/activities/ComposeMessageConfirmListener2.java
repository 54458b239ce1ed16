package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

/**
 * Synthesized listener for message confirm.
 */
class ComposeMessageConfirmListener2 implements DialogInterface.OnClickListener {
    /**
     * Source activity.
     */
    private final ComposeMessageActivity activity;

    /**
     * Creates a listener tied to the provided source activity.
     *
     * @param source source activity
     */
    ComposeMessageConfirmListener2(final ComposeMessageActivity source) {
        activity = source;
    }

    /**
     * Both flags are false. Their meaning lies in formView.submitValidations.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        activity.formView.submitValidations(false, false);
    }
}
