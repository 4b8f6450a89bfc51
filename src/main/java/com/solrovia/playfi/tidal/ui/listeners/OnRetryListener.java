/*
 * Single-method callback; onRetry takes no arguments and returns nothing at all.
 */
package com.solrovia.playfi.tidal.ui.listeners;

public interface OnRetryListener {

    void onRetry();

}
