/*
 * Shrinks a view's layout height from a starting height toward zero over the animation's duration,
 * requesting a layout on each frame. On the final frame it sets the view to GONE instead of
 * setting a height.
 */
package com.solrovia.playfi;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation to collapse a view.
 */
final class CollapseAnimation extends Animation {

    final View view;
    final int targetHeight;

    CollapseAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Calculate new height and hide view
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // For a target of 200, a time of 0.25 gives 200 - 50 = 150.
            layoutParams.height = targetHeight - (int) (targetHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
