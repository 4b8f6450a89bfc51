/*
 * A card view that passes touch events it sees during interception to an optional listener but
 * never claims them, so child views still handle the gestures.
 */
package com.solrovia.playfi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.cardview.widget.CardView;

public class TouchableCardView extends CardView
{
    private OnTouchInterceptListener touchListener;

    public TouchableCardView(Context context) {
        super(context);
    }

    public TouchableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // With no listener set, events pass through unobserved.
        if (this.touchListener != null)
        {
            touchListener.onTouchIntercept(this, ev);
        }
        // never actually intercept events
        return false;
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null stops reports.
     */
    public void setOnTouchInterceptListener(OnTouchInterceptListener listener)
    {
        touchListener = listener;
    }

    /**
     * The method returns nothing, so a listener can observe an event but cannot stop its delivery.
     */
    public interface OnTouchInterceptListener {
        public void onTouchIntercept(View v, MotionEvent ev);
    }

}
