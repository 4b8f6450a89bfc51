/*
 * Per-frame animation listener that resizes the given ImageView from the start size to the end
 * size while shrinking each margin from its stored value to 0. This margin motion is the reverse
 * of CollapseAnimationUpdater. Every value is recomputed from the animated fraction on each call
 * and written back through the view's FrameLayout.LayoutParams.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Class: ExpandAnimationUpdater - animates the view from the start size to the end size while
 * shrinking its margins to zero.
 */
class ExpandAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    final NowPlayingFragment host;
    final int startWidth, endWidth;
    final int startHeight, endHeight;
    final int bottomMargin, topMargin, leftMargin, rightMargin;
    /**
     * The view that is resized; host is stored but is not read in this class.
     */
    final ImageView view;

    ExpandAnimationUpdater(
            NowPlayingFragment host, int startWidth, int endWidth, int startHeight, int endHeight, int bottomMargin,
            int topMargin, int leftMargin, int rightMargin, ImageView view) {

        this.host = host;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Computed as start plus (end - start) times fraction, with the product truncated; e.g.
        // start 200, end 300, fraction 0.5 gives 250, and fraction 1 gives exactly 300.
        int width = startWidth + (int) ((endWidth - startWidth) * animation.getAnimatedFraction());
        int height = startHeight + (int) ((endHeight - startHeight) * animation.getAnimatedFraction());
        // Computed as margin minus the truncated margin times fraction; e.g. 40 at fraction 0.3
        // gives 28, and fraction 1 gives 0.
        int bottom = 0 + bottomMargin - (int) ((bottomMargin + 0) * animation.getAnimatedFraction());
        int top = 0 + topMargin - (int) ((topMargin + 0) * animation.getAnimatedFraction());
        int left = 0 + leftMargin - (int) ((leftMargin + 0) * animation.getAnimatedFraction());
        int right = 0 + rightMargin - (int) ((rightMargin + 0) * animation.getAnimatedFraction());
        // The cast requires the view's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.bottomMargin = bottom;
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        view.setLayoutParams(params);
    }
}
