/*
 * Turns a tap on the speaker image into a speaker by sampling the pixel color under the finger. It
 * then asks the host to start setup for that speaker with its assigned distance.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.MotionEvent;
import android.view.View;

import com.solrovia.playfi.surroundsound.SpeakerType;

/**
 * Handles taps on the speaker image, launching setup of the tapped speaker
 */
class SpeakerTouchListener implements View.OnTouchListener {

    final RearChannelSetupFragment host;

    SpeakerTouchListener(RearChannelSetupFragment host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Shifts the coordinates into the content area so x and y index the drawn image, not
            // the padded view. For example, a tap at x 50 with left padding 10 samples column 40.
            int x = (int) event.getX() - v.getPaddingLeft();
            int y = (int) event.getY() - v.getPaddingTop();
            int width = v.getWidth() - (v.getPaddingLeft() + v.getPaddingRight());
            int height = v.getHeight() - (v.getPaddingTop() + v.getPaddingBottom());
            // Taps that land in the padding are ignored.
            if (x >= 0 && x < width && y >= 0 && y < height) {
                int colorVal = host.getPixelColor(v, x, y);
                SpeakerType speakerType = host.getSpeakerType(colorVal);
                if (speakerType != null) {
                    host.launchSpeakerSetup(speakerType, host.assignedDistances.get(speakerType));
                }
            }
        }
        // Returns true for every event, including down and move, so the view keeps the whole
        // gesture and receives the ACTION_UP.
        return true;
    }

}
