/*
 * Stores a key, an index and a value at construction, and when run passes them to addSearch on the
 * playbackLoader of the RhapsodySingleton returned by getInstance.
 */
package com.solrovia.playfi.rhapsody.ui;

class DeferredCallRunnable implements Runnable {
    final RhapsodySingleton singleton;
    final String key;
    final int index;
    final String value;

    /* package */ DeferredCallRunnable(final RhapsodySingleton singleton, final String key,
            final int index, final String value) {
        this.singleton = singleton;
        this.key = key;
        this.index = index;
        this.value = value;
    }

    @Override
    public void run() {
        RhapsodySingleton.getInstance().playbackLoader.addSearch(key, index, value);
    }
}
