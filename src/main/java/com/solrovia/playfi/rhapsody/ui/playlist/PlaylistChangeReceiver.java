/*
 * Listens for the four playlist-change broadcasts on behalf of a UserPlaylistsFragment and edits
 * its cached result set in place instead of fetching again. It acts only when the update tracker
 * reports a pending "MyMusicPlaylistsFragment" update. A deleted playlist, or a track removal
 * flagged as leaving the playlist empty, filters that playlist out. A rename sets the new name.
 * Any other action that gets through clears the cache and reloads.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUpdateTracker;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylistResultSet;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.Arrays;

class PlaylistChangeReceiver extends BroadcastReceiver {

    /**
     * The fragment registers this receiver in its onCreate and unregisters it in onDestroy, so the
     * reference lasts as long as the fragment.
     */
    final UserPlaylistsFragment fragment;

    PlaylistChangeReceiver(UserPlaylistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.solrovia.playfi.rhapsody.add_to_playlist_success") ||
                action.equals("com.solrovia.playfi.rhapsody.rename_playlist_success") ||
                action.equals("com.solrovia.playfi.rhapsody.delete_playlist_success") ||
                action.equals("com.solrovia.playfi.rhapsody.delete_playlist_track_success")) {
            RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();
            RhapsodyUpdateTracker navigator = rhapsodySingleton.getListingManager();
            // When this returns false the broadcast is ignored, for example after a service call
            // that returned false and so marked nothing.
            boolean update = navigator.consumeUpdate("MyMusicPlaylistsFragment", null);
            if (update) {
                if (action.equals("com.solrovia.playfi.rhapsody.delete_playlist_success")
                        || (action.equals("com.solrovia.playfi.rhapsody.delete_playlist_track_success")
                        && intent.hasExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one")
                        && intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one", false))) {
                    RhapsodyPlaylistResultSet resultSet = fragment.getPlaylistResultSet();
                    if (resultSet != null) {
                        RhapsodyPlaylist[] playlists = resultSet.getPlaylists();
                        // Sized for all cached playlists, then trimmed to the ones kept.
                        RhapsodyPlaylist[] newList = new RhapsodyPlaylist[playlists.length];
                        int count = 0;
                        for (RhapsodyPlaylist playlist : playlists) {
                            // With cached ids "p.1" and "P.2" and extra "p.2", newList becomes
                            // [p.1, null] and count 1, and copyOf yields [p.1]. A missing id extra
                            // makes equalsIgnoreCase false for every playlist, so all are kept.
                            if (!playlist.getId().equalsIgnoreCase(intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_id"))) {
                                newList[count] = playlist;
                                count++;
                            }
                        }
                        resultSet.setPlaylists(Arrays.copyOf(newList, count));
                        // Reset all list items and rebuild the new list from scratch.
                        ArrayList<ListItem2> items = new ArrayList<>(fragment.buildItems(resultSet));
                        fragment.setItems(items);
                    }
                } else if (action.equals("com.solrovia.playfi.rhapsody.rename_playlist_success")) {
                    Logger.debug("UserPlaylistsFragment", ">>>>> onRename()");
                    RhapsodyPlaylistResultSet resultSet = fragment.getPlaylistResultSet();
                    if (resultSet != null) {
                        RhapsodyPlaylist[] playlists = resultSet.getPlaylists();
                        for (RhapsodyPlaylist item : playlists) {
                            if (item.getId().equalsIgnoreCase(intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_id"))) {
                                // Every playlist with a matching id is renamed on the same
                                // objects, which is why the same array is stored back.
                                item.setName(intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_name"));

                            }
                        }
                        resultSet.setPlaylists(playlists);
                        // Reset all list items and rebuild the new list from scratch.
                        ArrayList<ListItem2> items = new ArrayList<>(fragment.buildItems(resultSet));
                        fragment.setItems(items);
                    }
                } else {
                    // This covers add_to_playlist_success and track removals not flagged as size
                    // one; the null cache makes the reload start from a fresh first page rather
                    // than append.
                    fragment.setPlaylistResultSet((RhapsodyPlaylistResultSet) null);
                    fragment.reloadListView();
                }
            }

        }
    }
}
