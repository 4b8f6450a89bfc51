/*
 * Callback with two no-argument methods, onSelectAll and onClearSelection, returning nothing.
 */
package com.solrovia.playfi.tidal.ui.listeners;

public interface OnSelectionListener {

    void onSelectAll();

    void onClearSelection();

}
