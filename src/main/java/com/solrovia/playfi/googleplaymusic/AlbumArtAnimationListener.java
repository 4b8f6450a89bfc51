/*
 * Reveals the now-playing controls once an animation finishes, by making the activity's
 * controlsView visible in onAnimationEnd; the start and repeat callbacks do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.view.animation.Animation;

// Animation Listener
class AlbumArtAnimationListener implements Animation.AnimationListener {

	final GooglePlayMusicNowPlayingActivity activity;

	AlbumArtAnimationListener(GooglePlayMusicNowPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs only after the animation ends, so the controls appear after it rather than during
		// it.
		activity.controlsView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// method stub
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// method stub
	}
}
