package com.solrovia.playfi.qobuz.ui.common;

/**
 * A simple Interface for defining the ability to refresh a specific component.
 */
public interface Refreshable {
    /**
     * Refresh the desired component.
     */
    void refresh();
}
