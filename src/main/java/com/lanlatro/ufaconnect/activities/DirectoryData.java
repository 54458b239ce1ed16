package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.database.Cursor;

import com.lanlatro.ufaconnect.core.MessageSender;

import app.feed.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The entries of a directory channel: its kasts, each read as a Post whose fields come from the
 * kast's "<fi><fn>name</fn><fv><v>value</v></fv></fi>" markup. groups holds every field name
 * found in the entries, categories the channel's sortable fields.
 */
class DirectoryData {

    static final Pattern FIELD_NAME = Pattern.compile("<fn>(.*?)</fn>");

    final Context context;
    long channelId = 0;
    long serverChannelId = 0;
    /** The category chosen in the drawer, null for all entries. */
    String category = null;
    ArrayList<Post> posts = new ArrayList<Post>();
    String[] groups = new String[0];
    String[] categories = new String[0];

    DirectoryData(Context context) {
        this.context = context;
    }

    /** Reads the entries of the channel with the given local id. */
    void refresh(long channelId) {
        this.channelId = channelId;
        serverChannelId = new MessageSender(context).getServerChannelId(channelId);
        load("");
    }

    void setCategory(String category) {
        this.category = category;
    }

    /** Reads the entries whose title or content holds the text ("" for all). */
    void load(String query) {
        MessageSender database = new MessageSender(context);
        Cursor cursor = query == null || query.isEmpty()
                ? database.getChannelKasts(channelId)
                : database.getChannelKastsFiltered(channelId, query);
        ArrayList<Post> found = new ArrayList<Post>();
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        if (cursor.moveToFirst()) {
            do {
                Post post = readPost(cursor);
                // A category other than the two orders keeps only the entries that carry it.
                if (category != null && !category.equals("GetNearby") && !category.equals("LastUpdated")
                        && (post.rawTags == null || !post.rawTags.contains(category))) {
                    continue;
                }
                found.add(post);
                if (post.rawTags != null) {
                    Matcher matcher = FIELD_NAME.matcher(post.rawTags);
                    while (matcher.find()) {
                        names.add(matcher.group(1));
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        groups = names.toArray(new String[0]);
        categories = sortableFields(database);
        for (Post post : found) {
            post.parseGroups(groups, groups, categories);
        }
        if ("LastUpdated".equals(category)) {
            Collections.sort(found, new UpdatedComparator());
        }
        posts = found;
    }

    /**
     * Orders the entries by the value of one field, "desc" for descending; reload reads them
     * from the database first.
     */
    void load(String sortKey, String sortOrder, boolean reload) {
        if (reload || posts.isEmpty()) {
            load("");
        }
        if (sortKey == null || sortKey.isEmpty()) {
            return;
        }
        Collections.sort(posts, new FieldComparator(sortKey, "desc".equalsIgnoreCase(sortOrder)));
    }

    String[] sortableFields(MessageSender database) {
        ArrayList<String> fields = new ArrayList<String>();
        Cursor cursor = database.getSortableFields(serverChannelId);
        if (cursor.moveToFirst()) {
            do {
                fields.add(cursor.getString(cursor.getColumnIndex("SortFieldName")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return fields.toArray(new String[0]);
    }

    static String text(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        String value = index < 0 ? null : c.getString(index);
        return value == null ? "" : value;
    }

    static int number(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getInt(index);
    }

    static long longNumber(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getLong(index);
    }

    /** One kast row as a Post, with the same field meanings as the kast pager's pages. */
    static Post readPost(Cursor c) {
        return new Post(
                text(c, "Title"),
                longNumber(c, "KastServerID"),
                longNumber(c, "_id"),
                number(c, "URLPath"),
                number(c, "URLType"),
                text(c, "URL"),
                text(c, "MediaPath"),
                0,
                text(c, "MessageContent"),
                null, null, null,
                number(c, "IsRead"),
                number(c, "IsMarkedRead"),
                number(c, "IsBookMarked"),
                number(c, "HasNewUpdate"),
                longNumber(c, "ChannelID"),
                text(c, "ChannelName"),
                1,
                number(c, "IsDeleted"),
                text(c, "ChannelHandle"),
                number(c, "IsKastShareable"),
                longNumber(c, "KastsChannelServerID"),
                number(c, "KastChatType"),
                number(c, "KastChatStatus"),
                number(c, "KastChatUserStatus"),
                number(c, "ChatUnreadCount"),
                longNumber(c, "LastChatThreadID"),
                text(c, "chatmobilenumber"),
                number(c, "ChannelType"),
                text(c, "ReceivedOn"),
                number(c, "ChannelDirectoryType"),
                number(c, "AuthorType"),
                text(c, "KastUpdatedOn"),
                text(c, "LocationLat"),
                text(c, "LocationLong"),
                number(c, "KastContentType"));
    }

    static class FieldComparator implements Comparator<Post> {
        final String key;
        final boolean descending;

        FieldComparator(String key, boolean descending) {
            this.key = key;
            this.descending = descending;
        }

        @Override
        public int compare(Post a, Post b) {
            String first = a.sortValues.containsKey(key) ? a.sortValues.get(key) : "";
            String second = b.sortValues.containsKey(key) ? b.sortValues.get(key) : "";
            int result = first.compareToIgnoreCase(second);
            return descending ? -result : result;
        }
    }

    static class UpdatedComparator implements Comparator<Post> {
        @Override
        public int compare(Post a, Post b) {
            // Newest first; the update times are stored as sortable text.
            return b.tagline.compareTo(a.tagline);
        }
    }
}
