/*
 * Makes every speaker drawable of the host fragment blink between its two layers, using the header
 * image's Boolean tag as the shared phase flag. It reposts itself on that view each second, so one
 * run starts a blink that repeats until the callback is removed from the header image.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.solrovia.playfi.surroundsound.SpeakerType;

/**
 Task object to perform a transition effect on the speaker images
 */
class BlinkTransitionTask implements Runnable {

    final RearChannelSetupFragment host;

    BlinkTransitionTask(RearChannelSetupFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // The tag must already hold a Boolean before the first run, because a null tag cannot be
        // unboxed in the test below.
        Boolean state = (Boolean) host.headerImage.getTag();
        if (state) {
            for (SpeakerType speakerType : host.supportedTypes) {
                Drawable d = host.speakerDrawables.get(speakerType);
                // Types with no drawable in the map, or drawables that are not transitions, are
                // skipped.
                if (d instanceof TransitionDrawable) {
                    ((TransitionDrawable) d).reverseTransition(1000);
                }
            }
        } else {
            for (SpeakerType speakerType : host.supportedTypes) {
                Drawable d = host.speakerDrawables.get(speakerType);
                if (d instanceof TransitionDrawable) {
                    ((TransitionDrawable) d).startTransition(1000);
                }
            }
        }
        host.headerImage.setTag(!state);
        // The 1000 ms delay matches the 1000 ms transition length, so each half cycle ends before
        // the next flip starts.
        host.headerImage.postDelayed(this, 1000);
    }

}
