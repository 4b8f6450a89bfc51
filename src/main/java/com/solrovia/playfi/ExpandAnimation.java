/*
 * Grows a view's layout height from zero toward a measured target height, requesting a layout on
 * each frame. On the last frame it switches to WRAP_CONTENT so the view can follow its content
 * afterward.
 */
package com.solrovia.playfi;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation to expand a view.
 */
final class ExpandAnimation extends Animation {

    final View view;
    final int targetHeight;

    ExpandAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    /**
     * For a target of 300, a time of 0.5 gives a height of 150.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Calculate new height
        view.getLayoutParams().height = interpolatedTime == 1
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
