/*
 * Background task started by the previous button that calls the player's isStreaming for the
 * current zone.
 */
package com.solrovia.playfi.nowplaying;

class PreviousTrackRunnable implements Runnable {

    /**
     * {@link PreviousClickListener} reference.
     */
    final PreviousClickListener previousListener;

    /**
     * Constructor.
     *
     * @param previousListener {@link PreviousClickListener} reference.
     */
    PreviousTrackRunnable(PreviousClickListener previousListener) {
        this.previousListener = previousListener;
    }

    @Override
    public void run() {
        // This runs on the worker thread created by PreviousClickListener, so the player call does
        // not block the UI.
        this.previousListener.fragment.playbackController.isStreaming(this.previousListener.fragment.zoneManager.getCurrentZone());
    }

}
