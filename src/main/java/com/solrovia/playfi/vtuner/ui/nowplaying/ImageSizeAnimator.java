/*
 * Per-frame listener, driven by ImageAnimationStarter, that moves the starter's image from a start
 * size to an end size while growing its four margins from zero up to the given values. Each update
 * works out all six values from the animator's fraction and writes them into the image's
 * FrameLayout params. The image is read through the starter on every frame instead of being stored
 * here.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

class ImageSizeAnimator implements ValueAnimator.AnimatorUpdateListener {

    private final ImageAnimationStarter host;
    private final int startWidth;
    private final int endWidth;
    private final int startHeight;
    private final int endHeight;
    private final int bottomMargin;
    private final int topMargin;
    private final int leftMargin;
    private final int rightMargin;

    ImageSizeAnimator(ImageAnimationStarter host, int startWidth, int endWidth,
                      int startHeight, int endHeight, int bottomMargin, int topMargin,
                      int leftMargin, int rightMargin) {
        this.host = host;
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
        // Same result as start + fraction*(end - start): start 600, end 300 and fraction 0.5 give
        // 600 - 150 = 450, and fraction 1 gives 300.
        final int targetWidth = startWidth - (int) ((animation.getAnimatedFraction()*(startWidth - endWidth)));
        final int targetHeight = startHeight - (int) ((animation.getAnimatedFraction()*(startHeight - endHeight)));
        // Margins start at zero; a top margin of 24 is 12 at fraction 0.5 and 24 at fraction 1,
        // ending on the info view's margins.
        final int targetBottomMargin = (int) (0 + (animation.getAnimatedFraction()*(bottomMargin - 0)));
        final int targetTopMargin = (int) (0 + (animation.getAnimatedFraction()*(topMargin - 0)));
        final int targetLeftMargin = (int) (0 + (animation.getAnimatedFraction()*(leftMargin - 0)));
        final int targetRightMargin = (int) (0 + (animation.getAnimatedFraction()*(rightMargin - 0)));

        // The cast requires the image's params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams targetLp = (FrameLayout.LayoutParams) host.image.getLayoutParams();

        targetLp.width = targetWidth;
        targetLp.height = targetHeight;
        targetLp.bottomMargin = targetBottomMargin;
        targetLp.leftMargin = targetLeftMargin;
        targetLp.topMargin = targetTopMargin;
        targetLp.rightMargin = targetRightMargin;
        // Setting the params again is what gets the new size and margins laid out on this frame.
        host.image.setLayoutParams(targetLp);
    }
}
