package com.solrovia.playfi.deezer.ui.favorites2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;

/**
 * {@link BroadcastReceiver} that clears the cached favorite artists and reloads the list of the
 * {@link FavoriteArtistsFragment} when the favorite artists are updated.
 */
class FavoriteArtistsReceiver extends BroadcastReceiver {

    final FavoriteArtistsFragment fragment;

    FavoriteArtistsReceiver(FavoriteArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the favorite-artists update action is handled. The cached artists on the view model
        // are set to null before the reload, so the old list is not kept.
        if (intent.getAction().equals("com.solrovia.playfi.deezer.update_favorite_artists")) {
            ((DeezerResultsViewModel) fragment.viewModel).artists = null;
            fragment.reloadListView();
        }
    }
}
