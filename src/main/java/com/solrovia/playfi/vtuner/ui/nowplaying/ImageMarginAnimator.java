/*
 * Per-frame listener that moves an image's width and height from start values to end values while
 * shrinking its four margins from the given values down to zero. This is the opposite margin
 * direction to ImageSizeAnimator. Each update works out all six values from the animator's
 * fraction, writes them into the image's FrameLayout params and applies them again.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

class ImageMarginAnimator implements ValueAnimator.AnimatorUpdateListener {

    private final VtunerNowPlayingFragment host;
    private final int startWidth;
    private final int endWidth;
    private final int startHeight;
    private final int endHeight;
    private final int bottomMargin;
    private final int topMargin;
    private final int leftMargin;
    private final int rightMargin;
    private final ImageView image;

    ImageMarginAnimator(VtunerNowPlayingFragment host, int startWidth, int endWidth,
                               int startHeight, int endHeight, int bottomMargin, int topMargin,
                               int leftMargin, int rightMargin, ImageView image) {
        this.host = host;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.image = image;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        // For example, startWidth 200, endWidth 400 and fraction 0.25 give 200 + (int) 50 = 250;
        // the int cast truncates toward zero, and fraction 1 lands exactly on the end value.
        final int targetWidth = startWidth + (int) ((valueAnimator.getAnimatedFraction()*(endWidth - startWidth)));
        final int targetHeight = startHeight + (int) ((valueAnimator.getAnimatedFraction()*(endHeight - startHeight)));
        // A margin of 40 at fraction 0.25 becomes 40 - 10 = 30, and reaches 0 at fraction 1.
        final int targetBottomMargin = bottomMargin - (int) ((valueAnimator.getAnimatedFraction()*(bottomMargin - 0)));
        final int targetTopMargin = topMargin - (int) ((valueAnimator.getAnimatedFraction()*(topMargin - 0)));
        final int targetLeftMargin = leftMargin - (int) ((valueAnimator.getAnimatedFraction()*(leftMargin - 0)));
        final int targetRightMargin = rightMargin - (int) ((valueAnimator.getAnimatedFraction()*(rightMargin - 0)));

        // The cast requires the image's params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams targetLp = (FrameLayout.LayoutParams) image.getLayoutParams();

        targetLp.width = targetWidth;
        targetLp.height = targetHeight;
        targetLp.bottomMargin = targetBottomMargin;
        targetLp.leftMargin = targetLeftMargin;
        targetLp.topMargin = targetTopMargin;
        targetLp.rightMargin = targetRightMargin;
        // The params are set again rather than only changed in place, so the image's new size and
        // margins are laid out on this frame.
        image.setLayoutParams(targetLp);

    }
}
