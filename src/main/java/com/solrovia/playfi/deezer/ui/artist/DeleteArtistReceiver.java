/*
 * Receives the launch_delete_artist_task broadcast for one ArtistContentFragment and runs that
 * fragment's favorite update for the ARTIST type. It uses the fragment's id, name, stored favorite
 * menu item and activity.
 */
package com.solrovia.playfi.deezer.ui.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.ui.favorites.DeezerFavoriteMenuHelper;

/**
 * Receiver used to remove an artist from the Deezer favorites.
 */
class DeleteArtistReceiver extends BroadcastReceiver {

  /**
   * The fragment unregisters this receiver in onDestroyView.
   */
  final ArtistContentFragment artistFragment;

  DeleteArtistReceiver(ArtistContentFragment artistFragment) {
    this.artistFragment = artistFragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    int key = -1;

    switch (action) {
    case "com.solrovia.playfi.deezer.launch_delete_artist_task":
      key = 0;
      break;
    }
    // Any action other than the delete task leaves key at -1 and returns without touching the
    // fragment.
    if (key != 0) {
      return;
    }
    artistFragment.actionHelper.startFavoriteUpdate(artistFragment.artistId, artistFragment.artistName, false, artistFragment.favoriteMenuItem,
                                              DeezerFavoriteMenuHelper.FavoriteType.ARTIST, artistFragment.getActivity());
  }
}
