/*
 * Touch listener that returns true for every event, so each touch on the view it is attached to
 * counts as consumed.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    final RearChannelEditIntroFragment instance;

    ConsumeTouchListener(RearChannelEditIntroFragment instance) {
        this.instance = instance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
