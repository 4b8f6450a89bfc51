/*
 * Click handler that forwards any click to the owning now-playing fragment's overlay toggle and
 * passes the clicked view along.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class ControlClickListener implements View.OnClickListener {
    final AbstractNowPlayingFragment owner;

    ControlClickListener(AbstractNowPlayingFragment abstractNowPlayingFragment) {
        this.owner = abstractNowPlayingFragment;
    }

    public void onClick(View view) {
        owner.onOverlayToggled(view);
    }
}
