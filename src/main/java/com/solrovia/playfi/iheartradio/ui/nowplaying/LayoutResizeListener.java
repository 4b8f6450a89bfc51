/*
 * On each animation frame, resizes the image view held by a ResizeAnimationRunnable from the start
 * size toward the end size and grows its margins from zero to the given values, writing them into
 * the view's FrameLayout params, so the view's parent must be a FrameLayout.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

class LayoutResizeListener implements ValueAnimator.AnimatorUpdateListener {

    final ResizeAnimationRunnable resizer;

    final int startWidth;

    final int endWidth;

    final int startHeight;

    final int endHeight;

    final int leftMargin;

    final int rightMargin;

    final int bottomMargin;

    final int topMargin;

    LayoutResizeListener(final ResizeAnimationRunnable resizer, final int startWidth, final int endWidth, final int startHeight, final int endHeight,
            final int bottomMargin, final int topMargin, final int leftMargin, final int rightMargin) {

        this.resizer = resizer;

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
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        // The product is truncated toward zero; with start 400, end 100 and fraction 0.5, 400 -
        // (int) 150 gives 250, and fraction 1 gives exactly the end value.
        final int nextWidth = startWidth - (int) ((startWidth - endWidth) * valueAnimator.getAnimatedFraction());
        final int nextHeight = startHeight - (int) ((startHeight - endHeight) * valueAnimator.getAnimatedFraction());

        // Margins start at zero whatever the layout had; a margin of 20 at fraction 0.5 becomes
        // 10.
        final int nextBottom = 0 + (int) ((bottomMargin + 0) * valueAnimator.getAnimatedFraction());
        final int nextTop = 0 + (int) ((topMargin + 0) * valueAnimator.getAnimatedFraction());
        final int nextLeft = 0 + (int) ((leftMargin + 0) * valueAnimator.getAnimatedFraction());
        final int nextRight = 0 + (int) ((rightMargin + 0) * valueAnimator.getAnimatedFraction());

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) resizer.imageView.getLayoutParams();

        lp.width = nextWidth;
        lp.height = nextHeight;

        lp.bottomMargin = nextBottom;
        lp.leftMargin = nextLeft;
        lp.topMargin = nextTop;
        lp.rightMargin = nextRight;

        // Setting the params again is what makes the view lay out with the new size and margins.
        resizer.imageView.setLayoutParams(lp);
    }
}
