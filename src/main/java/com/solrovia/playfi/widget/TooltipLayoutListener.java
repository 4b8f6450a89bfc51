/*
 * Waits for the anchor view's layout, computes its on-screen center, and asks TooltipController to
 * show the tooltip there, once.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class TooltipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TooltipController owner;

    final View anchorView;
    final Activity activity;
    final int position;
    final String title;
    final String text;
    final TooltipCallback callback;

    TooltipLayoutListener(TooltipController owner, View anchorView, Activity activity, int position, String title, String text, TooltipCallback callback) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.activity = activity;
        this.position = position;
        this.title = title;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, because global layout fires on every layout pass and
        // would show the tooltip again each time. removeGlobalOnLayoutListener is the name used
        // before API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        int[] location = new int[2];
        this.anchorView.getLocationOnScreen(location);

        // The center is the screen position plus half the size: left 100 and width 50 give 125.
        // Integer division drops odd halves.
        int ax = location[0] + (this.anchorView.getWidth() / 2);
        int ay = location[1] + (this.anchorView.getHeight() / 2);
        // A zero-size rect at the center, so the target is a single point.
        Rect r = new Rect(ax, ay, ax, ay);

        owner.showAt(activity, r, position, title, text, callback);
    }
}
