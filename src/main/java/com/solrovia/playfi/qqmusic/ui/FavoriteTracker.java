/*
 * Keeps a process-wide, in-memory set of favorite keys behind a lazily created singleton. add and
 * remove build the same key from an item id and an optional section, so one id can be marked
 * separately in different sections. The backing list is created on the first add, and duplicates
 * and empty ids are ignored. clear empties the list without dropping it.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.text.TextUtils;

import java.util.ArrayList;

public class FavoriteTracker {

    private ArrayList<String> favorites;

    public static FavoriteTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FavoriteTracker() {
    }

    private static class InstanceHolder {
        private static final FavoriteTracker INSTANCE = new FavoriteTracker();
    }

    public void add(final String id, final String section) {
        // The list is created on the first add, so remove and clear must allow for it still being
        // null.
        if (favorites == null) {
            favorites = new ArrayList<String>();
        }
        if (!TextUtils.isEmpty(id)) {
            String key = makeKey(id, section);
            if (!favorites.contains(key)) {
                favorites.add(key);
            }
        }
    }

    public boolean remove(final String id, final String section) {
        boolean result = false;
        // An empty id or an empty tracker returns false without touching the list.
        if (favorites != null && !TextUtils.isEmpty(id)) {
            String key = makeKey(id, section);
            result = favorites.contains(key);
            if (result) {
                favorites.remove(key);
            }
        }
        return result;
    }

    public void clear() {
        if(favorites != null) {
            favorites.clear();
        }
    }

    private String makeKey(final String id, final String section) {
        // Example: id "42" with section "album" gives "42-album"; with a null or empty section it
        // gives just "42".
        if (!TextUtils.isEmpty(section)) {
            return id + "-" + section;
        }
        return id;
    }
}
