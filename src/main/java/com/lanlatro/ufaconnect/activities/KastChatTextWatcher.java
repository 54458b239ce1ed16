package com.lanlatro.ufaconnect.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Synthesized watcher for text change.
 * It hides the media popup while typing.
 */
class KastChatTextWatcher implements TextWatcher {
    /**
     * Source activity.
     */
    private final KastChatActivity activity;

    /**
     * Creates a watcher tied to the provided activity.
     *
     * @param source source activity
     */
    KastChatTextWatcher(final KastChatActivity source) {
        activity = source;
    }

    /**
     * Hides the popup on every keystroke before the change is applied. Calling this repeatedly
     * must do no harm. The other callbacks are intentionally empty.
     */
    @Override
    public void beforeTextChanged(final CharSequence charSequence,
                                  final int start,
                                  final int count,
                                  final int after) {

        // hide media popup
        activity.hideMediaPopup();
    }

    @Override
    public void onTextChanged(final CharSequence charSequence,
                              final int start,
                              final int before,
                              final int count) {
        // not needed
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // not needed
    }
}
