/*
 * Reacts to local broadcasts for MyMusicPlaylistsFragment, reading its playlistType and result set
 * directly. Playlist-change actions affect only the own scope. A delete is handled by removing
 * that playlist from the loaded results; every other change clears the results and reloads the
 * list. The favorite-removed action reloads only while favorites are shown.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.tidal.ui.TidalTracksScope;
import com.solrovia.playfi.tidal.ui.TidalUiManager;

import java.util.ArrayList;
import java.util.Arrays;

class PlaylistReceiver extends BroadcastReceiver {
    /**
     * Holds a reference to the fragment that created this receiver, whose package-private
     * playlistType it reads.
     */
    final MyMusicPlaylistsFragment owner;

    PlaylistReceiver(MyMusicPlaylistsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Because && short-circuits, removeIfContains runs only for the five listed actions, and
        // it runs before the scope test, so it is called whether or not the own scope is shown.
        if ((action.equals("com.solrovia.playfi.tidal.add_to_playlist_success") ||
                action.equals("com.solrovia.playfi.tidal.rename_playlist_success") ||
                action.equals("com.solrovia.playfi.tidal.playlist_not_found") ||
                action.equals("com.solrovia.playfi.tidal.delete_playlist_success") ||
                action.equals("com.solrovia.playfi.tidal.delete_playlist_track_success")) &&
                TidalUiManager.getInstance().getSessionManager().removeIfContains("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString()) &&
                this.owner.playlistType == TidalTracksScope.OWN) {
            switch (action) {
                case "com.solrovia.playfi.tidal.delete_playlist_success":
                    // drop the deleted playlist from the loaded results instead of reloading
                    if (this.owner.getPlaylistResultSet() != null) {
                        // Only the results already loaded are filtered; nothing is fetched again.
                        Playlist[] originalList = this.owner.getPlaylistResultSet().getPlaylists();
                        // Copies every playlist whose uuid differs, ignoring case, from the uuid
                        // extra. The new array is trimmed afterwards to the number of kept
                        // playlists.
                        Playlist[] newList = new Playlist[originalList.length];
                        int numRemoved = 0;

                        for (int i = 0; i < originalList.length; ++i) {
                            Playlist playlist = originalList[i];
                            // If the uuid extra is missing, equalsIgnoreCase(null) is false for
                            // every playlist, so all of them are kept.
                            if (!playlist.getUuid().equalsIgnoreCase(intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_uuid"))) {
                                newList[numRemoved] = playlist;
                                ++numRemoved;
                            }
                        }

                        // For example, with three playlists and one match, newList has length 3,
                        // numRemoved ends at 2, and copyOf keeps the first two slots.
                        this.owner.getPlaylistResultSet().setPlaylists(Arrays.copyOf(newList, numRemoved));
                        // The list items are rebuilt from the trimmed result set, so the screen
                        // matches it without a reload.
                        ArrayList tempItems = new ArrayList<>(this.owner.buildItems(this.owner.getPlaylistResultSet()));
                        this.owner.setItems(tempItems);
                    }
                    break;
                case "com.solrovia.playfi.tidal.rename_playlist_success": // deliberate fall through
                // Rename, add, not-found and track-delete all clear the results here and reload
                // the list from scratch.
                default:
                    this.owner.setPlaylistResultSet((PlaylistResultSet) null);
                    this.owner.reloadListView();
                    break;
            }
        } else if (action.equals("com.solrovia.playfi.tidal.my_music_playlist_removed") &&
                this.owner.playlistType == TidalTracksScope.FAVORITES) {
            this.owner.setPlaylistResultSet((PlaylistResultSet) null);
            this.owner.reloadListView();
        }
    }
}
