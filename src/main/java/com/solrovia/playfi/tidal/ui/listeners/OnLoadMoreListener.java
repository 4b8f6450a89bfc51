/*
 * Single-method callback; onLoadMore takes no arguments and returns nothing at all.
 */
package com.solrovia.playfi.tidal.ui.listeners;

public interface OnLoadMoreListener {
    void onLoadMore();
}
