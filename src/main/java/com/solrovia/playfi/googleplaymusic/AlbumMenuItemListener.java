/*
 * Handles picks from an album's popup menu in the genre album list fragment, routing each known
 * item id to a fragment action for the album captured at construction: loading playlists to add it
 * to, queueing it through a background task, or opening its artist.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class AlbumMenuItemListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    final GooglePlayGenreAlbumListFragment owner;
    final GooglePlayAlbum album;

    AlbumMenuItemListener(GooglePlayGenreAlbumListFragment owner, GooglePlayAlbum album) {
        this.owner = owner;
        this.album = album;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToPlaylist:
                owner.loadPlaylistsFor(album);
                break;
            case R.id.addToQueue:
                // A fresh task is built on every pick because an AsyncTask instance can execute
                // only once; the fragment's field keeps the latest one.
                owner.addToQueueTask = owner.new AlbumAddToQueueTask();
                owner.addToQueueTask.execute(album);
                break;
            case R.id.goToArtist:
                GooglePlayArtist artist = owner.findArtistForAlbum(album);
                if (artist != null) {
                    owner.openArtist(artist);
                } else {
                    Toast.makeText(owner.getActivity(), owner.getString(R.string.Artist_Not_Found) + "", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // False is returned for every item, including ids that match no case.
        return false;
    }
}
