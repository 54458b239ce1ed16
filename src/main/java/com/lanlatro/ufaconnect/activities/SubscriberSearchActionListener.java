/*
 * Runs the subscriber list search when the keyboard's search action fires, passing the edited
 * TextView to onSearch.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SubscriberSearchActionListener
        implements TextView.OnEditorActionListener
{
    final SubscriberListActivity activity;


    SubscriberSearchActionListener(SubscriberListActivity sla)
    {
        this.activity = sla;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        switch (actionId)
        {
            // Returning true consumes the search action; any other action returns false so the
            // default editor handling applies.
            case EditorInfo.IME_ACTION_SEARCH:
                this.activity.onSearch(v);
                return true;
            default:
                return false;
        }
    }

}
