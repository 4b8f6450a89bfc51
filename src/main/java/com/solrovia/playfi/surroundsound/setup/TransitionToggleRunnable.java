/*
 * Once a second, flips the cross-fade of each speaker's TransitionDrawable, reposting itself on
 * the setup image and using that view's tag as the shared direction flag. Speakers whose drawable
 * is not a TransitionDrawable are skipped.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.solrovia.playfi.surroundsound.SpeakerType;

class TransitionToggleRunnable implements Runnable {
    final RearChannelSetupFragment2 fragment;

    TransitionToggleRunnable(RearChannelSetupFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The tag must hold a Boolean before the first run; a null tag fails on unboxing.
        Boolean fadeIn = (Boolean) fragment.setupImage.getTag();

        // A true tag reverses the fade and a false one starts it; each fade lasts 1000 ms, the
        // same as the repost interval, so each fade finishes before the next flip.
        if (fadeIn) {
            for (SpeakerType speaker : fragment.speakers) {
                Drawable drawable = fragment.speakerDrawables.get(speaker);
                if (drawable instanceof TransitionDrawable)
                    ((TransitionDrawable) drawable).reverseTransition(1000);
            }
        } else {
            for (SpeakerType speaker : fragment.speakers) {
                Drawable drawable = fragment.speakerDrawables.get(speaker);
                if (drawable instanceof TransitionDrawable)
                    ((TransitionDrawable) drawable).startTransition(1000);
            }
        }
        // Stores the opposite direction for the next run.
        fragment.setupImage.setTag(!fadeIn);
        fragment.setupImage.postDelayed(this, 1000L);
    }
}
