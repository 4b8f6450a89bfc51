/*
 * Runnable that starts the frame animation held by the owner's animatedIndicator0 image view.
 * Running it throws if that view's drawable is not an AnimationDrawable.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.AnimationDrawable;

class AnimationStarter implements Runnable {

    final PlaybackIndicatorHolder owner;

    AnimationStarter(PlaybackIndicatorHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The cast fails with ClassCastException for any other drawable type.
        AnimationDrawable indicator = (AnimationDrawable) this.owner.animatedIndicator0.getDrawable();
        indicator.start();
    }
}
