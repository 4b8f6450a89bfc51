/*
 * Hides the owner's progress seek bar after an animation ends.
 */
package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class HideViewAnimatorListener2 extends AnimatorListenerAdapter {
    final AbstractNowPlayingFragment owner;

    HideViewAnimatorListener2(AbstractNowPlayingFragment abstractNowPlayingFragment) {
        this.owner = abstractNowPlayingFragment;
    }

    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Visibility 4 is View.INVISIBLE, so the bar is hidden but keeps its layout space.
        owner.progressSeekBar.setVisibility(4);
        // Alpha is restored to 1 so the bar is not faded when it is next shown.
        owner.progressSeekBar.setAlpha(1.0f);
    }
}
