/*
 * Runs a search from the keyboard's search action. The untrimmed query text is passed to
 * activity.performSearch when its trimmed form is non-empty or when coreManager.galleryIsList is
 * at least 1. Returning false leaves the event unconsumed, so default handling still runs.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SearchEditorListener implements TextView.OnEditorActionListener
{
    final SearchActivity activity;

    SearchEditorListener(SearchActivity activity)
    {this.activity=activity;}

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if(actionId==EditorInfo.IME_ACTION_SEARCH)
        {
            if(!((TextView)activity.findViewById(R.id.asc_searchText)).getText().toString().trim().isEmpty()||
               AppContext.instance.coreManager.galleryIsList>=1)
                activity.performSearch(((TextView)activity.findViewById(R.id.asc_searchText)).getText().toString());
        }
        return false;
    }
}
