/*
 * Animates an image view from the album art holder's size to the info album art view's size over
 * the fragment's animation time, handing each frame to a LayoutResizeListener. Sizes are read when
 * run executes, so the views should already be laid out; before layout they read as zero.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Resizes the image view from the size of the album art holder to the size of the info album art view.
 */
class ResizeAnimationRunnable implements Runnable {

    final PodcastNowPlayingFragment fragment;

    final ImageView imageView;

    ResizeAnimationRunnable(final PodcastNowPlayingFragment fragment, final ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        final AnimatorSet resizeSet = new AnimatorSet();

        // Pivot X becomes the view's left position plus its width; with left 0 and width 300 it is
        // 300.
        imageView.setPivotX(imageView.getLeft() + imageView.getWidth());

        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragment.infoAlbumArtView.getLayoutParams();

        final int startBottomMargin = lp.bottomMargin;
        final int startTopMargin = lp.topMargin;
        final int startLeftMargin = lp.leftMargin;
        final int startRightMargin = lp.rightMargin;

        final int endHeight = fragment.infoAlbumArtView.getHeight();
        final int endWidth = fragment.infoAlbumArtView.getWidth();
        final int startHeight = fragment.albumArtHolder.getHeight();
        final int startWidth = fragment.albumArtHolder.getWidth();

        // The listener reads getAnimatedFraction, which goes from 0 to 1 over the duration
        // whatever float values are given here.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 0.0f);
        valueAnimator.setDuration(fragment.animTime);

        valueAnimator.addUpdateListener(new LayoutResizeListener(this,
                startWidth, endWidth, startHeight, endHeight, startBottomMargin,
                startTopMargin, startLeftMargin, startRightMargin));

        resizeSet.play(valueAnimator);

        resizeSet.start();

    }
}
