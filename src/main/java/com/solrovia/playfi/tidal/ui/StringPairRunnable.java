/*
 * Adds one key and value pair through addSearch on the search history store held by the
 * TidalUiManager singleton, for use on a new thread.
 */
package com.solrovia.playfi.tidal.ui;

class StringPairRunnable implements Runnable {
    final TidalUiManager owner;
    final String key;
    final String value;

    StringPairRunnable(TidalUiManager owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        TidalUiManager.getInstance().imageCache.addSearch(key, value);
    }
}
