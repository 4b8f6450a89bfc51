/*
 * Shows the tracks of one Qobuz playlist under a header with its art, owner line, and track count
 * with duration, and offers playlist actions from the options menu. onCreate takes the Playlist
 * from the arguments or the saved state and derives the id, image URL, owner text and ownership
 * from it. fetchTracks then reloads the Playlist from the server, and getResultCode refreshes the
 * info text and header for a result at offset 0. Ownership decides which menu entries appear and
 * turns the per-track add-to-playlist entry into a delete. While the view exists a
 * PlaylistChangeReceiver is registered, which renames, pops or reloads this screen on playlist
 * broadcasts.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.common.Refreshable;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.widget.ListItem2;

public class PlaylistContentsFragment extends AbsTracksFragment implements Refreshable {

    /**
     * Registered in createContentView and unregistered in onDestroyView, so it listens only while
     * the view exists.
     */
    private BroadcastReceiver changeReceiver;
    /**
     * Package-private because PlaylistChangeReceiver compares it with broadcast ids; derived from
     * the Playlist in onCreate.
     */
    String playlistId;
    /**
     * Set from the arguments in onCreate or from the saved state in restoreResults, and
     * overwritten by PlaylistChangeReceiver on a rename.
     */
    String playlistName;
    private String imageUrl;
    private String ownerText;
    private String infoText;
    /**
     * True only when a user id is known and equals the playlist owner's id; in every other case it
     * stays false.
     */
    private boolean isOwner;
    /**
     * Replaced by each fetchTracks call with the server's copy, and saved and restored with the
     * instance state.
     */
    private Playlist playlist;

    /**
     * Package-private so PlaylistChangeReceiver can refresh the title after a rename; the title is
     * playlistName.
     */
    final void updateActionBar() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof AppCompatActivity && shouldCustomizeActionBar()) {
            final ActionBar actionBar = ((AppCompatActivity)fragmentActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getActionBarTitle());
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
                actionBar.setIcon(getActionBarBackground());
            }
        }
    }

    private void updateInfoText() {
        // The duration is treated as seconds and split into whole hours and leftover minutes.
        // Example: 5000 gives 1 hour, and 5000 % 3600 = 1400, 1400 / 60 = 23 minutes.
        int hours = playlist.getDuration() / 3600;
        int minutes = playlist.getDuration() % 3600 / 60;
        // getQuantityString picks the plural form for the track count and formats the count into
        // it.
        infoText = getResources().getQuantityString(R.plurals.Tracks, playlist.getTracksCount(), playlist.getTracksCount())
                + " " + getString(R.string.Playlist_Tracks_Duration, hours, minutes);
    }

    @Override
    protected int getMenuResId() {
        // Before tracks are loaded, -1 is returned instead of the playlist options menu resource.
        if (getTrackDataSet() != null) {
            return R.menu.qobuz_playlist_options_menu;
        } else {
            return -1;
        }
    }

    @Override
    protected int getItemFlags() {
        return R.menu.qobuz_track_menu;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return imageUrl;
    }

    @Override
    protected String getHeaderArtUrl() {
        return imageUrl;
    }

    @Override
    protected String getHeaderLine2() {
        return ownerText;
    }

    @Override
    protected String getHeaderLine3() {
        return infoText;
    }

    @NonNull
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.playlists.playlist_contents_fail";
    }

    @NonNull
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.playlists.playlist_contents_success";
    }

    @Override
    public String getLogTag() {
        return "PlaylistContentsFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always show options menu
        setHasOptionsMenu(true);

        // After recreation only the Playlist is read here; playlistName comes from restoreResults.
        if (savedInstanceState != null) {
            playlist = (Playlist)savedInstanceState.getSerializable("com.solrovia.playfi.qobuz.extra.playlist");
        } else {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                playlist = (Playlist)arguments.getSerializable("com.solrovia.playfi.qobuz.extra.playlist");
                if (playlist != null) {
                    playlistName = playlist.getName();
                }
            }
        }

        if (playlist != null) {
            // Ownership is checked only when the session has a non-empty user id.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(qobuzSession.getUserId())) {
                // A playlist without an owner counts as not owned.
                isOwner = playlist.getOwner() != null && playlist.getOwner().getID().equals(qobuzSession.getUserId());
            }

            playlistId = String.valueOf(playlist.getID());
            imageUrl = playlist.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);
            ownerText = playlist.getOwner() != null ? playlist.getOwner().getName() : "";
            // A non-empty owner name is wrapped in the Playlist_By string; a null or empty name
            // leaves the line blank.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(ownerText)) {
                ownerText = getString(R.string.Playlist_By, ownerText);
            } else {
                ownerText = "";
            }

            updateInfoText();
        }
    }

    @Override
    protected int getResultCode(@NonNull Intent intent) {
        int totalCount = super.getResultCode(intent);

        // For a result at offset 0, the menu is rebuilt and the info text and header are refreshed
        // from the Playlist that fetchTracks just loaded.
        if (getActivity() != null && getTrackDataSet().getOffset() == 0) {
            getActivity().supportInvalidateOptionsMenu();

            // Update the info text with the total count
            updateInfoText();

            // Reinitialize the header with the latest info
            reinitializeHeader();
        }

        // Replaces the track set inside the held Playlist with an empty one, so the Playlist
        // stored by saveResults does not carry the fetched tracks.
        playlist.setTrackDataSet(new TrackDataSet());

        return totalCount;
    }

    @Override
    protected View createContentView(@NonNull Context inflater, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = super.createContentView(inflater, parent, savedInstanceState);

        // Set up receiver for Qobuz playlist changes
        IntentFilter intentFilter = new IntentFilter();
        // These three actions are exactly the cases PlaylistChangeReceiver switches on; a new
        // receiver is created each time the view is created.
        intentFilter.addAction("com.solrovia.playfi.qobuz.rename_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.qobuz.delete_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.qobuz.update_playlist_tracks_success_intent_action");

        changeReceiver = new PlaylistChangeReceiver(this);
        getBroadcastManager().registerReceiver(changeReceiver, intentFilter);

        return contentView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem subscribe = menu.findItem(R.id.subscribe);
        MenuItem edit = menu.findItem(R.id.edit);
        MenuItem rename = menu.findItem(R.id.rename);
        MenuItem delete = menu.findItem(R.id.delete);

        // Owners get edit, rename and delete; everyone else gets subscribe instead.
        if (subscribe != null) {
            subscribe.setVisible(!isOwner);
        }

        if (edit != null) {
            edit.setVisible(isOwner);
        }

        if (rename != null) {
            rename.setVisible(isOwner);
        }

        if (delete != null) {
            delete.setVisible(isOwner);
        }

        // A visible subscribe item is disabled and given a loading title, then handed with the
        // playlist id to toggleSubscription.
        if (subscribe != null && subscribe.isVisible()) {
            subscribe.setEnabled(false);
            subscribe.setTitle(getString(R.string.Tidal_Loading));
            playlistActions.toggleSubscription(String.valueOf(playlistId), subscribe);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu itemAddMenu, MenuItem menuItem, ListItem2 selectedListItem, int position) {
        boolean handled = false;
        // For owners this entry is relabelled as a delete in onMenuOpened, and choosing it calls
        // updatePlaylistTracks with the track's playlist track id. Every other case goes to the
        // parent.
        if (menuItem.getItemId() == R.id.addToPlaylist && isOwner && selectedListItem.getData() instanceof Track) {
            Track track = (Track)selectedListItem.getData();
            trackActions.updatePlaylistTracks(playlistId, String.valueOf(track.getPlaylistTrackID()), getBroadcastManager());
            handled = true;
        } else {
            handled = super.onMenuItemSelected(itemAddMenu, menuItem, selectedListItem, position);
        }
        return handled;
    }

    @Override
    public void restoreResults(Bundle savedState, String key) {
        // The name and Playlist are restored before the parent runs its own restore.
        playlistName = savedState.getString("com.solrovia.playfi.qobuz.extra.playlist_name");
        playlist = (Playlist)savedState.getSerializable("com.solrovia.playfi.qobuz.extra.playlist");
        super.restoreResults(savedState, key);
    }

    @Override
    public TrackDataSet fetchTracks(QobuzService qobuzService, int startIndex, int numItems, Object searchParamObject) throws QobuzException {
        // Each page reloads the whole Playlist with the requested track range, so getResultCode
        // reads its fresh duration and track count.
        playlist = qobuzSession.getPlaylistWithExtras(playlistId, QobuzTypes.PlaylistExtra.EXTRA_TRACKS, startIndex, numItems);
        return playlist.getTrackDataSet();
    }

    @Override
    protected void saveResults(Bundle outBundle, String key) {
        outBundle.putString("com.solrovia.playfi.qobuz.extra.playlist_name", playlistName);
        outBundle.putSerializable("com.solrovia.playfi.qobuz.extra.playlist", playlist);
        super.saveResults(outBundle, key);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions run only once tracks are loaded, but every item is reported as handled
        // either way.
        if (getTrackDataSet() != null) {
            handleMenuAction(item);
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBroadcastManager().unregisterReceiver(changeReceiver);
    }

    @Override
    protected void handleMenuAction(MenuItem item) {
        // The parent handles the item first; the cases below add the playlist-level actions.
        super.handleMenuAction(item);
        switch (item.getItemId()) {
            case R.id.subscribe:
                playlistActions.subscribePlaylist(playlistId, playlistName, String.valueOf(item.getTitle()));
                break;
            case R.id.edit:
                playlistActions.openPlaylistContents(playlistId, playlistName);
                break;
            case R.id.rename:
                playlistActions.renamePlaylist(playlist, getBroadcastManager());
                break;
            case R.id.delete:
                playlistActions.deletePlaylist(playlistId, getBroadcastManager());
                break;
            case R.id.playNext:
                playlistActions.addPlaylistToQueue(playlistId, playlistName, imageUrl, QueuePosition.NEXT);
                break;
            case R.id.addToPlayQueue:
                playlistActions.addPlaylistToQueue(playlistId, playlistName, imageUrl, QueuePosition.LAST);
                break;
        }

    }

    @Override
    protected void onMenuOpened(PopupMenu activePopupMenu, ListItem2 selectedListItem, int position) {
        MenuItem item = activePopupMenu.getMenu().findItem(R.id.addToPlaylist);
        // Only owners see the entry relabelled as Delete_From_Playlist, which matches the owner
        // branch in onMenuItemSelected.
        if (item != null && isOwner) {
            item.setTitle(getString(R.string.Delete_From_Playlist));
        }

        super.onMenuOpened(activePopupMenu, selectedListItem, position);
    }

    @Override
    public void refresh() {
        // Same check and reload as the track-update case of PlaylistChangeReceiver, but without
        // matching a playlist id.
        if (QobuzUiManager.getInstance().getTracksManager().removeId("PlaylistContentsFragment")) {
            setTrackDataSet(null);
            reloadListView();
        }
    }

    @Override
    protected String getContainerId() {
        return playlistId;
    }

    @Override
    protected String getContainerImageUrl() {
        return imageUrl;
    }

    @Override
    protected String getContainerName() {
        return playlistName;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return playlistName;
    }

    @Override
    protected ContentType2 getContentType() {
        return ContentType2.TYPE_PLAYLIST;
    }

}
