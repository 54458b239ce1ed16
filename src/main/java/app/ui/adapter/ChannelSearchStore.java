/*
 * A single package-visible static list that starts empty and is never cleared here.
 */
package app.ui.adapter;

import java.util.ArrayList;

import app.feed.Layout;

/**
 * The channel search result rows loaded so far; each further page is appended.
 */
class ChannelSearchStore
{
    static ArrayList<Layout> items = new ArrayList<>();
}
