/*
 * Debounced click handler that passes each accepted click's view to the now-playing fragment's
 * onPlayStopClicked.
 */
package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

class SecondaryClickHandler extends DebouncedClickListener {

    private final AbstractNowPlayingFragment owner;

    SecondaryClickHandler(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(View v) {
        owner.onPlayStopClicked(v);
    }
}
