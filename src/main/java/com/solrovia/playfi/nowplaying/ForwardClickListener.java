/*
 * Handles the forward button by showing the fragment's wait dialog and then asking for the next
 * track on a new background thread.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;

import com.solrovia.playfi.Logger;

class ForwardClickListener implements View.OnClickListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    ForwardClickListener (NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("com.solrovia.playfi", "NowPlayingFragment - ======== mForwardButton onclick ================");
        // The dialog is shown before the thread starts. The runnable never dismisses it; the
        // fragment's periodic refresh does that later.
        fragment.showProgressDialog();
        new Thread(new NextTrackCheckRunnable(this)).start();
    }
}
