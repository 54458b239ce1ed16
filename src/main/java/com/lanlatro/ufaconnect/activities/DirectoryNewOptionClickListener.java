package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AdapterView;

import app.feed.ChannelOption;

/**
 * A tap on a category of the directory's option list shows only that category's entries.
 */
class DirectoryNewOptionClickListener implements AdapterView.OnItemClickListener {

    final DirectoryNewActivity activity;

    DirectoryNewOptionClickListener(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.optionSelector.select(position, view);
        ChannelOption option = activity.optionList.get(position);
        activity.directoryData.setCategory(option.subtitle);
        activity.refreshChannels();
    }
}
