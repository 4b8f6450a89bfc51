/*
 * Declares one no-argument refresh() callback for implementing classes to provide.
 */
package com.solrovia.playfi.rhapsody.ui;

public interface Refreshable {
    void refresh();
}
