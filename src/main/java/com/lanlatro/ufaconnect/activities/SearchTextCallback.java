/*
 * Turns the channel list from a text search into grouped rows with a new ChannelListLoader and
 * hands those rows to the owning SearchActivity, which shows them.
 */
package com.lanlatro.ufaconnect.activities;

import java.util.ArrayList;

import com.lanlatro.ufaconnect.utils.ChannelListLoader;

import app.feed.Session;
import app.listeners.ChannelListCallback;

/**
 * Takes the channels found by a text search, groups them into rows and shows them.
 */
class SearchTextCallback implements ChannelListCallback {

    final SearchActivity activity;

    SearchTextCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelsLoaded(ArrayList<Session> channels) {
        // A failed or cancelled server search hands over null, shown as no results.
        if (channels == null) {
            channels = new ArrayList<Session>();
        }
        // A null list was replaced above, so groupIntoRows always receives a list, possibly empty.
        activity.onChannelsLoaded(new ChannelListLoader().groupIntoRows(channels));
    }
}
