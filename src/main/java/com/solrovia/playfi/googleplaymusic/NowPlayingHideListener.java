/*
 * When the animation ends, animatedView is set INVISIBLE, which keeps its layout space unlike
 * GONE; the start and repeat callbacks do nothing, so the view is hidden only after the animation
 * finishes.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.view.animation.Animation;

class NowPlayingHideListener implements Animation.AnimationListener {

    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingHideListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.animatedView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
