/*
 * Marks every touch on the view it is attached to as handled by returning true, so the view's own
 * touch handling never runs.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    final RearChannelDistanceSelectionFragment owner;

    ConsumeTouchListener(RearChannelDistanceSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
