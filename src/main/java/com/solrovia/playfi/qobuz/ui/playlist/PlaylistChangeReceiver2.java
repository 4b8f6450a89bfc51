/*
 * Reacts to local playlist broadcasts for the user playlists list. A rename patches the cached
 * playlist in place and rebuilds the rows, but only when the tracks manager's removeId for
 * "PlaylistsFragment" returns true. Delete, unsubscribe, add-to-playlist, track-update and any
 * other action clear the fragment's cached UserPlaylists and call reloadListView. All reads and
 * writes go through the fragment's getUserPlaylists, setUserPlaylists, buildItems and setItems.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

class PlaylistChangeReceiver2 extends BroadcastReceiver {
      final UserPlaylistsFragment fragment;

      PlaylistChangeReceiver2(final UserPlaylistsFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         switch (action) {
            case "com.solrovia.playfi.qobuz.rename_playlist_success":
               if (QobuzUiManager.getInstance().getTracksManager().removeId("PlaylistsFragment")) {
                  // The extra is the renamed Playlist sent by RenamePlaylistTask; IDs are compared
                  // as strings, ignoring case, and every cached entry with a matching ID takes the
                  // new name.
                  final Playlist updatedPlaylist = (Playlist) intent.getSerializableExtra("com.solrovia.playfi.qobuz.extra.playlist");
                  final String name = updatedPlaylist.getName();
                  final String playlistId = String.valueOf(updatedPlaylist.getID());
                  if (fragment.getUserPlaylists() != null && fragment.getUserPlaylists().getPlaylistDataSet() != null) {
                     final Playlist[] playlists = fragment.getUserPlaylists().getPlaylistDataSet().getItems();
                     for (final Playlist playlist : playlists) {
                        if (String.valueOf(playlist.getID()).equalsIgnoreCase(playlistId)) {
                           playlist.setName(name);
                        }
                     }
                     // Writing the same array back and rebuilding rows from buildItems updates the
                     // shown list from the cache, with no new load task.
                     fragment.getUserPlaylists().getPlaylistDataSet().setItems(playlists);
                     final List<ListItem2> dataSet = new ArrayList<>(fragment.buildItems(fragment.getUserPlaylists()));
                     fragment.setItems(dataSet);
                  }
               }
               break;
            case "com.solrovia.playfi.qobuz.delete_playlist_success":
            case "com.solrovia.playfi.qobuz.unsubscribe_playlist_success":
            case "com.solrovia.playfi.qobuz.add_to_playlist_success":
            case "com.solrovia.playfi.qobuz.update_playlist_tracks_success_intent_action":
               if (QobuzUiManager.getInstance().getTracksManager().removeId("PlaylistsFragment")) {
                  fragment.setUserPlaylists(null);
                  fragment.reloadListView();
               }
               fragment.setUserPlaylists(null);
               fragment.reloadListView();
               break;
            default:
               fragment.setUserPlaylists(null);
               fragment.reloadListView();
         }
      }
   }
