/*
 * Cycles through 30 tinted pulse frames named after the fragment's rear channel, repainting the
 * second layer of the setup image about every 33 ms by reposting itself on that view. A frame
 * whose drawable cannot be found stops the loop with an exception.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

class FrameAnimationRunnable implements Runnable {
    final RearChannelSetupFragment2 fragment;
    private int frameIndex;

    FrameAnimationRunnable(RearChannelSetupFragment2 fragment) {
        this.fragment = fragment;
        frameIndex = 0;
    }

    @Override
    public void run() {
        // Wraps after index 29, so frames 0 through 29 repeat in order.
        if (frameIndex == 30) {
            frameIndex = 0;
        }

        String rearChannelName = fragment.getRearChannelName();

        // Pads the index to two digits: frame 7 gives the name plus "07", frame 12 gives the name
        // plus "12".
        if (frameIndex < 10) {
            rearChannelName = rearChannelName + "0";
        }

        rearChannelName = rearChannelName + frameIndex;

        Resources resources = fragment.context.getResources();
        String packageName = fragment.context.getPackageName();
        int identifier = resources.getIdentifier(rearChannelName, "drawable", packageName);

        if (identifier != 0) {
            // mutate gives this drawable its own state, so the tint below does not spread to other
            // drawables loaded from the same resource.
            Drawable pulseDrawable = fragment.loadBitmapDrawable(identifier).mutate();
            Drawable wrappedDrawable = DrawableCompat.wrap(pulseDrawable);
            DrawableCompat.setTint(wrappedDrawable, fragment.pulseColor);

            // Only layer 1 is replaced; the other layers in iconDrawables stay as they are.
            fragment.iconDrawables[1] = wrappedDrawable;
            fragment.setupImage.setImageDrawable(new LayerDrawable(fragment.iconDrawables));

            frameIndex++;
            // A 33 ms delay gives about 30 frames per second, so one full cycle of 30 frames lasts
            // about a second.
            fragment.setupImage.postDelayed(this, 33L);
        } else {
            throw new IllegalStateException("Resource [" + rearChannelName + "] not found");
        }
    }
}
