/*
 * Touch listener that returns true for every event, so the view it is attached to never runs its
 * own touch handling.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MotionEvent;
import android.view.View;

class ConsumingTouchListener implements View.OnTouchListener {
    final GenericListAdapter adapter;

    ConsumingTouchListener(GenericListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consume all touch events triggered over this View.
        return true;
    }
}
