/*
 * Shows the tracks of one curated playlist under a header with shuffle and play/pause controls. It
 * adapts the toolbar and per-track menus to whether the playlist belongs to the user, using the
 * is_my_playlist argument read in onCreate. Playback starts through a StreamingUrlTask held in
 * bulkActions, and the field is cleared when the task reports completion, so only one task runs at
 * a time. A PlaylistDetailsReceiver is registered in createContentView and unregistered in
 * onDestroyView, and it rewrites the inherited trackIds, curatedTracks and streaming info after
 * add or delete broadcasts. Now-playing checks compare the current zone's player state, the
 * manager's streaming URL and its current stream item with this playlist's id and items.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.Refreshable;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.lists.CuratedPlaylistFragment;
import com.solrovia.playfi.iheartradio.ui.task.StreamingUrlTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCompleteListener;
import com.solrovia.playfi.sdk.iheartradio.CuratedTracks;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * MyPlaylistDetailsFragment
 * Fragment for My Playlist Details
 */
public class MyPlaylistDetailsFragment extends CuratedPlaylistFragment implements TaskCompleteListener, Refreshable {
    /**
     * Read from the arguments in onCreate and stays false when there are none; false hides the
     * edit, rename and remove actions.
     */
    private boolean isMyPlaylist;
    /**
     * Created and registered in createContentView and unregistered in onDestroyView, so those two
     * steps must stay paired.
     */
    private BroadcastReceiver playlistReceiver;
    /**
     * Non-null while a playback task is running; startBulkAction refuses to start another until
     * onTaskComplete clears it.
     */
    private StreamingUrlTask bulkActions;

