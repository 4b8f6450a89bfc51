/*
 * When the collapse animation ends, hides the fragment's album art overlay holder while keeping
 * its layout space, and clears the overlayAnimating flag it shares with the fragment.
 */
package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CollapseAnimatorListener extends AnimatorListenerAdapter {

    final AbstractNowPlayingFragment owner;

    CollapseAnimatorListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.albumArtOverlayHolder.setVisibility(View.INVISIBLE);
        owner.overlayAnimating = false;
    }
}
