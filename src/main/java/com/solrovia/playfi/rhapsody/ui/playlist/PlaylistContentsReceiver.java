/*
 * Keeps an open PlaylistContentsFragment in step with playlist broadcasts. For add, track-delete
 * and playlist-delete actions it acts only when consumeUpdate reports a pending update for the
 * owner's playlist. A track delete removes that track from the loaded set, or broadcasts a pop
 * request when only one track was loaded; the other two clear the set and reload. A rename updates
 * the owner's title whether or not an update is pending.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PlaylistContentsReceiver extends BroadcastReceiver {

    /**
     * The PlaylistContentsFragment updated by this receiver.
     */
    final PlaylistContentsFragment owner;

    PlaylistContentsReceiver(final PlaylistContentsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // consumeUpdate is evaluated only after one of the three actions matches, so a rename
        // never consumes the update.
        if ((action.equals("com.solrovia.playfi.rhapsody.add_to_playlist_success") ||
                action.equals("com.solrovia.playfi.rhapsody.delete_playlist_track_success") ||
                action.equals("com.solrovia.playfi.rhapsody.delete_playlist_success"))
                && RhapsodySingleton.getInstance().getListingManager().consumeUpdate("PlaylistContentsFragment", owner
                        .playlistId)) {
            if(action.equals("com.solrovia.playfi.rhapsody.delete_playlist_track_success")) {
                // With one loaded track the delete would leave nothing, so the pop action is
                // broadcast instead of editing the set.
                if((owner.getTrackResultSet() != null) && 
                        owner.getTrackResultSet().getTracks() != null && 
                        owner.getTrackResultSet().getTracks().length == 1) {
                    Intent myIntent = new Intent();
                    myIntent.setAction("com.solrovia.playfi.rhapsody.pop_playlist_contents_fragment");
                    owner.getBroadcastManager().sendBroadcast(myIntent);
                } else {
                    if(owner.getTrackResultSet() != null && owner.getTrackResultSet().getTracks() != null) {
                        // A missing position gives -1, which matches no index, so nothing is
                        // removed.
                        int playlistTrackPosition = intent.getIntExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_position", -1);
                        RhapsodyTrack[] tracks = Arrays.copyOf(owner.getTrackResultSet().getTracks(), owner.getTrackResultSet().getTracks().length);
                        List<RhapsodyTrack> _tracks = new ArrayList<>();
                        for(int i = 0; i < tracks.length; i++) {
                            // A track is dropped only when its id matches, ignoring case, and its
                            // index equals the position; e.g. [A, B, A] with id A and position 2
                            // becomes [A, B]. Every entry must be non-null for getId here.
                            if(!tracks[i].getId().equalsIgnoreCase(intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.track_id")) ||
                                    playlistTrackPosition != i) {
                                _tracks.add(tracks[i]);
                            }
                        }
                        owner.getTrackResultSet().setTracks(_tracks.toArray(new RhapsodyTrack[_tracks.size()]));
                        List<ListItem2> dataSet = new ArrayList<>(owner.buildItems(owner.getTrackResultSet()));
                        owner.setItems(dataSet);
                    }
                }
            } else {
                // Adds and playlist deletes clear the cached set before reloadListView.
                owner.setTrackResultSet(null);
                owner.reloadListView();
            }
        } else if(action.equals("com.solrovia.playfi.rhapsody.rename_playlist_success")) {
            // A rename broadcast without the name extra leaves the title unchanged.
            if(intent.hasExtra("com.solrovia.playfi.rhapsody.extra.playlist_name")) {
                owner.playlistName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_name");

                owner.refreshActionBar();
            }
        }
    }
}
