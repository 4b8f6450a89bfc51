/*
 * After the fade ends, makes the fragment's progress bar invisible and resets its alpha to 1, so
 * it is fully opaque when next made visible.
 */
package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewAnimatorListener extends AnimatorListenerAdapter {

    final AbstractNowPlayingFragment owner;

    HideViewAnimatorListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.progressBar.setVisibility(View.INVISIBLE);
        owner.progressBar.setAlpha(1f);
    }
}
