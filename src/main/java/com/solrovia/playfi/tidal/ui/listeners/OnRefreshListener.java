/*
 * Single-method callback; onRefresh takes no arguments and returns nothing at all.
 */
package com.solrovia.playfi.tidal.ui.listeners;

public interface OnRefreshListener {
    void onRefresh();
}
