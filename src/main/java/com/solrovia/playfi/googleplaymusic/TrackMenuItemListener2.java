/*
 * Handles item clicks in a song row's popup menu: adding to a playlist, adding to the queue, or
 * jumping to the track's album or artist. It shows a short toast when that album or artist cannot
 * be found.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackMenuItemListener2 implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    final GooglePlayMusicSongsListFragment2 owner;
    final GooglePlayTrack track;

    TrackMenuItemListener2(GooglePlayMusicSongsListFragment2 owner, GooglePlayTrack track) {
        this.owner = owner;
        this.track = track;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        GooglePlayArtist artist;
        GooglePlayAlbum album;
        if (itemId == R.id.addToPlaylist) {
            owner.showTrackOptions(track);
        } else if (itemId == R.id.addToQueue) {
            owner.googlePlayManager.addToQueue(track);
        } else if (itemId == R.id.goToAlbum) {
            album = owner.findAlbumForTrack(track);
            if (album != null) {
                owner.openAlbum(album);
            } else
                Toast.makeText(owner.getActivity(), owner.getString(R.string.Album_Not_Found) + "", Toast.LENGTH_SHORT).show();
        } else if (itemId == R.id.goToArtist) {
            artist = owner.findArtistForTrack(track);
            if (artist != null) {
                owner.openArtist(artist);
            } else
                Toast.makeText(owner.getActivity(), owner.getString(R.string.Artist_Not_Found) + "", Toast.LENGTH_SHORT).show();
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }
}
