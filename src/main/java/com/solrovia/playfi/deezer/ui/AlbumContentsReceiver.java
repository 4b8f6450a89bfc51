/*
 * Carries out the album screen's local broadcasts on its AlbumContentsFragment, whose
 * package-private fields it reads directly. A confirmed removal arrives as
 * launch_delete_album_task and starts the favorite update with the fragment's cached id, name,
 * flag and menu item. A favorite-albums update closes the screen only if the album was favorited.
 * Any other action clears the cached tracks and reloads the list.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.favorites.DeezerFavoriteMenuHelper;

class AlbumContentsReceiver extends BroadcastReceiver {
    final AlbumContentsFragment albumFragment;

    AlbumContentsReceiver(AlbumContentsFragment albumContentsFragment) {
        albumFragment = albumContentsFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.solrovia.playfi.deezer.launch_delete_album_task":
                // favoriteMenuItem is whatever onPrepareOptionsMenu last found, and stays null if
                // the menu was never prepared.
                albumFragment.albumActions.startFavoriteUpdate(albumFragment.albumId,
                        albumFragment.albumName, albumFragment.isFavorited,
                        albumFragment.favoriteMenuItem, DeezerFavoriteMenuHelper.FavoriteType.ALBUM,
                        albumFragment.getActivity());
                break;

            case "com.solrovia.playfi.deezer.update_favorite_albums":
                // isFavorited holds the value read from the arguments, so the pop request depends
                // on the state the screen was opened with.
                if (albumFragment.isFavorited) {
                    Intent localintent = new Intent("com.solrovia.playfi.deezer.pop_album_contents");
                    albumFragment.getBroadcastManager().sendBroadcast(localintent);
                }
                break;

            default:
                //clear the tracks list so a fresh load will be issued
                ((DeezerResultsViewModel) albumFragment.viewModel).tracks = null;
                albumFragment.reloadListView();
        }
    }

}
