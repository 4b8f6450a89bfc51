/*
 * Reacts to the favorite-artists update broadcast by clearing the owning fragment's artist data
 * set and reloading its list. This happens only when the tracks manager's removeId accepts the
 * fragment's id. The fragment creates, registers and unregisters this receiver.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;

/**
 * Receiver that will reload the artists list when there is some change in the favorite list.
 */
class FavoritesArtistsReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction, so every update acts on this one fragment.
     */
    final FavoritesArtistsFragment fragment;

    FavoritesArtistsReceiver(FavoritesArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared first, so removeId runs only for the matching action.
        if (intent.getAction().equals("com.solrovia.playfi.qobuz.update_favorite_artists")
                && QobuzUiManager.getInstance().getTracksManager().removeId("FavoritesArtistsFragment")) {
            fragment.setArtistDataSet((ArtistDataSet) null);
            fragment.reloadListView();
        }
    }
}
