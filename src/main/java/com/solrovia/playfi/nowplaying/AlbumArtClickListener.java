/*
 * Toggles the album-art overlay when the art is tapped, reading and updating the fragment's
 * overlayShowing and overlayShowPending flags, then starting its fade-in or fade-out.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;

class AlbumArtClickListener implements View.OnClickListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    AlbumArtClickListener (NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // While the first overlay is still pending, a tap only clears that flag. The periodic
        // update then no longer hides the overlay on its own.
        if (this.fragment.overlayShowPending) {
            this.fragment.overlayShowPending = false;
            return;
        }
        if (this.fragment.overlayShowing) {
            this.fragment.overlayShowing = false;
            this.fragment.hideOverlay();
        } else {
            this.fragment.overlayShowing = true;
            this.fragment.showOverlay();
        }
    }
}
