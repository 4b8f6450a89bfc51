/*
 * Handles a click in an artist's popup menu. The add-to-queue item starts a new track-loading task
 * on the search fragment for that artist and reports the click as handled. Any other item is left
 * unhandled.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class ArtistMenuListener implements PopupMenu.OnMenuItemClickListener {

    final GooglePlayMusicSearchArtistsListFragment fragment;

    final GooglePlayArtist artist;

    ArtistMenuListener(GooglePlayMusicSearchArtistsListFragment fragment,
                        GooglePlayArtist artist) {
        this.fragment = fragment;
        this.artist = artist;
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        if (R.id.addToQueue == item.getItemId()) {
            fragment.trackTask = fragment.new LoadTracksTask();
            fragment.trackTask.execute(artist);
            return true;
        }
        return false;
    }
}
