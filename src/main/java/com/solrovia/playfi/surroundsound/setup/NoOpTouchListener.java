/*
 * Consumes every touch on the view it is attached to by returning true, so no touch reaches the
 * view's own handling.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes all touch events
 */
class NoOpTouchListener implements View.OnTouchListener {

    final RearChannelSetupFragment host;

    NoOpTouchListener(RearChannelSetupFragment host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
