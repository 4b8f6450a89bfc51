package com.solrovia.playfi.widget;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.philips.playfi.R;

/**
 * Holder class which is responsible for the binding of all the views required by the playback indicator.
 * <p/>
 * The playback indicator comprises of 3 animation slots.
 */
public class PlaybackIndicatorHolder {
    /**
     * Playback indicator which is either shown or hidden.
     */
    private final View playbackIndicator;

    /**
     * Animation slot 1 of the playback indicator.
     */
    final ImageView animatedIndicator0;

    /**
     * Animation slot 2 of the playback indicator.
     */
    final ImageView animatedIndicator1;

    /**
     * Animation slot 3 of the playback indicator.
     */
    final ImageView animatedIndicator2;

    /**
     * Initialises all the inner views of the playback indicator.
     *
     * @param rootView containing playback indicator and its inner views.
     */
    public PlaybackIndicatorHolder(final View rootView) {
        // Each lookup throws with the missing id, so a layout without the indicator fails at
        // construction rather than at the first animation call.
        playbackIndicator = rootView.findViewById(R.id.playback_indicator);
        if (playbackIndicator == null) throw new IllegalStateException("Missing R.id.playback_indicator");

        // Slots are searched inside the indicator view, not the whole root, so they must be its
        // descendants.
        animatedIndicator0 = (ImageView) playbackIndicator.findViewById(R.id.animated_playback_indicator_0);
        if (animatedIndicator0 == null)
            throw new IllegalStateException("Missing R.id.animated_playback_indicator_0");

        animatedIndicator1 = (ImageView) playbackIndicator.findViewById(R.id.animated_playback_indicator_1);
        if (animatedIndicator1 == null)
            throw new IllegalStateException("Missing R.id.animated_playback_indicator_1");

        animatedIndicator2 = (ImageView) playbackIndicator.findViewById(R.id.animated_playback_indicator_2);
        if (animatedIndicator2 == null)
            throw new IllegalStateException("Missing R.id.animated_playback_indicator_2");

    }

    /**
     * @param visibility of the indicator.
     */
    public void setIndicatorVisibility(int visibility) {
        // Takes a View visibility constant. Only the container changes; each slot's own visibility
        // is left as it is.
        playbackIndicator.setVisibility(visibility);
    }

    /**
     * Stops the animations and selects the drawable at index 0.
     */
    public void stopAnimations() {
        // Each slot's drawable must be an AnimationDrawable, or the cast throws. Selecting frame 0
        // after stopping leaves every slot on its first frame.
        AnimationDrawable animationDrawable = (AnimationDrawable) animatedIndicator0.getDrawable();
        animationDrawable.stop();
        animationDrawable.selectDrawable(0);

        AnimationDrawable animationDrawable1 = (AnimationDrawable) animatedIndicator1.getDrawable();
        animationDrawable1.stop();
        animationDrawable1.selectDrawable(0);

        AnimationDrawable animationDrawable2 = (AnimationDrawable) animatedIndicator2.getDrawable();
        animationDrawable2.stop();
        animationDrawable2.selectDrawable(0);
    }

    /**
     * Starts the playback indicator which is a 3 part animation.
     */
    public void startAnimations() {
        // Starts are posted to each slot's own message queue instead of being called directly, so
        // they run later on the UI thread, one runnable per slot.
        animatedIndicator0.post(new AnimationStarter(this));
        animatedIndicator1.post(new SecondaryAnimationStarter(this));
        animatedIndicator2.post(new StartAnimationRunnable(this));
    }
}
