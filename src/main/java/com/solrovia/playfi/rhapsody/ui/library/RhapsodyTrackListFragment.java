/*
 * Shared base for Rhapsody track lists. Tracks are loaded through a loader task class supplied by
 * RhapsodySingleton, each received page is appended to the track result set held in the
 * RhapsodyResultSets view model, and that set is turned into list rows. Subclasses tune the list
 * through small hooks such as list type, shuffle header, editable playlist and now-playing flags.
 * Clicking a row either starts playback of the whole loaded set from that track, or, when it is
 * already the playing track, broadcasts a request to show now playing. While resumed it follows
 * player metadata for the current zone and also handles the per-track popup menu.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.Parameter;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContextMenuHandler;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Base fragment for Rhapsody track lists.
 * Contains fields common for all types of Rhapsody Track Lists.
 */
public abstract class RhapsodyTrackListFragment extends ItemListFragment implements PlaybackMetadataListener {

    /**
     * Context menu handler taken from the singleton's getStationCache in onAttach; it runs every
     * track menu action.
     */
    private RhapsodyContextMenuHandler libraryActions;
    /**
     * Set in onAttach; playerService answers playback state per zone, while playerManager, an
     * AppSession, supplies the current zone.
     */
    protected PlayerManager playerService;
    protected AppSession playerManager;
    /**
     * Captured once in onAttach; several menu actions are skipped when it is null.
     */
    private LocalBroadcastManager broadcastManager8;
    private RhapsodySingleton rhapsodySingleton;
    protected RhapsodyService rhapsodyManager;
    /**
     * When false, onResume and onPause neither add nor remove the status listener.
     */
    protected boolean playerListening = true;
    /**
     * Zone the listener was added to in onResume, so onPause removes it from that same zone even
     * if the current zone changed meanwhile.
     */
    protected ZoneId listenerZone;
    /**
     * Created once in onAttach and refilled by each buildListParams call, so every task and
     * playback request shares this one instance.
     */
    private Parameter listParams;

    /**
     * Chooses the row layout in buildItems: TYPE_ALBUM gets count-style rows without art, the
     * others get art rows, and playlist and queue rows also show the album in the subtitle.
     */
    public enum ListType {
        TYPE_NORMAL,
        TYPE_ALBUM,
        TYPE_PLAYLIST,
        TYPE_QUEUE
    }


