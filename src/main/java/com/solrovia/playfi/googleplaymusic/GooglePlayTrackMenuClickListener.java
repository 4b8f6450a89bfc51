/*
 * Carries out the popup menu choices for a GooglePlayPlaylistTracksFragment on one item, which is
 * either a whole GooglePlayPlaylist or a single GooglePlayTrack. Queueing, removal and adding to a
 * playlist are passed to the fragment's tasks and dialogs, and shuffle starts a PlayTrackTask. The
 * go-to entries look up the track's album or artist and open it, or show a short toast.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class GooglePlayTrackMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayPlaylistTracksFragment fragment;
    final Object item;

    GooglePlayTrackMenuClickListener(GooglePlayPlaylistTracksFragment fragment, Object item){
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToQueue:
                // A playlist is queued through an AddPlaylistToQueueTask kept on the fragment.
                // Anything else is cast to a track and queued directly, so an item of another type
                // would throw ClassCastException.
                if(this.item instanceof GooglePlayPlaylist){
                    fragment.addToQueueTask = fragment.new AddPlaylistToQueueTask();
                    fragment.addToQueueTask.execute((GooglePlayPlaylist) this.item);
                } else {
                    fragment.googlePlayService.addToQueue((GooglePlayTrack) this.item);
                }
                break;
            case R.id.removeFromPlaylist:
                fragment.confirmDelete(this.item);
                break;
            case R.id.addToPlaylist:
                fragment.startActionTask(this.item);
                break;
            case R.id.shuffle:
                if(fragment.tracks != null) {
                    fragment.playTrackTask = fragment.new PlayTrackTask();
                    // Runs only once the fragment has tracks, and passes an empty array so no
                    // particular track is given.
                    fragment.playTrackTask.execute(new GooglePlayTrack[0]);
                }
                break;
            case R.id.goToAlbum:
                if(this.item instanceof GooglePlayTrack){
                    if(this.item != null){
                        GooglePlayAlbum fragmentTrackAlbum = fragment.getAlbumForTrack((GooglePlayTrack)this.item);
                        if(fragmentTrackAlbum != null){
                            fragment.openAlbum(fragmentTrackAlbum);
                        } else {
                            Toast.makeText(fragment.getActivity(), ""+fragment.getString(R.string.Album_Not_Found), Toast.LENGTH_SHORT).show();
                        }
                        // Only the go-to entries report true, and only when the item is a track.
                        return true;
                    }
                }
                return false;
            case R.id.goToArtist:
                // If the item is not a track, control falls through into default and the method
                // returns false.
                if(this.item instanceof GooglePlayTrack){
                    if(this.item != null){
                        GooglePlayArtist fragmentTrackArtist = fragment.getArtistForTrack((GooglePlayTrack)this.item);
                        if(fragmentTrackArtist != null){
                            fragment.openArtist(fragmentTrackArtist);
                        } else {
                            Toast.makeText(fragment.getActivity(), ""+fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    return false;
                }
            default:{
                break;}
        }
        return false;
    }
}
