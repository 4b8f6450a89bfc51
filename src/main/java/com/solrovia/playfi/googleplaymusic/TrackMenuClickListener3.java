/*
 * Handles the now playing queue's popup menu for one track and its list position. Add to playlist
 * hands the track to the fragment's playlist dialog. Go to album or artist looks the item up
 * through the fragment and opens it, or shows a short toast when the lookup returns null. Remove
 * starts a RemoveTrackTask with the stored position. Each known item returns true to mark the
 * click handled.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackMenuClickListener3 implements PopupMenu.OnMenuItemClickListener {

    final GooglePlayMusicNowPlayingQueueListFragment owner;
    final GooglePlayTrack track;
    final int position;

    TrackMenuClickListener3(GooglePlayMusicNowPlayingQueueListFragment owner, GooglePlayTrack track, int position) {
        this.owner = owner;
        this.track = track;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToPlaylist:
                owner.showPlaylistDialog(track);
                return true;
            case R.id.goToAlbum:
                // A null track makes this item do nothing, but it still consumes the click.
                if (track != null) {
                    GooglePlayAlbum playAlbum = owner.findAlbumForTrack(track);
                    if (playAlbum != null) {
                        owner.openAlbum(playAlbum);
                    } else {
                        Toast.makeText(owner.getActivity(), "" + owner.getString(R.string.Album_Not_Found), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.goToArtist:
                if (track != null) {
                    GooglePlayArtist playArtist = owner.findArtistForTrack(track);
                    if (playArtist != null) {
                        owner.openArtist(playArtist);
                    } else {
                        Toast.makeText(owner.getActivity(), "" + owner.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.removeFromQueue:
                // The new task is stored in the fragment's removeTask field before it runs and
                // receives the position given to this listener's constructor.
                owner.removeTask = owner.new RemoveTrackTask();
                owner.removeTask.execute(position);
                return true;
        }

        // Item ids not matched above return false and leave the click unhandled.
        return false;
    }
}
