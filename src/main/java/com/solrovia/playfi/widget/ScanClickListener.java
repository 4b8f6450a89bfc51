/*
 * Gets onDebouncedClick calls from its DebouncedClickListener base and passes the clicked view to
 * the owning fragment's onScanClicked.
 */
package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

/**
 * Forwards clicks to {@link AbstractNowPlayingFragment#onScanClicked(View)}.
 */
class ScanClickListener extends DebouncedClickListener {

    final AbstractNowPlayingFragment owner;
    ScanClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(View view) {
        owner.onScanClicked(view);
    }
}
