/*
 * Carries out the choices of an album's popup menu for a GooglePlayMusicAlbumListFragment, acting
 * on the one album it was built with. The addToPlaylist entry passes the album to the fragment's
 * startPlayback. The goToArtist entry asks the fragment for the album's artist and opens it, or
 * shows a short Artist_Not_Found toast. The addToQueue entry runs a fresh AlbumTracksTask on the
 * album.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class GooglePlayAlbumMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayAlbum album;
    final GooglePlayMusicAlbumListFragment fragment;

    GooglePlayAlbumMenuClickListener(GooglePlayMusicAlbumListFragment fragment, GooglePlayAlbum album){
        this.fragment = fragment;
        this.album = album;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToPlaylist:
                fragment.startPlayback(album);
                break;
            case R.id.goToArtist:
                GooglePlayArtist fragmentArtist = fragment.findArtistForAlbum(album);
                if(fragmentArtist != null) {
                    fragment.openArtist(fragmentArtist);
                } else {
                    Toast.makeText(fragment.getActivity(), ""+ fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.addToQueue:
                fragment.albumTracksTask = fragment.new AlbumTracksTask();
                fragment.albumTracksTask.execute(album);
                break;
            default:
                break;
        }
        // Every entry, handled or not, reports false to the popup menu.
        return false;
    }
}
