package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

/**
 * Implementation of {@link DebouncedClickListener} used to forward click events to the owning fragment.
 */
class ViewEventForwarder extends DebouncedClickListener {

    final AbstractNowPlayingFragment owner;

    ViewEventForwarder(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(View v) {
        // Every debounced click, from whatever view, reaches the owner as onNextClicked.
        owner.onNextClicked(v);
    }
}
