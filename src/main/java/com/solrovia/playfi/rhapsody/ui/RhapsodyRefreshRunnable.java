package com.solrovia.playfi.rhapsody.ui;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;

/**
 * Resumes the Rhapsody service; started on its own thread by MultiLoginOkListener
 *
 */
class RhapsodyRefreshRunnable implements Runnable {

    //the parent listener
    final MultiLoginOkListener parentListener;

    /**
     * Constructor
     *
     * @param parent - parent click listener
     */
    RhapsodyRefreshRunnable(MultiLoginOkListener parent) {
        parentListener = parent;
    }

    @Override
    public void run() {
        RhapsodyService.getInstance().reloadCurrentTrack();
    }

}
