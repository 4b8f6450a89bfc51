package com.solrovia.playfi.surroundsound.delete;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.solrovia.playfi.surroundsound.SpeakerType;

/**
 * Runnable that triggers the blinking of the setup image View.
 * The blinking is achieved using transition drawables.
 */
class BlinkTransitionTask implements Runnable {

    final RearDeleteFragment owner;

    BlinkTransitionTask(RearDeleteFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // Check current state
        Boolean reverseTransition = (Boolean) owner.setupImageView.getTag();

        // Blink transition of the speaker drawables
        if (reverseTransition) {
            // Reverse transition
            for (SpeakerType type : owner.speakers) {
                Drawable background = (Drawable) owner.speakerDrawables.get(type);
                if (background instanceof TransitionDrawable) {
                    ((TransitionDrawable) background).reverseTransition(1000);
                }
            }
        } else {
            for (SpeakerType type : owner.speakers) {
                Drawable backgruond = (Drawable) owner.speakerDrawables.get(type);
                if (backgruond instanceof TransitionDrawable) {
                    ((TransitionDrawable) backgruond).startTransition(1000);
                }
            }
        }

        // Update current state
        owner.setupImageView.setTag(!reverseTransition);
        // Schedule next transition
        owner.setupImageView.postDelayed(this, 1000L);
    }

}
