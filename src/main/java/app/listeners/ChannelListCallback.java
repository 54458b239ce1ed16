/*
 * Single-method callback that delivers the matched channels as a flat ArrayList of Session objects
 * rather than as rows.
 */
package app.listeners;

import java.util.ArrayList;

import app.feed.Session;

/**
 * Receives the channels found by a text search, from the server or from the local database.
 */
public interface ChannelListCallback {

    void onChannelsLoaded(ArrayList<Session> channels);
}
