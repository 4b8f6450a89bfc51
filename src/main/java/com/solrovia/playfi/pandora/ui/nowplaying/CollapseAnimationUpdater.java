/*
 * Per-frame animation listener that resizes the holder's view from startWidth/startHeight to
 * endWidth/endHeight and grows each margin linearly from 0 to its stored value. Every value is
 * recomputed from the animated fraction and written back through the view's layout params. Those
 * params must be FrameLayout.LayoutParams, or the cast throws ClassCastException.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

/**
 * Class: CollapseAnimationUpdater - animates the holder's view toward the second size while
 * growing its margins from zero.
 */
class CollapseAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Only holder.view is read, so that is the view being resized.
     */
    final PivotAnimationStarter holder;
    final int startWidth, endWidth;
    final int startHeight, endHeight;
    final int bottomMargin, topMargin, leftMargin, rightMargin;

    CollapseAnimationUpdater(
            PivotAnimationStarter holder, int startWidth, int endWidth, int startHeight, int endHeight, int bottomMargin,
            int topMargin, int leftMargin, int rightMargin) {
        this.holder = holder;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Computed as start minus fraction times (start - end), with the product truncated; e.g.
        // start 300, end 200, fraction 0.5 gives 250, and fraction 1 lands exactly on end.
        int width = startWidth - (int) (animation.getAnimatedFraction() * (startWidth - endWidth));
        int height = startHeight - (int) (animation.getAnimatedFraction() * (startHeight - endHeight));
        // Each margin starts at 0 and reaches its stored value at fraction 1; e.g. bottomMargin 40
        // at fraction 0.25 gives 10.
        int bottom = 0 + (int) (animation.getAnimatedFraction() * (bottomMargin + 0));
        int top = 0 + (int) (animation.getAnimatedFraction() * (topMargin + 0));
        int left = 0 + (int) (animation.getAnimatedFraction() * (leftMargin + 0));
        int right = 0 + (int) (animation.getAnimatedFraction() * (rightMargin + 0));
        // The params object is changed in place and then set again, so the view requests a new
        // layout with the new values.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.bottomMargin = bottom;
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        holder.view.setLayoutParams(params);
    }
}
