/*
 * Starts a contact search when the keyboard's search action fires.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ContactEditorActionListener implements TextView.OnEditorActionListener {
    final ContactActivity activity;
    ContactEditorActionListener(ContactActivity activity) {
        this.activity    = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int action_id, KeyEvent event) {
        if (action_id == EditorInfo.IME_ACTION_SEARCH) {
            activity.performSearch(v);
            // Returning true consumes the search action; other actions return false, so the
            // default editor handling still applies.
            return true;
        } else {
            return false;
        }
    }
}
