/*
 * Runnable that, when run, sets the view's pivot X and starts a one-animator AnimatorSet driven by
 * CollapseAnimationUpdater. It reads the album art view's margins and size and the holder's size
 * from the host fragment. It then resizes from the holder's size toward the album art's size while
 * the margins grow from 0.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Class: PivotAnimationStarter - sets the view's pivot and starts the album art size animation.
 */
class PivotAnimationStarter implements Runnable {
    final NowPlayingFragment host;
    final ImageView view;


    PivotAnimationStarter(NowPlayingFragment host, ImageView view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void run() {
        AnimatorSet animatorSet = new AnimatorSet();
        view.setPivotX(view.getLeft() + view.getWidth());
        // The album art's params must be RelativeLayout.LayoutParams; its current margins become
        // the targets the updater grows toward.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (host.albumArtView.getLayoutParams());
        final int bottomMargin = params.bottomMargin;
        final int topMargin = params.topMargin;
        final int leftMargin = params.leftMargin;
        final int rightMargin = params.rightMargin;
        final int animationDuration = host.animationDuration2;
        // Sizes are read when run executes; before layout, getWidth and getHeight return 0.
        final int startHeight = host.albumArtView.getHeight();
        final int startWidth = host.albumArtView.getWidth();
        final int endHeight = host.albumArtHolder.getHeight();
        final int endWidth = host.albumArtHolder.getWidth();
        // The 0-to-0 values are never used; the updater reads getAnimatedFraction, which still
        // runs from 0 to 1 over the duration.
        ValueAnimator bottomMarginAnimator = ValueAnimator.ofFloat(0, 0);
        bottomMarginAnimator.setDuration(animationDuration);

        // The ends are passed crossed over: the holder size becomes the updater's start and the
        // album art size becomes its end.
        CollapseAnimationUpdater handler = new CollapseAnimationUpdater(
                PivotAnimationStarter.this, endWidth, startWidth, endHeight, startHeight, bottomMargin, topMargin, leftMargin, rightMargin);
        bottomMarginAnimator.addUpdateListener(handler);

        animatorSet.play(bottomMarginAnimator);
        animatorSet.start();
    }

}
