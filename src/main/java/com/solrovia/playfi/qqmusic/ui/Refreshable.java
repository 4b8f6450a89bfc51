/*
 * Declares a single no-argument refresh callback for implementers.
 */
package com.solrovia.playfi.qqmusic.ui;

public interface Refreshable {
    void refresh();
}
