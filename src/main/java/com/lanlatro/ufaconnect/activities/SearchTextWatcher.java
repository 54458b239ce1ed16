/*
 * Watches the search box. When channelSearchMethod is 0 and the text becomes blank, it starts a
 * new ChannelListLoader with the asc_progressspecial view and the activity. Other text and the
 * other two callbacks do nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.ChannelListLoader;

class SearchTextWatcher implements TextWatcher {

    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checked on every change. Deleting the last character of "a" triggers a load, and typing
        // three spaces into an empty box triggers three loads, one per keystroke, since each
        // result trims to empty.
        if (AppContext.instance.coreManager.channelSearchMethod == 0 && s.toString().trim().length() == 0) {
            new ChannelListLoader().startLoading(0, (View) activity.findViewById(R.id.asc_progressspecial), activity, activity, 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
