/*
 * Consumes every touch event on the view it is attached to, so that view's own click and touch
 * handling never run.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockingListener implements View.OnTouchListener {
    final RearChannelEditFragment fragment;

    TouchBlockingListener(RearChannelEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Eat all touch.
        return true;
    }
}
