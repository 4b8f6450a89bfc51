package com.solrovia.playfi.dlna.nowplaying;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.solrovia.playfi.sdk.dlna.ItemId;

/**
 * This button event listener will remove the track from the queue and reload the entire
 * cached set.
 *
 */
class PlayQueueItemListener extends DebouncingOnClickListener {
    final DlnaNowPlayingQueueFragment fragment;
    final ItemId itemId;
    final int position;

    /**
     * Latches after the first click, so each listener instance removes its item at most once.
     */
    private boolean clicked = false;

    PlayQueueItemListener(DlnaNowPlayingQueueFragment fragment, ItemId itemId, int position) {
        super();
        this.fragment = fragment;
        this.itemId = itemId;
        this.position = position;
    }

    @Override
    public void doClick(View v) {
        if (!clicked) {
            clicked = true;
            // Puts the item back at its position in the current zone's queue, then reloads the
            // cached list.
            fragment.dlnaManager.addTrackToIndexInQueue(itemId, position, fragment.deviceManager.getCurrentZone());

            fragment.loadQueue();
        }
    }
}
