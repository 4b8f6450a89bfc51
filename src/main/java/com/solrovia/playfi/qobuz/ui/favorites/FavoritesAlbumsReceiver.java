/*
 * Reacts to the favorite-albums update broadcast by clearing the owning fragment's album data set
 * and reloading its list. This happens only when the tracks manager's removeId accepts the
 * fragment's id. The fragment creates, registers and unregisters this receiver.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;

/**
 * Receiver that will reload the albums list when there is some change in the favorite list.
 */
class FavoritesAlbumsReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction, so every update acts on this one fragment.
     */
    final FavoritesAlbumsFragment fragment;

    FavoritesAlbumsReceiver(FavoritesAlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared first, so removeId runs only for the matching action.
        if (intent.getAction().equals("com.solrovia.playfi.qobuz.update_favorite_albums")
                && QobuzUiManager.getInstance().getTracksManager().removeId("FavoritesAlbumsFragment")) {
            fragment.setAlbumDataSet((AlbumDataSet) null);
            fragment.reloadListView();
        }
    }
}
