/*
 * Shows the tracks of one playlist and, unless the arguments mark it editorial, inflates a menu
 * whose rename, edit and delete items are handled here. onCreate reads the playlist id, name and
 * editorial flag, records a pending update for this playlist with the listing manager on a fresh
 * start, and registers a PlaylistContentsReceiver for add, track-delete, playlist-delete and
 * rename broadcasts; onDestroy unregisters it. refresh reloads the list only after consumeUpdate
 * confirms a pending update. After a rename the receiver writes playlistName and calls
 * refreshActionBar. playlistName is saved and restored with the state.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.Refreshable;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.PlaylistDialogHelper;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyTrackListFragment;
import com.solrovia.playfi.rhapsody.ui.library.SearchableMenuFragment;

public class PlaylistContentsFragment extends SearchableMenuFragment implements Refreshable {
    /**
     * Registered in onCreate and unregistered in onDestroy, so it spans the whole fragment rather
     * than just its view.
     */
    private BroadcastReceiver contentsReceiver;

    /**
     * Package-visible so PlaylistContentsReceiver can use it as the update key.
     */
    String playlistId;

    /**
     * Package-visible because PlaylistContentsReceiver replaces it after a rename.
     */
    String playlistName;

    /**
     * True for editorial playlists, which get no playlist menu and report themselves as not
     * editable.
     */
    private boolean isEditorial;

    /**
     * Set in onActivityCreated; the rename and delete menu items call it.
     */
    private PlaylistDialogHelper playlistManager;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.playlists_tracks_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.playlists_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyPlaylistContentsFragment";
    }

    @Override
    public void restoreResults(final Bundle savedInstanceState, final String keyPrefix) {
        // Reads back the name that saveResults stored under the same key.
        playlistName = savedInstanceState.getString("com.solrovia.playfi.rhapsody.extra.playlist_name");
        super.restoreResults(savedInstanceState, keyPrefix);
    }

    @Override
    public void saveResults(final Bundle outState, final String prefix) {
        outState.putString("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        super.saveResults(outState, prefix);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        playlistManager = RhapsodySingleton.getInstance().getPreferences();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, not with a view callback.
        getBroadcastManager().unregisterReceiver(contentsReceiver);
        super.onDestroy();
    }

    @Override
    protected String getFilterValue() {
        return playlistId;
    }

    @Override
    protected String getSortValue() {
        return RhapsodyImageUrls.buildImageUrl(playlistId,
                                               RhapsodyImageUrls.ImageType.TYPE_PLAYLIST,
                                               RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
    }

    @Override
    protected String getGroupValue() {
        return playlistName;
    }

    @Override
    protected RhapsodyTrackListFragment.ListType getListType() {
        return RhapsodyTrackListFragment.ListType.TYPE_PLAYLIST;
    }

    @Override
    protected String getPlaylistId() {
        return playlistId;
    }

    @Override
    protected String getPlaylistName() {
        return playlistName;
    }

    @Override
    protected String getTrackSource() {
        return playlistId;
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.PLAYLIST;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return playlistName;
    }

    @Override
    protected boolean isPlaylistEditable() {
        return !isEditorial;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.renamePlaylist:
                // Rename goes through createPlaylist with the existing id and name.
                playlistManager.createPlaylist(getThemedContext(), playlistId, playlistName);
                return true;
            case R.id.editPlaylist:
                // Editing is requested by broadcast rather than opened here, passing the id, the
                // name and search_disabled as false.
                Intent editPlaylistIntent = new Intent();
                editPlaylistIntent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
                editPlaylistIntent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
                editPlaylistIntent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                editPlaylistIntent.setAction("com.solrovia.playfi.rhapsody.playlist_contents_edit_fragment");
                getBroadcastManager().sendBroadcast(editPlaylistIntent);
                return true;
            case R.id.deletePlaylist:
                playlistManager.deletePlaylist(getThemedContext(), playlistId, playlistName);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        // Editorial playlists get only the menu items the base class adds.
        if (!isEditorial) {
            inflater.inflate(R.menu.rhapsody_playlist_list_item_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int showNowPlaying() {
        return R.menu.generic_search_menu;
    }

    @Override
    public void refresh() {
        // Clears the cached tracks and reloads only when consumeUpdate reports a pending update
        // under the same key and id that onCreate passed to addUpdate.
        if(RhapsodySingleton.getInstance().getListingManager().consumeUpdate("PlaylistContentsFragment", playlistId)) {
            setTrackResultSet(null);
            reloadListView();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        Bundle extras = getArguments();
        if (extras != null) {
            playlistId = extras.getString("com.solrovia.playfi.rhapsody.extra.playlist_id");
            // Keeps any name already set over the one in the arguments.
            if(playlistName == null) {
                playlistName = extras.getString("com.solrovia.playfi.rhapsody.extra.playlist_name");
            }
            isEditorial = extras.getBoolean("com.solrovia.playfi.rhapsody.extra.editorial_playlist");
        }
        // A pending update is recorded only on a fresh start, not on recreation from saved state.
        if (savedInstanceState == null) {
            RhapsodySingleton.getInstance().getListingManager().addUpdate("PlaylistContentsFragment", playlistId);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.rhapsody.add_to_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.delete_playlist_track_success");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.delete_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.rename_playlist_success");

        // The receiver gets this fragment as owner so it can edit its tracks and name.
        contentsReceiver = new PlaylistContentsReceiver(this);
        getBroadcastManager().registerReceiver(contentsReceiver, intentFilter);
    }


    /**
     * Reapplies title, home-as-up and icon; does nothing unless the activity is an
     * AppCompatActivity with a support action bar and shouldCustomizeActionBar is true.
     * Package-visible for PlaylistContentsReceiver.
     */
    final void refreshActionBar() {
        FragmentActivity activity = getActivity();
        if (activity != null
            && activity instanceof AppCompatActivity
            && shouldCustomizeActionBar()) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(getActionBarTitle());
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
                actionBar.setIcon(getActionBarBackground());
            }
        }
    }
}
