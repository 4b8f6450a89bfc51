package com.solrovia.playfi;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that relays the end of the expand animation.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	
	/** Listener to relay the end-animation event. */
	final AnimationHelper.OnAnimationFinishedListener listener;
	final View view;
	
	/**
	 * Animation listener that relays the end of the expand animation.
	 * @param listener The listener to relay the end-animation event.
	 * @param view The expanded view.
	 */
	AnimationEndListener(AnimationHelper.OnAnimationFinishedListener listener, View view) {
		this.listener = listener;
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Fires once when the animation ends. The listener is called without a null check; start
		// and repeat events are ignored.
		listener.onExpandFinished(view);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
