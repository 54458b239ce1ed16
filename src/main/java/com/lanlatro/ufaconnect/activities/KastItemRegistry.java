/*
 * Static list of KastEntry objects shared by every caller in the process. It is created lazily and
 * can be reset to empty.
 */
package com.lanlatro.ufaconnect.activities;

import java.util.ArrayList;
import java.util.List;

public class KastItemRegistry {

    public static List<KastEntry> items = null;


    public static void reset() {
        // Replaces the list with a new empty one, so earlier entries are dropped.
        items = new ArrayList<>();
    }

    public static int size() {
        // Returns 0 when the list was never created.
        return items == null ? 0 : items.size();
    }

    public static void add(KastEntry data) {
        if (items == null)
            reset();

        items.add(data);
    }

    public static KastEntry get(int pos) {
        if (items == null)
            return null;

        // Returns null only when the list was never created. An out-of-range index throws from
        // ArrayList.get.
        return items.get(pos);
    }

}
