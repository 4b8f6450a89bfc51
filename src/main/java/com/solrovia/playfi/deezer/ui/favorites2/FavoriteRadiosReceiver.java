package com.solrovia.playfi.deezer.ui.favorites2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;

/**
 * {@link BroadcastReceiver} that clears the cached favorite radios and reloads the list of the
 * {@link FavoriteRadiosFragment} when the favorite radios are updated.
 */
class FavoriteRadiosReceiver extends BroadcastReceiver {

    final FavoriteRadiosFragment fragment;

    FavoriteRadiosReceiver(FavoriteRadiosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the favorite-radios update action is handled. The cached radios on the view model
        // are set to null before the reload, so the old list is not kept.
        if (intent.getAction().equals("com.solrovia.playfi.deezer.update_favorite_radios")) {
            ((DeezerResultsViewModel) fragment.viewModel).radios = null;
            fragment.reloadListView();
        }
    }
}
