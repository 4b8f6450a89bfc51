/*
 * Completes hiding the album-art overlay: when the fade-out started by the fragment's hideOverlay
 * ends, the overlay is made invisible.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;
import android.view.animation.Animation;

class HideOverlayAnimationListener implements Animation.AnimationListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    HideOverlayAnimationListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This is set only at the end, so the fade-out stays visible while it runs, and INVISIBLE
        // keeps the overlay's space in the layout.
        this.fragment.albumArtOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
