package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tidal.ArtistResultSet;

/**
 * Reloads My Collection's artists when one was removed from the favourites. Clearing the result set makes reloadListView fetch again.
 */
class ArtistsReceiver extends BroadcastReceiver {
    final MyMusicArtistsFragment fragment;

    ArtistsReceiver(final MyMusicArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        fragment.setResultSet((ArtistResultSet) null);
        fragment.reloadListView();
    }
}
