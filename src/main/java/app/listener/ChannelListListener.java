/*
 * Single-method callback; implementers get one ArrayList of Layout rows per load.
 */
package app.listener;

import java.util.ArrayList;

import app.feed.Layout;

/**
 * Receives the channels of a channel list page, grouped into rows.
 */
public interface ChannelListListener {

    void onChannelsLoaded(ArrayList<Layout> rows);
}
