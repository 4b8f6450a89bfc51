package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;

/**
 * Reloads My Collection's albums when one was removed from the favourites. Clearing the result set makes reloadListView fetch again.
 */
class AlbumsReceiver extends BroadcastReceiver {
    final MyMusicAlbumsFragment fragment;

    AlbumsReceiver(final MyMusicAlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        fragment.setResultSet((AlbumResultSet) null);
        fragment.reloadListView();
    }
}
