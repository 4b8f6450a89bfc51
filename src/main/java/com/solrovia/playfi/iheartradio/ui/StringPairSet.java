/*
 * Keeps one shared, duplicate-free list of string keys, each built from an id and an optional seed
 * id, so callers can add a pair, test-and-remove it, remove it, or clear everything.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.text.TextUtils;

import java.util.ArrayList;

/***
 * A singleton class that holds a list of id keys, optionally combined with a seed id.
 *
 */
public class StringPairSet {

    public static StringPairSet getInstance() { return SingletonHolder.INSTANCE; }

    private String buildKey(String id, String seedId) {
        // Adds a dash and the seed only when a seed is given: ("12", "7") gives "12-7", while
        // ("12", "") gives "12".
        return !TextUtils.isEmpty(seedId) ? id + "-" + seedId : id;
    }

    public void remove(String id, String seedId) {
        if ( null != this.keys && !TextUtils.isEmpty(id) ) {
            String key = buildKey(id, seedId);
            if ( this.keys.contains(key) ) { this.keys.remove(key); }
        }
    }

    public void add(String id, String seedId) {
        // The list is created lazily on the first add; the contains check keeps each key once.
        if ( null == this.keys ) { this.keys = new ArrayList<>(); }
        if ( !TextUtils.isEmpty(id) ) {
            String key = buildKey(id, seedId);
            if ( !this.keys.contains(key) ) {
                this.keys.add(key);
            }
        }
    }

    private StringPairSet() {
    }

    /** Holds the single static copy of the instance */
    private static class SingletonHolder { private static final StringPairSet INSTANCE = new StringPairSet(); }

    private ArrayList<String> keys;

    /**
     * Returns whether the key was present, removing it if so; gives false when the list was never
     * created or the id is empty.
     */
    public boolean removeIfPresent(String id, String seedId) {
        boolean thumbedUp = false;
        if ( null != this.keys && !TextUtils.isEmpty(id) ) {
            String key = buildKey(id, seedId);
            thumbedUp = this.keys.contains(key);
            if ( thumbedUp ) { this.keys.remove(key); }
        }
        return thumbedUp;
    }
    /***
     * Clears all the id's from the set
     */
    public void clear() {
        if ( null != this.keys ) { this.keys.clear(); }
    }
}
