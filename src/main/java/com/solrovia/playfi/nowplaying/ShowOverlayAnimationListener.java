/*
 * Completes showing the album-art overlay: when the fade-in started by the fragment's showOverlay
 * ends, the overlay is made visible.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;
import android.view.animation.Animation;

class ShowOverlayAnimationListener implements Animation.AnimationListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    ShowOverlayAnimationListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This is set at the end, after the fade-in, and undoes the INVISIBLE set by
        // HideOverlayAnimationListener or onViewStateRestored.
        this.fragment.albumArtOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
