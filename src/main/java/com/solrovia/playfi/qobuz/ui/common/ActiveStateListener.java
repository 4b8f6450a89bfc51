package com.solrovia.playfi.qobuz.ui.common;

/**
 * An interface to allow setting a listener to monitor the current activity state.
 */
public interface ActiveStateListener {

    /**
     * Update the activity state
     *
     * @param isActive The activity state.
     */
    void setActive(boolean isActive);
}