    /**
     * Returns true if the Playlist is the one currently playing
     *
     * @return boolean
     */
    private boolean isPlayingThisPlaylist() {
        // True only when the current zone is playing or paused a playlist source, the manager's
        // streaming URL names this playlistId, and the manager's current stream item matches one
        // of this page's stream items by unique content id; a null anywhere along the way gives
        // false.
        if ((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone())) && playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_PLAYLIST) {
            StreamingUrlInfo streamingUrlInfo = iHeartRadioManager.getStreamingUrl();
            if (streamingUrlInfo != null && streamingUrlInfo.getPlaylistId() != null && playlistId != null) {
                if (playlistId.equals(streamingUrlInfo.getPlaylistId())) {
                    StreamItems currentStreamItem = iHeartRadioManager.getStreamItems();
                    if (currentStreamItem != null && getStreamingInfo() != null && getStreamingInfo().getStreamItems() != null) {
                        // Returns on the first match, so a page whose item array is empty never
                        // matches.
                        for (StreamItems streamItem : getStreamingInfo().getStreamItems()) {
                            if (streamItem.getUniqueContentId() != null && streamItem.getUniqueContentId()
                                    .equals(currentStreamItem.getUniqueContentId())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Method to show Now Playing Tracks
     */
    private void showNowPlayingTracks() {
        Intent nowPlayingTracksIntent = new Intent();
        nowPlayingTracksIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_tracks_fragment");
        // Only broadcasts the action; whatever receiver listens for it is responsible for opening
        // the page.
        getBroadcastManager().sendBroadcast(nowPlayingTracksIntent);
    }

    @Override
    protected List<Integer> getHeaderActionArtResIds() {
        // Icons are listed as shuffle first and then play/pause, which fixes their order in the
        // header.
        ArrayList<Integer> actionBarIconIds = new ArrayList<>();

        int playPauseIconRes;
        // The pause icon appears only when this playlist is the one loaded and the zone is
        // actively playing; a paused zone shows the play icon.
        if (isPlayingThisPlaylist() && (playerManager.isPlaying(settings.getCurrentZone()))) {
            playPauseIconRes = R.drawable.iheartradio_list_header_button_pause;
        } else {
            playPauseIconRes = R.drawable.iheartradio_list_header_button_play;
        }

        // The icon resource ids double as the position value that onHeaderControlClick switches on,
        // so each icon must stay unique.
        actionBarIconIds.add(R.drawable.iheartradio_list_header_button_shuffle);
        actionBarIconIds.add(playPauseIconRes);

        return actionBarIconIds;
    }

    @Override
    protected String getHeaderLine2() {
        // The item count is passed both as the plural quantity and as the format argument. For
        // example, 12 items picks the plural form and fills in 12. Without streaming info the line
        // is empty.
        return (getStreamingInfo() != null && getStreamingInfo().getStreamItems() != null) ? getResources()
                .getQuantityString(R.plurals.QQMusic_Playlist_Songs, getStreamingInfo().getStreamItems().length, getStreamingInfo().getStreamItems().length) : "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the receiver stops getting playlist broadcasts once the view is
        // gone.
        getBroadcastManager().unregisterReceiver(playlistReceiver);
    }

    @Override
    protected int getMenuResId2() {
        // The playlist options menu is offered only once streaming info has loaded; until then -1
        // is returned.
        return getStreamingInfo() != null ? R.menu.iheart_playlist_menu : -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // Restyles the inherited list header: hides the album art and its gradient, fills the
            // header with the primary colour, and makes the second line single-line black text.
            RelativeLayout headerLayout = (RelativeLayout) getView().findViewById(R.id.list_header_container);
            if (headerLayout != null) {
                ImageView albumArtBackground = headerLayout.findViewById(R.id.header_album_art_background);
                if (albumArtBackground != null) {
                    albumArtBackground.setVisibility(View.GONE);
                }

                ImageView gradientBackground = headerLayout.findViewById(R.id.header_album_art_background_gradient);
                if (gradientBackground != null) {
                    gradientBackground.setVisibility(View.GONE);
                }

                headerLayout.setBackgroundColor(ContextCompat.getColor(getThemedContext(),
                        R.color.iheartradio_material_action_ic_colorPrimary));

                // Requires the header layout to contain a text2 view, since the result is used
                // without a null check.
                TextView header2TextView = headerLayout.findViewById(R.id.text2);
                header2TextView.setTextColor(Color.BLACK);
                header2TextView.setSingleLine(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        if (getArguments() != null) {
            // Key must match the one set by the code that creates this fragment.
            isMyPlaylist = getArguments().getBoolean("com.solrovia.playfi.iheartradio.extra.is_my_playlist",
                    false);
        }
    }

    @Override
    public void refresh() {
        /*
            Checks if the playlist being viewed has updated since last viewed and reflects
            the changes on the action bar.
         */
        final StreamingUrlInfo streamingUrlInfo = AppSession.getInstance().getStreamingUrl();
        // Handles the case where the session's streaming URL info belongs to this playlist but
        // carries a different name; that name is copied into playlistName and the curated
        // playlist.
        if ((streamingUrlInfo != null) && (streamingUrlInfo.getPlaylistId()
                                                           .equals(playlistId) && (!playlistName
                .equals(streamingUrlInfo.getPlaylistName())))) {

            // The local variable shadows the inherited field, hence the explicit this.playlistName
            // assignment.
            String playlistName = streamingUrlInfo.getPlaylistName();
            this.playlistName = playlistName;
            getCuratedPlaylist().setName(playlistName);
            refreshActionBar();
        }

        /*
            Checks if the playlist being viewed has updated since last viewed and reflects
            the changes on the action bar.
         */
        if (getCuratedPlaylist() != null && getCuratedPlaylist().getId()
                                                                .equals(playlistId) && (!getCuratedPlaylist()
                .getName()
                .equals(playlistName))) {
            // The reverse case: the curated playlist's name wins and is pushed into the streaming
            // info so both sources agree before the action bar is redrawn.
            String playlistName = getCuratedPlaylist().getName();
            this.playlistName = playlistName;
            if (getStreamingInfo() != null) {
                getStreamingInfo().setPlaylistName(playlistName);
            }
            refreshActionBar();
        }

        // A true result from the session manager under this page's key triggers a full reload;
        // PlaylistDetailsReceiver checks the same key for track deletes.
        boolean isFragmentResumed = IHeartRadioManager.getInstance().getSessionManager().removeIfPresent("MyPlaylistDetailsFragment", null);
        if (isFragmentResumed) {
            // Drop the cached stream items and load them again
            ((ContentViewModel) viewModel).streamingUrlInfo = null;
            // curatedTracks and trackIds are cleared too; while they are null,
            // onPrepareOptionsMenu disables edit and add-to-another-playlist.
            curatedTracks = null;
            trackIds = null;
            reloadListView();
        }
    }

    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        // True only for the row that is playing now; rows without data give false.
        if (listItem != null && listItem.getData() != null) {
            return isNowPlayingItem((StreamItems) listItem.getData());
        } else {
            return false;
        }
    }

    @Override
    protected void onMenuOpened(PopupMenu itemMenu, ListItem2 observable, int position) {
        // Runs after super so the base popup setup is done before the remove entry is hidden; for
        // the user's own playlists the entry stays as the base menu left it.
        super.onMenuOpened(itemMenu, observable, position);

        // Hide delete option if not my playlist
        Menu menu = itemMenu.getMenu();
        MenuItem removeFromPlaylist = menu.findItem(R.id.removeFromPlaylist);
        if (!isMyPlaylist && removeFromPlaylist != null) {
            removeFromPlaylist.setVisible(false);
        }
    }

    @Override
    public void onTaskComplete() {
        // Clearing bulkActions is what lets startBulkAction launch the next task.
        if (bulkActions != null) {
            bulkActions = null;
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View thisFragmentView = super.createContentView(context, container, savedInstanceState);

        // A new receiver is built each time the content view is created; its filter covers
        // playlist delete, track delete and add-to-playlist success.
        playlistReceiver = new PlaylistDetailsReceiver(this);

        // Setup receivers
        IntentFilter addToPlaylistSuccessFilter = new IntentFilter();
        addToPlaylistSuccessFilter.addAction("com.solrovia.playfi.iheartradio.delete_playlist_success");
        addToPlaylistSuccessFilter.addAction("com.solrovia.playfi.iheartradio.delete_playlist_track_success");
        addToPlaylistSuccessFilter.addAction("com.solrovia.playfi.iheartradio.add_to_playlist_success");
        // Registered on the same broadcast manager that onDestroyView unregisters from.
        getBroadcastManager().registerReceiver(playlistReceiver, addToPlaylistSuccessFilter);
        return thisFragmentView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem editTracks = menu.findItem(R.id.edit);
        MenuItem renamePlaylist = menu.findItem(R.id.rename);
        MenuItem removeFromPlaylist = menu.findItem(R.id.removeFromPlaylist);
        MenuItem addToAnotherPlaylist = menu.findItem(R.id.addToAnotherPlaylist);

        // Playlists the user does not own lose edit, rename and remove, but
        // add-to-another-playlist stays visible.
        if (!isMyPlaylist) {
            // Hide modify actions
            if (editTracks != null) {
                editTracks.setVisible(false);
            }

            if (renamePlaylist != null) {
                renamePlaylist.setVisible(false);
            }

            if (removeFromPlaylist != null) {
                removeFromPlaylist.setVisible(false);
            }
        } else // Conditionals for My Music Playlists
        {
            // Edit and add-to-another-playlist need at least one track; a null curatedTracks, as
            // left by refresh, counts as empty.
            if (editTracks != null) {
                if (curatedTracks != null && curatedTracks.length > 0) {
                    editTracks.setEnabled(true);
                } else {
                    editTracks.setEnabled(false);
                }

            }

            if (addToAnotherPlaylist != null) {
                if (curatedTracks != null && curatedTracks.length > 0) {
                    addToAnotherPlaylist.setEnabled(true);
                } else {
                    addToAnotherPlaylist.setEnabled(false);
                }
            }

            // A playlist of type default stays fixed even for its owner: edit, remove and rename
            // are hidden, while add-to-another-playlist keeps the enabled state set above.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(getCuratedPlaylist().getType()) && getCuratedPlaylist().getType()
                                                                                     .equals("default")) {
                if (editTracks != null) {
                    editTracks.setVisible(false);
                }

                if (removeFromPlaylist != null) {
                    removeFromPlaylist.setVisible(false);
                }

                if (renamePlaylist != null) {
                    renamePlaylist.setVisible(false);
                }
            }
        }

        // super runs last, after every visibility and enabled state here has been set.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onHeaderControlClick(View view, int position) {
        if (view != null) {
            // Position here is the icon resource id from getHeaderActionArtResIds, not an index.
            switch (position) {
                // Shuffle
                case R.drawable.iheartradio_list_header_button_shuffle:
                    // Shuffle starts from the first track with shuffling on, unless a task is
                    // already running.
                    startBulkAction(0, true);
                    break;

                case R.drawable.iheartradio_list_header_button_pause:
                case R.drawable.iheartradio_list_header_button_play:
                    ImageView buttonImageView = (ImageView) view;
                    // For the playlist already loaded the button acts as a toggle; when the zone
                    // is playing, it pauses and switches to the play icon.
                    if (isPlayingThisPlaylist()) {
                        if (playerManager.isPlaying(settings.getCurrentZone())) {
                            buttonImageView.setImageResource(R.drawable.iheartradio_list_header_button_play);
                            playerManager.pause(settings.getCurrentZone());
                        } else if (playerManager.pauseIfPlaying(settings.getCurrentZone())) {
                            buttonImageView.setImageResource(R.drawable.iheartradio_list_header_button_pause);
                            playerManager.resume(settings.getCurrentZone());
                        }
                    } else {
                        // Any other state starts this playlist from the top without shuffle.
                        startBulkAction(0, false);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Starts a StreamingUrlTask for the stream items of this playlist, unless one is already running.
     *
     * @param playFrom int track to start from in the list.
     */
    private void startBulkAction(int playFrom, boolean shuffle) {

        // Needs loaded stream items; a click while bulkActions is non-null is ignored until
        // onTaskComplete.
        if (getStreamingInfo() != null && getStreamingInfo().getStreamItems() != null && bulkActions == null) {
            bulkActions = new StreamingUrlTask(getStreamingInfo(), getBroadcastManager(), this, shuffle);
            // The start index is passed as the task's only parameter.
            bulkActions.execute(new Integer[]{playFrom});
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Do nothing if the clicked item is null or disabled
        if (item == null || !item.isEnabled()) {
            return;
        }
        Object object = item.getData();

        // Only stream item rows respond; rows holding other data are ignored.
        if (object instanceof StreamItems) {
            // If item clicked is already Now Playing, open now playing page
            if (isNowPlayingItem(((StreamItems) object))) {
                showNowPlayingTracks();
            } else {
                // The list position is used unchanged as the start index into the playlist's
                // stream items.
                startBulkAction(position, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case hands the playlist's id, name, curated object or trackIds to
        // stationManager and returns true; other ids fall through to super.
        switch (item.getItemId()) {
            // Edit playlist
            case R.id.edit:
                stationManager.openCuratedPlaylistEdit(getCuratedPlaylist(), getBroadcastManager());
                break;

            // Remove from playlist
            case R.id.removeFromPlaylist:
                // Remove and rename pass the same id and name but use different station manager
                // launchers.
                stationManager.launchPlaylistTaskAlt(playlistId, playlistName, getBroadcastManager());
                break;

            // Add to playlist
            case R.id.addToAnotherPlaylist:
                stationManager.addTracksToPlaylist(trackIds, getBroadcastManager());
                break;

            // Rename playlist
            case R.id.rename:
                stationManager.launchPlaylistTask(playlistId, playlistName, getBroadcastManager());
                break;

            // Send to super class if did not match anything here
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu itemMenu, MenuItem menuItem, ListItem2 item, int position) {
        /*
            If user is not signed in, we should block any user from being able to select a menu item.
         */
        if(!IHeartRadioManager.isSignedIn(getActivity().getApplicationContext())){
            // Returning true marks the selection as handled, so neither the switch below nor super
            // acts on it.
            return true;
        }

        switch (menuItem.getItemId()) {
            // Add song to playlist
            case R.id.addToPlaylist:
                if (item.getData() instanceof StreamItems) {
                    // The single track's content id is wrapped in a one-element array so the same
                    // add call as the toolbar action can be used.
                    int[] trackIds = {((StreamItems) item.getData()).getItemContentId()};
                    stationManager.addTracksToPlaylist(trackIds, getBroadcastManager());
                }
                break;

            // Remove song from playlist
            case R.id.removeFromPlaylist:
                if (item.getData() instanceof StreamItems) {
                    StreamItems streamItems = (StreamItems) item.getData();
                    // PlaylistDetailsReceiver removes a row on the track-delete success broadcast
                    // by matching this same unique content id.
                    stationManager.deleteTrackFromPlaylist(playlistId, streamItems.getUniqueContentId());
                }
                break;

            // Send to super class when the menu item did not match
            default:
                return super.onMenuItemSelected(itemMenu, menuItem, item, position);
        }
        return true;
    }

    /**
     * Checks whether the given item of this playlist is the one currently playing.
     *
     * @param item the {@link StreamItems} to compare the current streaming item with
     *
     * @return true if the item is the current one being played false otherwise.
     */
    private boolean isNowPlayingItem(StreamItems item) {
        // Makes the same zone and source checks as isPlayingThisPlaylist but compares one given
        // item with the manager's current stream item instead of scanning the list; playlistId
        // must be non-null here.
        if ((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone()))
                && playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_PLAYLIST
                && iHeartRadioManager.getStreamingUrl() != null && playlistId.equals(iHeartRadioManager.getStreamingUrl()
                .getPlaylistId())) {
            StreamItems currentStreamItem = iHeartRadioManager.getStreamItems();
            if (item != null && item.getUniqueContentId() != null && currentStreamItem != null) {
                return item.getUniqueContentId()
                           .equals(currentStreamItem.getUniqueContentId());
            }
        }

        return false;
    }

    @Override protected boolean isHeaderVisible() {
        return true;
    }

    @Override protected boolean hasHeaderControls() {
        return true;
    }

    @Override protected boolean isPlaylistEnabled() {
        return true;
    }

    /**
     * Popup menu for each row, separate from the toolbar menu returned by getMenuResId2.
     */
    @Override protected int getMenuResId() {
        return R.menu.iheart_list_item_menu;
    }

    @Override public String getLogTag() {
        return "IHeartRadioMyPlaylistDetails";
    }

    /**
     * Action strings handed to the base class; the first names a failure action and the second a
     * success action.
     */
    @Override protected String getFirstActionName() {
        return "com.solrovia.playfi.iheartradio.pmy_playlist_details_failure";
    }

    @Override protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.my_playlist_details_success";
    }

    @Override protected boolean onItemHoverStart(ListItem2 forItem, int position) {
        return true;
    }
}
