/*
 * Per-frame listener for the shrink animation started by AlbumArtAnimationRunnable. It moves the
 * album art view from the holder's size down to the info album art view's size while the four
 * margins grow from 0 to the info view's margins. Values are interpolated linearly by the animated
 * fraction and written into the view's FrameLayout parameters through the runnable's view.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

class AlbumArtShrinkListener implements ValueAnimator.AnimatorUpdateListener {
    final int startWidth;
    final int endWidth;
    final int startHeight;
    final int endHeight;
    final int bottomMargin;
    final int topMargin;
    final int leftMargin;
    final int rightMargin;
    final AlbumArtAnimationRunnable owner;

    AlbumArtShrinkListener(AlbumArtAnimationRunnable owner, int startWidth, int endWidth, int startHeight, int endHeight, int bottomMargin, int topMargin, int leftMargin, int rightMargin) {
        this.owner = owner;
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
        // Here startWidth is the holder width and endWidth the info view width, as passed in by
        // the runnable; going from 1000 to 300 at fraction 0.5 gives 1000 - 350 = 650.
        int currentWidth = startWidth - (int) (animation.getAnimatedFraction() * (startWidth - endWidth));
        int currentHeight = startHeight - (int) (animation.getAnimatedFraction() * (startHeight - endHeight));

        // The margins rise from 0 to the captured value, the reverse of the grow listener, so at
        // fraction 1 they equal the info view's margins.
        int currentBottomMargin = 0 + (int) (animation.getAnimatedFraction() * (0 + bottomMargin));
        int currentTopMargin = 0 + (int) (animation.getAnimatedFraction() * (0 + topMargin));
        int currentLeftMargin = 0 + (int) (animation.getAnimatedFraction() * (0 + leftMargin));
        int currentRightMargin = 0 + (int) (animation.getAnimatedFraction() * (0 + rightMargin));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) owner.albumArtView.getLayoutParams();
        params.width = currentWidth;
        params.height = currentHeight;

        params.bottomMargin = currentBottomMargin;
        params.leftMargin = currentLeftMargin;
        params.topMargin = currentTopMargin;
        params.rightMargin = currentRightMargin;

        owner.albumArtView.setLayoutParams(params);
    }
}