    /**
     * Lets the Top Tracks header be added only once per build; prepareAdapterData resets it.
     */
    private boolean headerShown;

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        if (playerListening) {
            playerService.removeStatusListener(this, listenerZone);
        }
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        if (playerListening) {
            listenerZone = playerManager.getCurrentZone();
            playerService.addStatusListener(this, listenerZone);
        }
    }



    @Override
    protected View createContentView(Context inflaterContext, ViewGroup container, Bundle savedInstanceState) {
        View listView = super.createContentView(inflaterContext, container, savedInstanceState);

        // The shuffle row becomes list position 0, which onItemClick3 and playTrackAt treat as the
        // shuffle action rather than a track.
        if (hasShuffleHeader()) {
            View shuffleHeader = View.inflate(inflaterContext, R.layout.generic_list_item_shuffle, null);
            AppSession.applyDefaultPadding(shuffleHeader);
            getListView().addHeaderView(shuffleHeader);
        }
        return listView;
    }


    protected boolean hasShuffleHeader() {
        return false;
    }

    protected String getTrackSource() {
        return null;
    }

    /**
     * Forwards the action as a load failure
     *
     * @param broadcast The original broadcast intent.
     */
    @Override
    protected void handleBroadcast(Intent broadcast) {
        // Reuses the incoming intent with all its extras, only changing the action.
        broadcast.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(broadcast);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        rhapsodyManager = RhapsodyService.getInstance();
        playerService = PlayerManager.getInstance();
        playerManager = AppSession.getInstance();
        rhapsodySingleton = RhapsodySingleton.getInstance();
        libraryActions = rhapsodySingleton.getStationCache(context);
        broadcastManager8 = getBroadcastManager();
        // listParams exists only after onAttach, so buildListParams must not run before it.
        listParams = new Parameter();
    }

    @Override
    protected void prepareAdapterData() {
        headerShown = false;
    }

    /**
     * @return The track result set saved in the view model.
     */
    @Override
    protected Object getSavedResult() {
        // Same view-model field as getTrackResultSet.
        return ((RhapsodyResultSets) viewModel).trackResults;
    }


    protected String getFilterValue() {
        return "";
    }

    protected String getGroupValue() {
        return "";
    }

    protected String getSortValue() {
        return "";
    }

    /**
     * Builds the object that will be saved and managed by the BackgroundTask
     *
     * @return Generified Object that will be saved and managed when this list is loaded
     */
    protected Object buildListParams() {
        // Mapping: filter value to container id, sort value to container image URL, group value to
        // container name; with the default hooks all three are empty strings.
        listParams.setTracksProvider(getLibraryCategory());
        listParams.setContainerId(getFilterValue());
        listParams.setContainerImageUrl(getSortValue());
        listParams.setContainerName(getGroupValue());
        return listParams;
    }

    protected boolean isPlaylistEditable() {
        return false;
    }

    @Override
    protected boolean onItemPreview(ListItem2 v, int position) {
        // True only when the current zone is playing or paused a Rhapsody track source, the
        // service has a current track and a queue, and this row's track id matches the current
        // track. In addition, either the playlist is not editable, or this is the now-playing list
        // and the position equals the service's track index.
        return ((playerService.isPaused(playerManager.getCurrentZone()) || playerService.isPlaying(playerManager.getCurrentZone())) &&
                (playerService.getSourceKind(playerManager.getCurrentZone()) == MediaSourceType.RHAPSODY_TRACK) &&
                (rhapsodyManager.getCurrentTrack() != null) &&
                (rhapsodyManager.getQueueTracks() != null) &&
                ((RhapsodyTrack) v.getData()).getId().equals(rhapsodyManager.getCurrentTrack().getId()) &&
                (!isPlaylistEditable() || (isNowPlayingList() && rhapsodyManager.getTrackIndex() == position)));
    }

    protected boolean isNowPlayingList() {
        return false;
    }

    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RhapsodyResultSets.class;
    }

    /**
     * @return The RhapsodyTrackResultSet held in the view model.
     */
    public RhapsodyTrackResultSet getTrackResultSet() {
        return ((RhapsodyResultSets) viewModel).trackResults;
    }

    /**
     * Sets the new RhapsodyTrackResultSet in the fragment's view model.
     *
     * @param resultSet new RhapsodyTrackResultSet.
     */
    public void setTrackResultSet(RhapsodyTrackResultSet resultSet) {
        ((RhapsodyResultSets) viewModel).trackResults = resultSet;
    }

    protected Object getRhapsodyManager() {
        return rhapsodyManager;
    }

    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.USER_LIBRARY;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // The loader class is created by reflection with its no-arg constructor and must implement
        // both SelectionListener and BackgroundTask, or the casts throw ClassCastException.
        Class<?> taskClass = rhapsodySingleton.getLoaderTaskClass();
        try {
            SelectionListener instance = (SelectionListener) taskClass.newInstance();
            // The on...Changed setters carry the offset, limit, service, broadcast manager, both
            // action names and the list params into the task before it is returned.
            instance.onCountChanged(offset);
            instance.onIndexChanged(limit);
            instance.onItemChanged(getRhapsodyManager());
            instance.onManagerChanged(getBroadcastManager());
            instance.onLabelChanged(getSecondActionName());
            instance.onTextChanged(getFirstActionName());
            instance.onValueChanged(buildListParams());
            return (BackgroundTask<Void, Void, ?>) instance;
        } catch (java.lang.InstantiationException e) {
            // Reflection failures are rethrown unchecked, so a loader class without an accessible
            // no-arg constructor fails when a load is created.
            throw new RuntimeException("InstantiationException while creating instance of [" + taskClass + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + taskClass + "]", e);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_Songs_Found);
        return view;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Results are held in the view model, so nothing is written to or read from the bundle.
     */
    @Override
    protected void saveResults(Bundle bundle, String key) {}

    @Override
    protected void restoreResults(Bundle bundle, String key) {}

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType sourceType, PlayerEvent state) {
        // Zones are compared with ==, so only the same ZoneId object as the current zone counts,
        // and only a play-started event for a Rhapsody track triggers refresh(false).
        if (zoneId == playerManager.getCurrentZone() &&
                sourceType == MediaSourceType.RHAPSODY_TRACK &&
                state == PlayerEvent.PLAY_STARTED) {
            refresh(false);
        }
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem2 item, int position) {
        Object data = item.getData();
        // Header rows and any other non-track data leave the menu event unhandled.
        if (!(data instanceof RhapsodyTrack))
            return false;

        RhapsodyTrack track = (RhapsodyTrack) data;
        String trackId = track.getId();
        String artistId = track.getArtistId();
        String artistName = track.getArtistName();
        String trackName = track.getName();
        String albumName = track.getAlbumName();
        String albumId = track.getAlbumId();
        // Looked up from the popup so the favorite and library toggles below can receive their
        // matching menu item.
        MenuItem addToFavoriteTrack = menu.getMenu().findItem(R.id.addToFavoriteTracks);
        MenuItem addToMyMusic = menu.getMenu().findItem(R.id.addToLibrary);

        switch (menuItem.getItemId()) {
            case R.id.addToQueue:
                libraryActions.addTrackToQueue(findTrackById(trackId), trackName);
                return true;
            case R.id.playTrackRadio:
                // Radio starts only when both artist id and name are non-blank; the event is
                // reported as handled either way.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(artistId)
                        && org.apache.commons.lang3.StringUtils.isNotBlank(artistName)) {
                    RhapsodyStation artistStation = new RhapsodyStation();
                    artistStation.setId(artistId);
                    artistStation.setName(artistName);
                    rhapsodySingleton.playStation(getBroadcastManager(),
                            artistStation, rhapsodySingleton.getLoaderTaskClass(), RhapsodyConstants.ContentType2.RADIO);
                }
                return true;
            case R.id.moreFromThisArtist:
                // These actions need broadcastManager8; when it is null the switch breaks and the
                // method returns false.
                if (broadcastManager8 != null) {
                    libraryActions.openArtistContents(artistId, artistName, broadcastManager8, this.isNowPlayingList());
                    return true;
                }
                break;
            case R.id.moreFromThisAlbum:
                if (broadcastManager8 != null) {
                    libraryActions.openAlbumContents(albumId, albumName, artistName, broadcastManager8, this.isNowPlayingList());
                    return true;
                }
                break;
            case R.id.addToPlaylist:
                if (broadcastManager8 != null) {
                    libraryActions.showAddToPlaylistDialog(trackId, trackName, broadcastManager8);
                    return true;
                }
                break;
            case R.id.removeFromPlaylist:
                if (broadcastManager8 != null) {
                    // Tells the dialog that the removal would empty the list when only one item
                    // remains.
                    boolean isEndOfPlaylist = getItemCount() == 1;
                    libraryActions.showPlaylistTaskDialog(this.getPlaylistId(), this.getPlaylistName(), trackId, trackName, position, broadcastManager8, isEndOfPlaylist);
                    return true;
                }
                break;
            case R.id.removeFromQueue:
                // Unlike the cases above, removeFromQueue and the two toggles are called even when
                // broadcastManager8 is null.
                libraryActions.removeQueueTrack(trackId, trackName, position, broadcastManager8);
                return true;
            case R.id.addToFavoriteTracks:
                libraryActions.toggleFavoriteTrack(trackId, trackName, addToFavoriteTrack, broadcastManager8);
                return true;
            case R.id.addToLibrary:
                libraryActions.toggleLibraryTrack(trackId, trackName, addToMyMusic,
                        albumId, track.getArtistId(), broadcastManager8);
                return true;
        }
        return false;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    protected String getPlaylistId() {
        return null;
    }

    protected String getPlaylistName() {
        return null;
    }

    /**
     * Appends a newly received RhapsodyTrackResultSet to the existing one.
     *
     * @param intent onReceive intent that includes the new RhapsodyTrackResultSet.
     * @return the number of tracks received.
     */
    @Override
    protected int getResultCode(Intent intent) {
        // offset ends up as the number of tracks in this page, which is the method's return value.
        int offset = 0;
        // Any other extra type skips the block: 0 is returned and the stored set is untouched.
        if (intent.getSerializableExtra("ResultSet") == null || intent.getSerializableExtra("ResultSet") instanceof RhapsodyTrackResultSet) {
            RhapsodyTrackResultSet resultSet = (RhapsodyTrackResultSet) intent.getSerializableExtra("ResultSet");
            if (resultSet == null) {
                // A null result set on the now-playing list asks for the now-playing queue
                // fragment to be popped.
                if (this.isNowPlayingList()) {
                    Intent updatePopNowPlayingQueue = new Intent();
                    updatePopNowPlayingQueue.setAction("com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment");
                    getBroadcastManager().sendBroadcast(updatePopNowPlayingQueue);
                }
                return offset;
            }
            RhapsodyTrackResultSet totalrs = getTrackResultSet();
            if (totalrs != null) {
                // Pages are merged into a new set that takes the newest page's offset, with the
                // old tracks followed by the new ones; 20 stored plus a 15-track page gives 35
                // stored and a return of 15. ArrayUtils.addAll accepts a null array on either
                // side.
                RhapsodyTrackResultSet newrs = new RhapsodyTrackResultSet();
                newrs.setOffset(resultSet.getOffset());
                newrs.setTracks((RhapsodyTrack[]) org.apache.commons.lang3.ArrayUtils.addAll(getTrackResultSet().getTracks(), resultSet.getTracks()));
                setTrackResultSet(newrs);
            } else {
                // On the first page the received set is stored as it is.
                setTrackResultSet(resultSet);
            }
            offset = ((resultSet.getTracks() != null) ? resultSet.getTracks().length : 0);
        }
        return offset;
    }

    /**
     * removeFromPlaylist is only visible for editable playlists,
     * addToPlaylist only for the others.
     *
     * @param menu         item menu sent by the application.
     * @param v            singular list item view the menu is opened from.
     * @param itemPosition position the list item is in.
     */
    @Override
    protected void onMenuDismissed(PopupMenu menu, ListItem2 v, int itemPosition) {
        // Visibility is set on each track row's menu, and menu items that are absent are skipped.
        if (v.getData() instanceof RhapsodyTrack) {
            MenuItem removeFromPlaylist = menu.getMenu().findItem(R.id.removeFromPlaylist);
            if (removeFromPlaylist != null) {
                removeFromPlaylist.setVisible(isPlaylistEditable());
            }

            MenuItem addToPlaylist = menu.getMenu().findItem(R.id.addToPlaylist);
            if (addToPlaylist != null) {
                addToPlaylist.setVisible(!isPlaylistEditable());
            }
        }
    }

    /**
     * Builds the list view.
     *
     * @param results Raw results from the service, shape will be determined by the callee.
     * @return The compiled list details.
     */
    @Override
    public List<ListItem2> buildItems(Object results) {
        ArrayList<ListItem2> itemList = new ArrayList<>();

        if (results != null) {
            RhapsodyTrackResultSet resultSet = (RhapsodyTrackResultSet) results;
            RhapsodyTrack[] tracks = resultSet.getTracks();

            int size = (tracks != null) ? tracks.length : 0;
            // The Top Tracks header, uppercased in the default locale, is added at most once until
            // prepareAdapterData clears headerShown, and only when this page has tracks.
            if (!headerShown && size > 0 && shouldShowTopTracksHeader()) {

                ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                header.setTitle(getResources().getString(R.string.Top_Tracks).toUpperCase(Locale.getDefault()));
                header.setEnabled(false);
                itemList.add(header);
                headerShown = true;
            }

            if (size > 0) {
                for (RhapsodyTrack track : tracks) {
                    // Null entries in the track array are skipped rather than producing empty
                    // rows.
                    if (track == null) {
                        continue;
                    }
                    String name = track.getName();
                    String id = track.getId();
                    String artistName = track.getArtistName();
                    String albumName = track.getAlbumName();

                    ListItem2 item;
                    if (getListType() == ListType.TYPE_NORMAL ||
                            getListType() == ListType.TYPE_PLAYLIST ||
                            getListType() == ListType.TYPE_QUEUE) {
                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                        if (getListType() == ListType.TYPE_PLAYLIST ||
                                getListType() == ListType.TYPE_QUEUE) {
                            // Subtitle rules for playlist and queue rows: artist "A" and album "B"
                            // give "A / B", artist alone stays "A", album alone gives "B", and
                            // neither gives an empty string.
                            if (org.apache.commons.lang3.StringUtils.isNotBlank(artistName)) {
                                if (org.apache.commons.lang3.StringUtils.isNotBlank(albumName)) {
                                    artistName += " / " + albumName;
                                }
                            } else if (org.apache.commons.lang3.StringUtils.isNotBlank(albumName)) {
                                artistName = albumName;
                            } else {
                                artistName = "";
                            }
                        }
                        item.setLabel(artistName);
                        // The row art URL is built from the track id at medium size.
                        item.setTag(RhapsodyImageUrls.buildImageUrl(id, RhapsodyImageUrls.ImageType.TYPE_TRACK, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                    } else {
                        // TYPE_ALBUM rows get no subtitle or art.
                        item = new ListItem2(ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                    }
                    item.setTitle(name);
                    // setGravity receives the row's popup menu resource id here.
                    item.setGravity(getItemMenuResource());
                    item.setFocusable(false);
                    item.setData(track);
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    /**
     * Hands the selected track's id to the context menu handler.
     *
     * @param menu         current item menu.
     * @param v            current list item view.
     * @param itemPosition current item position.
     */
    @Override
    protected void onMenuOpened(PopupMenu menu, ListItem2 v, int itemPosition) {
        if (v.getData() instanceof RhapsodyTrack) {
            RhapsodyTrack track = (RhapsodyTrack) v.getData();
            String trackId = track.getId();
            // Runs on every menu open for a track row, so pending handler tasks for that id are
            // cancelled each time.
            libraryActions.cancelTasksFor(trackId);
        }
    }

    protected boolean shouldShowTopTracksHeader() {
        return false;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // On the now-playing list every row, including position 0, plays without shuffle;
        // elsewhere, position 0 with a shuffle header turns on shuffle in the service, and
        // otherwise only track rows play.
        if (isNowPlayingList()) {
            playTrackAt(position, false, listItem);
        } else if (position == 0 && hasShuffleHeader()) {
            rhapsodyManager.setShuffle(true);
            playTrackAt(position, true, listItem);
        } else if (listItem.getData() instanceof RhapsodyTrack) {
            playTrackAt(position, false, listItem);
        }
    }

    private void playTrackAt(int position, boolean shuffleEnabled, ListItem2 listItem) {
        RhapsodyTrackResultSet results = getTrackResultSet();
        if (results != null) {
            RhapsodyTrack[] tracks = results.getTracks();
            // Every loaded track, not just the clicked one, is stamped with this list's source.
            for (RhapsodyTrack track : tracks) {
                if (track != null) {
                    track.setSource(getTrackSource());
                }
            }
            boolean nowPlayingTrackClicked = false;
            // The shuffle row at position 0 skips the index mapping and the now-playing check, so
            // playback starts at index 0.
            if (!hasShuffleHeader() || position != 0) {
                if (hasShuffleHeader()) {
                    // The adapter position is turned into a track index: one less for the shuffle
                    // row and one less for each header item in the adapter. Position 3 with a
                    // shuffle row and one Top Tracks header maps to track index 1.
                    position--;
                }
                // header rows do not count as track positions
                for (int x = 0; x < getItemCount(); x++) {
                    ListItem2 item = getItem2(x);
                    if (item != null && item.getType() == ListItemType.LIST_ITEM_HEADER) {
                        position--;
                    }
                }

                RhapsodyItem clickedTrack = (RhapsodyTrack) listItem.getData();
                // On an ordinary list the track id alone decides; on the now-playing list or an
                // editable playlist the service's track index must also match, so duplicate tracks
                // are told apart by position.
                if ((playerService.isPlaying(playerManager.getCurrentZone()) || playerService.isPaused(playerManager.getCurrentZone())) &&
                        playerService.getSourceKind(playerManager.getCurrentZone()) == MediaSourceType.RHAPSODY_TRACK &&
                        rhapsodyManager.getCurrentTrack() != null && clickedTrack.getId() != null &&
                        clickedTrack.getId().equals(rhapsodyManager.getCurrentTrack().getId()) &&
                        (!isNowPlayingList() && !isPlaylistEditable() || rhapsodyManager.getTrackIndex() == position)) {
                    nowPlayingTrackClicked = true;
                }
            }
            if (!nowPlayingTrackClicked) {
                // The whole loaded set, not just the clicked track, is queued, starting at the
                // computed index.
                startPlayback(new ArrayList<>(Arrays.asList(getTrackResultSet().getTracks())), position, shuffleEnabled);
            } else {
                showNowPlaying();
            }
        }
    }

    private void startPlayback(List<RhapsodyTrack> tracks, int startIndex, boolean shuffleEnabled) {
        // Passes the inherited offset and noMoreData, a freshly refilled listParams and the TRACK
        // content type; the list is cast to ArrayList because playTracks takes one.
        rhapsodySingleton.playTracks(getBroadcastManager(), (ArrayList<RhapsodyTrack>) tracks,
                shuffleEnabled, startIndex, this.offset, rhapsodySingleton.getLoaderTaskClass(),
                (Parameter) buildListParams(), RhapsodyConstants.ContentType2.TRACK, isNowPlayingList(), this.noMoreData);
    }

    private RhapsodyTrack findTrackById(String trackId) {

        // Matches ids case-insensitively, stamps the match with this list's source and returns the
        // first hit; it returns null for a null id, no stored set, or no match.
        if (trackId != null) {
            if (getTrackResultSet() != null && getTrackResultSet().getTracks() != null) {
                for (RhapsodyTrack track : getTrackResultSet().getTracks()) {
                    if (track.getId().equalsIgnoreCase(trackId)) {
                        track.setSource(getTrackSource());
                        return track;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Menu resource placed on each row in buildItems.
     */
    protected int getItemMenuResource() {
        return R.menu.rhapsody_track_list_item_menu;
    }

    /**
     * Shows the "Now Playing" track of a queue.
     */
    private void showNowPlaying() {
        Intent nowPlayingTrackIntent = new Intent();
        nowPlayingTrackIntent.setAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
        // Tells the receiver whether the request came from the now-playing list and that the same
        // track was clicked.
        nowPlayingTrackIntent.putExtra("pop_now_playing_queue_now_playing_fragment", this.isNowPlayingList());
        nowPlayingTrackIntent.putExtra("com.solrovia.playfi.rhapsody.extra.same_track", true);
        broadcastManager8.sendBroadcast(nowPlayingTrackIntent);
    }

}
