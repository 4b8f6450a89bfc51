/*
 * Turns a favorite-albums update into a request to pop the album screen, but only when that screen
 * was opened for a favorite album.
 */
package com.solrovia.playfi.qobuz.ui.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlbumFavoritesReceiver extends BroadcastReceiver {
    final AlbumContentsFragment fragment;

    AlbumFavoritesReceiver(AlbumContentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.solrovia.playfi.qobuz.update_favorite_albums") && fragment.isFavorite) {
            // setAction changes this same intent, so any extras it carried are sent on with the
            // new action.
            intent.setAction("com.solrovia.playfi.qobuz.pop_album_contents");
            /*
             * This album was just added to (or deleted from) favorites, so pop ourselves.
             */
            fragment.getBroadcastManager().sendBroadcast(intent);
        }
    }
}
