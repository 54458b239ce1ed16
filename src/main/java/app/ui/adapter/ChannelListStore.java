/*
 * Package-private static lists, one per special tab, that start empty and last as long as the
 * class stays loaded; code in the package reads, fills and replaces them directly.
 */
package app.ui.adapter;

import java.util.ArrayList;

import app.feed.Layout;

/**
 * The channel rows of each special channel tab, kept while the app runs so a tab that is shown
 * again, and the channel it opens, see the rows already loaded.
 */
class ChannelListStore
{
    static ArrayList<Layout> popularChannels = new ArrayList<>();
    static ArrayList<Layout> nearbyChannels = new ArrayList<>();
    static ArrayList<Layout> featuredChannels = new ArrayList<>();
    static ArrayList<Layout> recentChannels = new ArrayList<>();
    static ArrayList<Layout> invitedChannels = new ArrayList<>();
}
