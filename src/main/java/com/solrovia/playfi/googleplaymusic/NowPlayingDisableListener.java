/*
 * Animation listener for the now-playing activity: when the animation ends it disables
 * animatedControl, and the start and repeat callbacks do nothing, so the control is disabled only
 * afterwards.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.animation.Animation;

class NowPlayingDisableListener implements Animation.AnimationListener {

    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingDisableListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.animatedControl.setEnabled(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
