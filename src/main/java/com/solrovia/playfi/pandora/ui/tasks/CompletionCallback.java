package com.solrovia.playfi.pandora.ui.tasks;

/**
 * Callback interface to be notified of completion.
 */
public interface CompletionCallback {

    /**
     * Event called on completion.
     */
    void onComplete();
}
