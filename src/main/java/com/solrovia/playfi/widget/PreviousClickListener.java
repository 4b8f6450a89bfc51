/*
 * Gets onDebouncedClick calls from its DebouncedClickListener base and passes the clicked view to
 * the owning fragment's onPreviousClicked.
 */
package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

/**
 * Forwards clicks to {@link AbstractNowPlayingFragment#onPreviousClicked(View)}.
 */
class PreviousClickListener extends DebouncedClickListener {

    final AbstractNowPlayingFragment owner;
    PreviousClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(View v) {
        owner.onPreviousClicked(v);
    }
}
