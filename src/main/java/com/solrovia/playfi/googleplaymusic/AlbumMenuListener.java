/*
 * Handles choices in an album's popup menu on the albums list. Queueing runs the fragment's
 * track-loading task on the album. Adding to a playlist opens the fragment's playlist picker.
 * Go-to-artist looks up the album's artist and either opens that artist's screen or shows a toast
 * when no artist is found.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class AlbumMenuListener implements PopupMenu.OnMenuItemClickListener{

    final GooglePlayMusicAlbumsListFragment fragment;
    final GooglePlayAlbum album;

    AlbumMenuListener(GooglePlayMusicAlbumsListFragment fragment, GooglePlayAlbum album){
        this.fragment = fragment;
        this.album = album;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.addToQueue:
                //Add the selected album to the queue
                fragment.albumTracksTask = fragment.new AlbumTracksLoadTask();
                // A fresh task is built for each choice because an AsyncTask instance can execute
                // only once. It is stored in the fragment's albumTracksTask field.
                fragment.albumTracksTask.execute(album);
                break;
            case R.id.addToPlaylist:
                fragment.openPlaylistPicker(album);
                break;
            case R.id.goToArtist:

                // findArtistForAlbum may return null, which is why the toast branch below exists.
                GooglePlayArtist artist = fragment.findArtistForAlbum(album);
                //If the artist exists, start their screen
                if(artist != null) {
                    fragment.openArtistScreen(artist);
                }
                else{
                    //Show a toast to the user informing them that the artist was not found
                    Toast.makeText(fragment.getActivity(), ""+ fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        // Returns false for every item, including unmatched ids.
        return false;
    }
}
