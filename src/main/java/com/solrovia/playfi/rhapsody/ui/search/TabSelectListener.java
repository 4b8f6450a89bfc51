package com.solrovia.playfi.rhapsody.ui.search;

/**
 * Callback for selecting a tab by its index.
 */

interface TabSelectListener {
    /**
     * Implementations switch to the tab at the given index.
     */
    void selectTab(int index);
}
