package com.solrovia.playfi.dialogs;

/**
 * Notified when the local media content changes
 *
 * @see MediaContentObserver
 */
public interface ChangeListener {
    /**
     * Notify when the database changed
     */
    void onChanged(boolean selfChange);

}
