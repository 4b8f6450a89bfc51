/*
 * On each animation frame, resizes the given image view from the start size to the end size while
 * its margins shrink from the given start values to zero. Values come from the animator's fraction
 * and are written into the view's FrameLayout params, so the view's parent must be a FrameLayout.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

class ReverseResizeListener implements ValueAnimator.AnimatorUpdateListener {

    final PodcastNowPlayingFragment fragment;

    final ImageView imageView;

    final int startWidth;

    final int endWidth;

    final int startHeight;

    final int endHeight;

    final int startLeftMargin;

    final int startRightMargin;

    final int startBottomMargin;

    final int startTopMargin;

    ReverseResizeListener(final PodcastNowPlayingFragment fragment, final int startWidth, final int endWidth, final int startHeight, final int endHeight,
            final int startBottomMargin, final int startTopMargin, final int startLeftMargin, final int startRightMargin, final ImageView imageView) {

        this.fragment = fragment;

        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.endHeight = endHeight;

        this.startBottomMargin = startBottomMargin;
        this.startTopMargin = startTopMargin;
        this.startLeftMargin = startLeftMargin;
        this.startRightMargin = startRightMargin;

        this.imageView = imageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        // The size step adds a truncated share of the difference; with start 100, end 400 and
        // fraction 0.25, 100 + 75 gives 175, and fraction 1 gives exactly 400.
        final int nextWidth = startWidth + (int) ((endWidth - startWidth) * valueAnimator.getAnimatedFraction());
        final int nextHeight = startHeight + (int) ((endHeight - startHeight) * valueAnimator.getAnimatedFraction());

        // Each margin loses its fraction of itself, reaching zero at fraction 1; a start margin of
        // 20 at fraction 0.25 is 20 - 5 = 15.
        final int nextBottom = startBottomMargin - (int) ((startBottomMargin + 0) * valueAnimator.getAnimatedFraction());
        final int nextTop = startTopMargin - (int) ((startTopMargin + 0) * valueAnimator.getAnimatedFraction());
        final int nextLeft = startLeftMargin - (int) ((startLeftMargin + 0) * valueAnimator.getAnimatedFraction());
        final int nextRight = startRightMargin - (int) ((startRightMargin + 0) * valueAnimator.getAnimatedFraction());

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();

        lp.width = nextWidth;
        lp.height = nextHeight;

        lp.bottomMargin = nextBottom;
        lp.leftMargin = nextLeft;
        lp.topMargin = nextTop;
        lp.rightMargin = nextRight;

        // Setting the params again makes the view lay out with the new size and margins.
        imageView.setLayoutParams(lp);
    }
}
