/*
 * Reacts to the favorite-tracks update broadcast by clearing the owning fragment's track data set
 * and reloading its list. This happens only when the tracks manager's removeId accepts the
 * fragment's id. The fragment creates, registers and unregisters this receiver.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * Receiver that will reload the tracks list when there is some change in the favorite list.
 */
class FavoritesTracksReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction, so every update acts on this one fragment.
     */
    final FavoritesTracksFragment fragment;

    FavoritesTracksReceiver(FavoritesTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared first, so removeId runs only for the matching action.
        if (intent.getAction().equals("com.solrovia.playfi.qobuz.update_favorite_tracks")
                && QobuzUiManager.getInstance().getTracksManager().removeId("FavoritesTracksFragment")) {
            fragment.setTrackDataSet((TrackDataSet) null);
            fragment.reloadListView();
        }
    }
}
