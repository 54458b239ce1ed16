/*
 * Single-method callback that receives five row lists at once, in the parameter order popular,
 * nearby, invited, recent and featured, so implementers must match the lists by position.
 */
package app.listeners;

import java.util.ArrayList;

import app.feed.Layout;

/**
 * Receives the result lists of a channel directory search (the server's search answer, or the
 * search answer that arrives as a message), each grouped into rows.
 */
public interface ChannelSearchCallback {

    void onChannelsLoaded(ArrayList<Layout> popular, ArrayList<Layout> nearby, ArrayList<Layout> invited,
                          ArrayList<Layout> recent, ArrayList<Layout> featured);
}
