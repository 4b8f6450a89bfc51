/*
 * Passes every click straight to the owning fragment's onRepeatClicked, with the clicked view; it
 * extends no debounce base.
 */
package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Forwards clicks to {@link AbstractNowPlayingFragment#onRepeatClicked(View)}.
 */
class RepeatClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment owner;

    RepeatClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onRepeatClicked(v);
    }
}
