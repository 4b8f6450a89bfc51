/*
 * Listens for the favorite-track-removed local broadcast and makes the owning
 * FavoriteTracksFragment drop its stored track result set and reload its list, so the rebuilt list
 * no longer shows the removed track.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

/**
 * Reloads the list when an item has been removed as a favorite
 */
class FavoriteTrackRemovedReceiver extends BroadcastReceiver {

    final FavoriteTracksFragment trackListFragment;

    FavoriteTrackRemovedReceiver(FavoriteTracksFragment trackListFragment) {
        this.trackListFragment = trackListFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.solrovia.playfi.rhapsody.favorite_track_removed")) {
            Logger.debug(trackListFragment.logTag, "onFavoriteTrackRemoved about to call reloadListView()");
            // Clearing the stored set before reloading keeps the old tracks out of the rebuilt
            // list.
            trackListFragment.setTrackResultSet((RhapsodyTrackResultSet) null);
            trackListFragment.reloadListView();
        }
    }
}
