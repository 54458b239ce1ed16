/*
 * Routes the soft keyboard's search action from a text field to the cabinet list activity's
 * onSearch, passing the field itself.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CabinetSearchEditorListener implements TextView.OnEditorActionListener {
    final CabinetListActivity activity;

    CabinetSearchEditorListener(CabinetListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.activity.onSearch(v);
            // Returning true marks the action as consumed; any other action returns false so the
            // default editor handling still runs.
            return true;
        } else {
            return false;
        }
    }
}
