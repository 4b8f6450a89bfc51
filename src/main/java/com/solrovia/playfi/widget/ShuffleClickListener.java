/*
 * Passes every click straight to the owning fragment's onShuffleClicked, with the clicked view; it
 * extends no debounce base.
 */
package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Forwards clicks to {@link AbstractNowPlayingFragment#onShuffleClicked(View)}.
 */
class ShuffleClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment owner;

    ShuffleClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onShuffleClicked(v);
    }
}
