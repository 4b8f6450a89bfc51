/*
 * Per-frame listener for the maximize animation. It grows the album art view from the info album
 * art view's size to the holder's size while its margins shrink to zero. On each frame it
 * interpolates width, height and all four margins linearly by the animator's fraction and writes
 * them back into the view's FrameLayout parameters.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

class AlbumArtGrowListener implements ValueAnimator.AnimatorUpdateListener {
    final int startWidth;
    final int endWidth;
    final int startHeight;
    final int endHeight;
    final int bottomMargin;
    final int topMargin;
    final int leftMargin;
    final int rightMargin;
    final ImageView albumArtView;
    final NowPlayingFragment owner;

    AlbumArtGrowListener(NowPlayingFragment owner, int startWidth, int endWidth, int startHeight, int endHeight, int bottomMargin, int topMargin, int leftMargin, int rightMargin, ImageView albumArtView) {
        this.owner = owner;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.albumArtView = albumArtView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Linear interpolation from start to end: a start of 300 and an end of 1000 at fraction
        // 0.5 give 300 + 350 = 650; the int cast truncates toward zero.
        int currentWidth = startWidth + (int) (animation.getAnimatedFraction() * (endWidth - startWidth));
        int currentHeight = startHeight + (int) (animation.getAnimatedFraction() * (endHeight - startHeight));

        // Each margin falls from its captured value to 0, so 40 at fraction 0.25 gives 40 - 10 =
        // 30.
        int currentBottomMargin = bottomMargin - (int) (animation.getAnimatedFraction() * (0 + bottomMargin));
        int currentTopMargin = topMargin - (int) (animation.getAnimatedFraction() * (0 + topMargin));
        int currentLeftMargin = leftMargin - (int) (animation.getAnimatedFraction() * (0 + leftMargin));
        int currentRightMargin = rightMargin - (int) (animation.getAnimatedFraction() * (0 + rightMargin));

        // The cast requires the album art view's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) albumArtView.getLayoutParams();
        params.width = currentWidth;
        params.height = currentHeight;

        params.bottomMargin = currentBottomMargin;
        params.leftMargin = currentLeftMargin;
        params.topMargin = currentTopMargin;
        params.rightMargin = currentRightMargin;

        // Setting the parameters again requests a layout, so the new size shows on this frame.
        albumArtView.setLayoutParams(params);
    }
}
