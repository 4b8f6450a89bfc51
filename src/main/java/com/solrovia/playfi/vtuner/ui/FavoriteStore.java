/*
 * Process-wide list of non-empty ids in insertion order, created lazily through a holder class.
 * The backing list is created on the first addItem. addItem ignores empty and duplicate ids, and
 * removeItem reports whether the id was present. clear empties the list but keeps it allocated.
 */
package com.solrovia.playfi.vtuner.ui;

import android.text.TextUtils;

import java.util.ArrayList;

public class FavoriteStore {

    private static class SingletonHolder {
        private static final FavoriteStore instance = new FavoriteStore();
    }

    public static FavoriteStore getInstance() {
        return SingletonHolder.instance;
    }

    private ArrayList<String> items;

    private FavoriteStore() {
    }

    public void addItem(String id) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(id)) {
            if (!items.contains(id)) {
                items.add(id);
            }
        }
    }

    public boolean removeItem(String name) {
        boolean isRemoved = false;
        if (items != null && !TextUtils.isEmpty(name)) {
            isRemoved = items.contains(name);
            if (isRemoved) {
                items.remove(name);
            }
        }
        return isRemoved;
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }
}
