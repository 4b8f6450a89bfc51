/*
 * Handles a remove request from the DragSortListView for the fragment's queue. If the item at that
 * index is the playing one while the current zone is not yet playing, it shows a please-wait toast
 * and reloads the queue instead of removing. Otherwise it starts a RemoveTrackTask for the index
 * with the fragment's broadcast manager.
 */
package com.solrovia.playfi.dlna.nowplaying;

import android.app.Activity;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.dlna.ItemId;

/**
 * Removes items from the queue when the list asks for their removal.
 */
class QueueRemoveListener implements DragSortListView.RemoveListener {
    final DlnaNowPlayingQueueFragment fragment;

    QueueRemoveListener(DlnaNowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void remove(int which) {
        Logger.debug(fragment.logTag, "onRemove - which: " + which);
        // Indexes outside queueItems, negative or at least its length, are ignored without a
        // reload or toast; with 5 items, 5 does nothing.
        if(which >= 0 && which < fragment.queueItems.length){
            ItemId item = fragment.queueItems[(which)];
            boolean currentlyPlayingTrack = fragment.isItemPlaying(item, which);
            boolean weAreReadyToSkipTracks = fragment.playerManager.isPlaying(fragment.deviceManager.getCurrentZone());
            Logger.debug(fragment.logTag, "onRemove - which: " + which + ", currentlyPlayingTrack: " + currentlyPlayingTrack + ", weAreReadyToSkipTracks: " + weAreReadyToSkipTracks);
            Activity activity = fragment.getActivity();
            if(currentlyPlayingTrack && !weAreReadyToSkipTracks) {
                Toast.makeText(activity.getApplicationContext(), R.string.Please_Wait_Changing_Tracks, Toast.LENGTH_SHORT).show();
                fragment.loadQueue();
            } else {
                new DlnaNowPlayingQueueFragment.RemoveTrackTask(which, fragment.getBroadcastManager()).execute();
            }
        }
    }
}
