/*
 * Runnable that animates an image from the size of the fragment's album-art holder to the size and
 * margins of its info album-art view. It reads both views' dimensions and the info view's margins
 * when it runs, so the views must already be laid out or those sizes come back as zero.
 * ImageSizeAnimator does the work on each frame and reads the image back through this starter.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class ImageAnimationStarter implements Runnable {

    private final VtunerNowPlayingFragment host;
    final ImageView image;

    ImageAnimationStarter(VtunerNowPlayingFragment host, ImageView image) {
        this.host = host;
        this.image = image;
    }

    @Override
    public void run() {
        final AnimatorSet picSet = new AnimatorSet();
        image.setPivotX(image.getLeft() + image.getWidth());

        // The info view's params must be RelativeLayout params; its four margins become the values
        // the image's margins grow to.
        RelativeLayout.LayoutParams targetLayout =
                (RelativeLayout.LayoutParams) host.infoAlbumArtView.getLayoutParams();
        int bottomMargin = targetLayout.bottomMargin;
        int topMargin = targetLayout.topMargin;
        int leftMargin = targetLayout.leftMargin;
        int rightMargin = targetLayout.rightMargin;


        int targetHeight = host.infoAlbumArtView.getHeight();
        int targetWidth = host.infoAlbumArtView.getWidth();
        int startHeight = host.albumArtHolder.getHeight();
        int startWidth = host.albumArtHolder.getWidth();

        // The animated value stays 0 throughout; the listener only uses getAnimatedFraction, which
        // still runs from 0 to 1 over the duration.
        ValueAnimator sizeAnim = ValueAnimator.ofFloat(0f, 0f);
        sizeAnim.setDuration(host.animationDuration3);
        sizeAnim.addUpdateListener(new ImageSizeAnimator(this, startWidth, targetWidth,
                startHeight, targetHeight, bottomMargin, topMargin,
                leftMargin, rightMargin));

        // The set holds this one animator, so its duration and start are the animator's own.
        picSet.play(sizeAnim);
        picSet.start();
    }
}
