/*
 * Callback interface with one no-argument method, onRefresh, and nothing else.
 */
package com.solrovia.playfi.qqmusic;

public interface LibraryUpdateListener {
    public abstract void onRefresh();
}
