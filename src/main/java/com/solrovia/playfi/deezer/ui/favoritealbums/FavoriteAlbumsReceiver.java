/*
 * Reacts to the update_favorite_albums broadcast the same way FavoriteAlbumsFragment.refresh does:
 * if the session still marks favorite albums as stale, it clears that mark, drops the fragment's
 * cached albums and reloads the list.
 */
package com.solrovia.playfi.deezer.ui.favoritealbums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.SelectedKeys;

class FavoriteAlbumsReceiver extends BroadcastReceiver {

    final FavoriteAlbumsFragment fragment;

    FavoriteAlbumsReceiver(FavoriteAlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.solrovia.playfi.deezer.update_favorite_albums")) {
            SelectedKeys hashMap = DeezerSingleton.getInstance().getSession();

            // A missing key means nothing changed since the last reload, so the broadcast is
            // ignored.
            if(hashMap.remove("FavoriteAlbumsFragment")) {
                ((DeezerResultsViewModel) fragment.viewModel).albums = null;
                fragment.reloadListView();
            }
        }
    }
}
