/*
 * A process-wide singleton that keeps unique, non-empty artist id strings in insertion order. A
 * holder class creates the instance on the first getInstance call.
 */
package com.solrovia.playfi.qobuz.ui;

import android.text.TextUtils;

import java.util.ArrayList;

public class QobuzArtistIdStore {

    private ArrayList<String> artistIds;

    private static class SingletonHolder {
        private static final QobuzArtistIdStore instance = new QobuzArtistIdStore();
    }

    public static QobuzArtistIdStore getInstance() {
        return SingletonHolder.instance;
    }

    private QobuzArtistIdStore() {}

    public void addId(String id) {
        // The list is created on the first add; removeId and clearIds treat a list that was never
        // created as empty.
        if(artistIds == null) {
            artistIds = new ArrayList<>();
        }
        if(!TextUtils.isEmpty(id) && !artistIds.contains(id)) {
            artistIds.add(id);
        }
    }

    /**
     * Returns true only when the id was present; a null, empty or unknown id returns false.
     */
    public boolean removeId(String id) {
        boolean removed = false;
        if(artistIds != null && !TextUtils.isEmpty(id)) {
            if(artistIds.contains(id)) {
                artistIds.remove(id);
                removed = true;
            }
        }
        return removed;
    }

    public void clearIds() {
        if(artistIds != null) {
            artistIds.clear();
        }
    }
}
