package com.solrovia.playfi.surroundsound.setup;

import android.view.MotionEvent;
import android.view.View;

/**
 * Every touch counts as handled whatever its action, so the view's own click and long-press
 * handling never runs.
 */
class ConsumeTouchListener2 implements View.OnTouchListener {
    final RearChannelSpeakerSelectionFragment host;

    ConsumeTouchListener2(RearChannelSpeakerSelectionFragment host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /* Consume the touch event without handling it. This prevents the touches from
         * passing through to the list item entries below this header view. */
        return true;
    }
}
