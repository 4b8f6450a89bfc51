package com.solrovia.playfi.qobuz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FavoriteArtistsReceiver extends BroadcastReceiver {

    final QobuzArtistContentsFragment fragment;

    FavoriteArtistsReceiver(QobuzArtistContentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.solrovia.playfi.qobuz.update_favorite_artists")) {
            //If a favorite is removed from favorite artists, then the artist contents fragment needs
            //to be closed.
            if(fragment.isFavoriteArtist) {
                // Reuses the received intent, so any extras from the favorites update travel with
                // the pop request.
                intent.setAction("com.solrovia.playfi.qobuz.pop_artist_contents");
                fragment.getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
