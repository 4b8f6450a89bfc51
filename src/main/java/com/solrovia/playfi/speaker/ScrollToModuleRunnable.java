/*
 * Smoothly scrolls the fragment's module scroll view so that the given container ends up the
 * modular padding distance below the scroll view's top edge.
 */
package com.solrovia.playfi.speaker;

import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

class ScrollToModuleRunnable implements Runnable {

    final ModuleFragment fragment;
    final ViewGroup container;

    ScrollToModuleRunnable(ModuleFragment fragment, ViewGroup newModule) {
        this.fragment = fragment;
        this.container = newModule;
    }

    @Override
    public void run() {
        // getTop is measured in pixels from the top of the container's parent view.
        int desiredPosition = this.container.getTop();
        // For example, with a top of 400 px and 16.5 px of padding, the target is 383.5, which the
        // int cast truncates to 383.
        float adjPixels = this.fragment.getResources().getDimension(R.dimen.modular_padding);
        Logger.verbose("ModularUI", "addModule - topPosition: " + desiredPosition + ", paddingPixels: " + adjPixels);
        // animate the scroll
        this.fragment.mModuleScroll.smoothScrollTo(0, (int)(desiredPosition - adjPixels));
    }
}
