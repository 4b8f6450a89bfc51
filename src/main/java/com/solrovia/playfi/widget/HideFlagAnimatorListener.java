/*
 * When the animation ends, only clears the fragment's overlayAnimating flag and leaves the
 * overlay's visibility as the animation left it.
 */
package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class HideFlagAnimatorListener extends AnimatorListenerAdapter {

    final AbstractNowPlayingFragment owner;

    HideFlagAnimatorListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.overlayAnimating = false;
    }
}
