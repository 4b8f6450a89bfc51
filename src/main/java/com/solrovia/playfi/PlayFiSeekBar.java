/*
 * Separates taps from drags on the seek bar. Each touch event measures how far the touch lies from
 * the current progress, as a percentage of the bar's width. A touch more than 15 points away on
 * either side is consumed as a tap and never reaches the base class. A nearer touch switches to
 * DRAG, and from then on every event goes to AppCompatSeekBar until onStopTrackingTouch resets the
 * state to IDLE. After lockTouch, the base class receives every event.
 */
package com.solrovia.playfi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/*
* This class extends from AppCompatSeekBar in order to accommodate click interaction with the SeekBar alongside of drag interaction.
 */
public class PlayFiSeekBar extends AppCompatSeekBar {

    private enum TouchState {TAP, DRAG, IDLE}

    /**
     * TAP is only held for the duration of a seek call; between events the state is either IDLE or
     * DRAG.
     */
    private TouchState touchState;

    /**
     * Set by lockTouch; while true, onTouchEvent does no tap detection.
     */
    private boolean touchLocked;

    private final String logTag = "PlayFiSeekbar";

    public PlayFiSeekBar(Context context) {
        super(context);

        touchState = TouchState.IDLE;
        touchLocked = false;
    }

    public PlayFiSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchState = TouchState.IDLE;
    }

    public PlayFiSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchState = TouchState.IDLE;
    }

    public void lockTouch() {
        touchLocked = true;
    }

    /**
     * Must be called by the owner to leave DRAG; until then, every touch, including a far tap, is
     * passed to the base class.
     */
    public void onStopTrackingTouch() {
        Logger.info(logTag, "onStopTrackingTouchCalled()");
        touchState = TouchState.IDLE;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if(touchLocked){
            return super.onTouchEvent(event);
        }

        int width = getMeasuredWidth();

        // distance of the touch from the current progress, in percent of the bar's width
        float x = event.getX();
        // The value is a percentage compared against getProgress(), so the scale matches when the
        // bar's max is 100. Example: width 1000, x 800 and progress 50 give 30, which is a forward
        // tap; x 550 gives 5, which starts a drag.
        float p = (x * 100 / width) - getProgress();

        // Once a drag has started, the distance is ignored, so the thumb can be dragged across the
        // whole bar.
        if (touchState == TouchState.DRAG) {
            return super.onTouchEvent(event);
        }

        if (p > 15) {
            touchState = TouchState.TAP;
            seekForward();
            touchState = TouchState.IDLE;
            // Returning true without calling super means the base class never moves the progress
            // for a tap.
            return true;
        }

        if (p < -15) {
            touchState = TouchState.TAP;
            seekBackward();
            touchState = TouchState.IDLE;
            return true;
        }

        touchState = TouchState.DRAG;
        return super.onTouchEvent(event);
    }

    private void seekForward(){
    }

    private void seekBackward(){
    }
}
