/*
 * Dispatches the album list fragment's row popup menu. The clicked menu id chooses between the
 * playlist action dialog, queueing, shuffle playback and jumping to the artist's page. Album
 * queueing and shuffle run through new tasks that are created on the fragment and stored in its
 * fields. A single track is queued directly through the fragment's musicManager. The artist jump
 * uses the fragment's own lookup helpers and shows a short toast when no artist matches.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class ItemMenuListener implements PopupMenu.OnMenuItemClickListener {

    final GooglePlayAlbumListFragment fragment;

    /**
     * The row's object, which the code handles as either a GooglePlayAlbum or a GooglePlayTrack.
     */
    final Object item;

    ItemMenuListener(GooglePlayAlbumListFragment fragment,
                      Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override public boolean onMenuItemClick(MenuItem menuitem) {
        switch (menuitem.getItemId()) {

            case R.id.addToPlaylist:
                fragment.showActionDialog(item);
                break;

            case R.id.addToQueue:
                if (item instanceof GooglePlayAlbum) {
                    fragment.albumTracksTask = fragment.new AlbumTracksTask();
                    fragment.albumTracksTask.execute((GooglePlayAlbum) item);
                } else {
                    fragment.musicManager.addToQueue((GooglePlayTrack) item);
                }

                break;

            case R.id.shuffle:
                fragment.trackPlayTask = fragment.new TrackPlayTask();
                fragment.trackPlayTask.execute();
                break;

            case R.id.goToArtist:
                if (item instanceof GooglePlayAlbum && item != null) {
                    GooglePlayArtist currentArtist = fragment.findArtistForAlbum((GooglePlayAlbum) item);

                    if (currentArtist != null) {
                        fragment.openArtist(currentArtist);
                    } else {
                        Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Artist_Not_Found),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Only the artist branches report the click as consumed; the other cases break
                    // out to the final return false.
                    return true;
                } else if (item instanceof GooglePlayTrack && item != null) {
                    GooglePlayArtist currentArtist = fragment.findArtistForTrack((GooglePlayTrack) item);

                    if (currentArtist != null) {
                        fragment.openArtist(currentArtist);
                    } else {
                        Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Artist_Not_Found),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                break;

            default:
                return false;
        }

        return false;
    }
}
