/*
 * Re-enables the activity's album art view when an animation ends; the start and repeat callbacks
 * do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.animation.Animation;

// Animation Listener
class AnimationEnableListener implements Animation.AnimationListener {

	final GooglePlayMusicNowPlayingActivity activity;

	AnimationEnableListener(GooglePlayMusicNowPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Input on the album art view resumes only once the animation has finished.
		activity.albumArtView.setEnabled(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Method stub
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Method stub
	}
}
