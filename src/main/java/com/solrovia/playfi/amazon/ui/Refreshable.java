package com.solrovia.playfi.amazon.ui;

/**
 * This interface represents that a fragment is capable of refreshing its data.
 */
interface Refreshable {

    /**
     * Refresh the data within a fragment.
     */
    void refresh();
}
