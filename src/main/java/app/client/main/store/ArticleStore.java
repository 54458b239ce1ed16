/*
 * Holds one list in a static field, so every class in the process reads and replaces the same
 * posts.
 */
package app.client.main.store;

import java.util.ArrayList;

import app.feed.Post;

/**
 * The directory posts currently listed, in list order. The list adapter rebuilds it when it
 * filters or sorts, and the pager pages through the same list, so a position means the same post
 * in both.
 */
public class ArticleStore
{
    /**
     * This is shared static state, so rebuilding it changes which post sits at each position for
     * every reader at once.
     */
    public static ArrayList<Post> items = new ArrayList<>();
}
