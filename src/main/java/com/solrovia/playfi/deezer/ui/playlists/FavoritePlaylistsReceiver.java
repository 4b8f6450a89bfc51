/*
 * Keeps the favorite playlists list current. On either the update_favorite_playlist or the
 * update_playlist_tracks broadcast, it checks the session's stale mark for favorite playlists. If
 * the mark is present, it consumes it, clears the fragment's playlistData and reloads.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.SelectedKeys;

class FavoritePlaylistsReceiver extends BroadcastReceiver {

    final FavoritePlaylistsFragment fragment;

    FavoritePlaylistsReceiver(FavoritePlaylistsFragment favoritePlaylistsFragment) {
        this.fragment = favoritePlaylistsFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.solrovia.playfi.deezer.update_favorite_playlist")
                || action.equals("com.solrovia.playfi.deezer.update_playlist_tracks")) {
            SelectedKeys hashMap = DeezerSingleton.getInstance().getSession();

            if(hashMap.remove("FavoritePlaylistsFragment")) {
                // Clearing the cached data keeps getResultCode from appending the next result to
                // the old list.
                fragment.playlistData = null;

                fragment.reloadListView();
            }
        }
    }
}
