/*
 * Runs, once posted to the album art view, the animation that shrinks the album art from the
 * holder's size to the info album art view's size. The sizes and the info view's margins are read
 * when run, then handed to an AlbumArtShrinkListener, which resizes the view on each frame for the
 * fragment's animDuration.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class AlbumArtAnimationRunnable implements Runnable {
    final ImageView albumArtView;
    final NowPlayingFragment owner;

    AlbumArtAnimationRunnable(NowPlayingFragment owner, ImageView albumArtView) {
        this.owner = owner;
        this.albumArtView = albumArtView;
    }

    @Override
    public void run() {
        AnimatorSet set = new AnimatorSet();
        albumArtView.setPivotX(albumArtView.getLeft() + albumArtView.getWidth());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.infoAlbumArtView.getLayoutParams();

        int bottomMargin = params.bottomMargin;
        int topMargin = params.topMargin;
        int leftMargin = params.leftMargin;
        int rightMargin = params.rightMargin;

        int startHeight = owner.infoAlbumArtView.getHeight();
        int startWidth = owner.infoAlbumArtView.getWidth();

        int endHeight = owner.albumArtViewHolder.getHeight();
        int endWidth = owner.albumArtViewHolder.getWidth();
        // Animate width AND height

        ValueAnimator animateShrink = ValueAnimator.ofFloat(0, 0);
        animateShrink.setDuration(owner.animDuration);
        // The arguments are passed end before start, so the listener's startWidth is the holder
        // width and its endWidth is the info view width, giving a shrink.
        animateShrink.addUpdateListener(new AlbumArtShrinkListener(this, endWidth, startWidth, endHeight, startHeight, bottomMargin, topMargin, leftMargin, rightMargin));
        set.play(animateShrink);

        set.start();
    }
}
