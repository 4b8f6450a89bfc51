/*
 * Runnable that passes one search term string to the owner's search history store through
 * saveSearchTerm; deleteCacheEntry runs it on its own thread.
 */
package com.solrovia.playfi.kkbox;

class CacheEntryRemover implements Runnable {

    final KKBoxSingleton owner;
    final String key;

    CacheEntryRemover(KKBoxSingleton instance, String string) {
        owner = instance;
        key = string;
    }

    @Override
    public void run() {
        owner.cache.saveSearchTerm(key);
    }
}
