/*
 * Starts the third indicator slot's AnimationDrawable; PlaybackIndicatorHolder posts it to that
 * slot's view, so the start runs on the UI thread.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.AnimationDrawable;

class StartAnimationRunnable implements Runnable {
    final PlaybackIndicatorHolder owner;

    StartAnimationRunnable(PlaybackIndicatorHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((AnimationDrawable) owner.animatedIndicator2.getDrawable()).start();
    }
}
