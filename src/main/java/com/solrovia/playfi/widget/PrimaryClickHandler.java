/*
 * Debounced click handler that passes each accepted click's view to the now-playing fragment's
 * onPlayPauseClicked.
 */
package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

class PrimaryClickHandler extends DebouncedClickListener {

    private final AbstractNowPlayingFragment owner;

    PrimaryClickHandler(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(View v) {
        owner.onPlayPauseClicked(v);
    }
}
