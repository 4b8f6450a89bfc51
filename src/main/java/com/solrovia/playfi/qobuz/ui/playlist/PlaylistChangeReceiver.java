/*
 * Reacts to playlist-change broadcasts for one open PlaylistContentsFragment. The fragment
 * registers it for three actions while its view exists. A rename of the shown playlist copies the
 * new name into the fragment and refreshes the action bar. A deletion re-sends the same intent
 * under a pop action. A track update drops the held tracks and reloads the list. Each case first
 * compares the broadcast's playlist id with the fragment's id, ignoring case.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;

class PlaylistChangeReceiver extends BroadcastReceiver {

    /**
     * Held strongly for the receiver's lifetime; the receiver reads and writes the fragment's
     * package-private playlistId and playlistName fields directly.
     */
    final PlaylistContentsFragment playlistContentsFragment;

    PlaylistChangeReceiver(@NonNull PlaylistContentsFragment fragment) {
        super();
        playlistContentsFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        switch(action) {
            case "com.solrovia.playfi.qobuz.rename_playlist_success":
                Playlist playlist = (Playlist)intent.getSerializableExtra("com.solrovia.playfi.qobuz.extra.playlist");
                // The Playlist id goes through String.valueOf before the case-insensitive
                // comparison with the id string the fragment holds.
                if (playlist != null && playlistContentsFragment.playlistId.equalsIgnoreCase(String.valueOf(playlist.getID()))) {
                    playlistContentsFragment.playlistName = playlist.getName();

                    // Reset the action bar title
                    playlistContentsFragment.updateActionBar();
                }
                break;

            case "com.solrovia.playfi.qobuz.delete_playlist_success":
                String playlistId = intent.getStringExtra("com.solrovia.playfi.qobuz.extra.playlist_id");
                if (playlistContentsFragment.playlistId.equalsIgnoreCase(playlistId)) {
                    // Deleted the current visible Playlist
                    intent.setAction("com.solrovia.playfi.qobuz.pop_playlist_contents");
                    // The re-targeted intent still carries its original extras, including the
                    // playlist id.
                    playlistContentsFragment.getBroadcastManager().sendBroadcast(intent);
                }
                break;

            case "com.solrovia.playfi.qobuz.update_playlist_tracks_success_intent_action":
                playlistId = intent.getStringExtra("com.solrovia.playfi.qobuz.extra.playlist_id");
                // The list is reloaded only when the ids match and the tracks manager's removeId
                // call for "PlaylistContentsFragment" returns true; a false result leaves the list
                // as it is.
                if (playlistContentsFragment.playlistId.equalsIgnoreCase(playlistId) && QobuzUiManager.getInstance().getTracksManager().removeId("PlaylistContentsFragment")) {
                    // Clearing the held data set before reloading keeps the reload from starting
                    // from the stale tracks.
                    playlistContentsFragment.setTrackDataSet(null);

                    // Refresh Tracks
                    playlistContentsFragment.reloadListView();
                }
                break;
        }

    }

}
