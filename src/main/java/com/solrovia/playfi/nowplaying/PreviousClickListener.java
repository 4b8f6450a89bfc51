/*
 * Handles the previous button by showing the fragment's wait dialog and running
 * PreviousTrackRunnable on a new thread, so the player call stays off the UI thread.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    PreviousClickListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgressDialog();
        new Thread(new PreviousTrackRunnable(this)).start();
    }
}
