/*
 * Keeps the user's playlist list in step with broadcasts. A rename success edits the cached
 * collection in place and rebuilds the items, while delete and add successes drop the cached
 * collection and reload. Both paths act only when the session manager returns true for the
 * MyPlaylistsFragment key, and both cast the fragment's view model to ContentViewModel.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.Playlists;

import java.util.ArrayList;

/**
 * MyPlaylistsReceiver
 *
 * Custom broadcast receiver for the {@link MyPlaylistsFragment}
 */
class MyPlaylistsReceiver extends BroadcastReceiver {
    /**
     * Held for the receiver's lifetime; each branch reads or replaces data on this fragment's view
     * model.
     */
    final MyPlaylistsFragment fragment;

    MyPlaylistsReceiver(MyPlaylistsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on the action string requires every delivered intent to carry an action.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.iheartradio.rename_playlist_success":
                // Needs a cached collection with a playlist array; otherwise the broadcast changes
                // nothing.
                if (IHeartRadioManager.getInstance().getSessionManager().removeIfPresent("MyPlaylistsFragment", null) && ((ContentViewModel) fragment.viewModel).userCollection != null && ((ContentViewModel) fragment.viewModel).userCollection.getCuratedPlaylists() != null) {
                    String name = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_name");
                    String playlistId = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_id");
                    CuratedPlaylists[] playlists = ((ContentViewModel) fragment.viewModel).userCollection.getCuratedPlaylists();
                    // Every entry with the matching id is renamed, not just the first; null
                    // entries and entries without an id are skipped.
                    for (Playlists playlist : playlists) {
                        if (playlist != null) {
                            if (playlist.getId() != null && playlist.getId().equals(playlistId)) {
                                // Found the playlist
                                playlist.setName(name);
                            }
                        }
                    }
                    // Stores the curated playlist array with the renamed playlist
                    ((ContentViewModel) fragment.viewModel).userCollection.setCuratedPlaylists(playlists);
                    // The whole item list is rebuilt from the collection instead of patching the
                    // one renamed row.
                    ArrayList list = new ArrayList<>(fragment.buildItems(((ContentViewModel) fragment.viewModel).userCollection));
                    fragment.setItems(list);
                }
                break;

            case "com.solrovia.playfi.iheartradio.delete_playlist_success":
            case "com.solrovia.playfi.iheartradio.add_to_playlist_success":
                // Refresh My Playlists page
                if (IHeartRadioManager.getInstance().getSessionManager().removeIfPresent("MyPlaylistsFragment", null)) {
                    ((ContentViewModel) fragment.viewModel).userCollection = null;
                    // userCollection is nulled first so the reload does not work from the old
                    // collection.
                    fragment.reloadListView();
                }
                break;

            default:
                break;
        }
    }
}
