/*
 * Base fragment for KKBOX track lists: it pages track data into a KKBoxViewModel, turns each track
 * into a ListItem2 row, and starts or reveals playback when a row is clicked. Pages come from a
 * task whose class is supplied by KKBoxSingleton.getLoaderClass(), configured with offset, limit,
 * the playback manager, the broadcast manager, the action names and the shared TrackListParameter.
 * Each result intent is merged into the view model's TrackDataSet by getResultCode. Rows are
 * marked as the playing track by checking the current zone's play state, source kind, KKBOX track
 * id and playback position. Managers are fetched in onAttach, which Android calls before onCreate
 * builds the parameter, and onResume and onPause add and remove this fragment as a status listener
 * so player events can refresh the list.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The base class for displaying the track list UI.
 */
public abstract class BaseKkboxTrackListFragment extends ItemListFragment implements PlaybackMetadataListener {

    /**
     * Chooses the row layout and label in buildItems: TYPE_COLLECTED_SONG gets album art, a title
     * and an "artist / album" label; TYPE_ALBUM, TYPE_PLAYLIST and TYPE_MY_PLAYLIST get a title
     * only; TYPE_PLAYLIST_ARTISTS gets a title with the artist name as its label.
     */
    public enum ListItemType {
        TYPE_COLLECTED_SONG,
        TYPE_ALBUM,
        TYPE_PLAYLIST,
        TYPE_MY_PLAYLIST,
        TYPE_PLAYLIST_ARTISTS
    }

    /**
     * Read for the current zone before each player query in this class and when the status
     * listener is registered.
     */
    protected AppSession zoneManager;
    /**
     * Supplies the loader class for background paging tasks and starts playback of a track list.
     */
    private KKBoxSingleton kkboxManager;
    protected PlayerManager playerManager;
    /**
     * Holds the KKBOX player's current track and playback position, which rows are compared
     * against.
     */
    protected KkboxManager kkboxPlaybackManager;

    /**
     * Created in onCreate and handed, through getParameter, to every loader task and to playback
     * start.
     */
    private TrackListParameter parameter;

    /**
     * Zone the status listener was added for in onResume; it stays null until the first onResume.
     */
    private ZoneId statusListenerZone;

    /**
     * Subclasses name the provider this list draws from; the value is copied into the parameter in
     * onCreate.
     */
    protected abstract TracksProviderType getTracksProviderType();

    /**
     * Implementing classes should return the TYPE of list item that fits the use case
     */
    protected ListItemType getListItemType() {
        return ListItemType.TYPE_COLLECTED_SONG;
    }

    /**
     * Implementing classes should override this method to return a String resource for the empty view message
     *
     * @return String resource id for empty view
     */
    public abstract int getEmptyMessageResId();

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with a null root and not attached; the text comes from the subclass's
        // empty-message resource.
        TextView view = (TextView) inflater
                .inflate(com.philips.playfi.R.layout.generic_emptyview_text, null, false);
        view.setText(getEmptyMessageResId());
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Obtaining instances of Singleton and Managers
        playerManager = PlayerManager.getInstance();
        kkboxPlaybackManager = KkboxManager.getInstance();
        zoneManager = AppSession.getInstance();
        // All four are singletons fetched here, so they are ready before onCreate, loading or any
        // click uses them.
        kkboxManager = KKBoxSingleton.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A new parameter is made on each creation, and only its provider type is set here.
        parameter = new TrackListParameter();
        parameter.setTracksProviderType(getTracksProviderType());
    }

    @Override
    protected Object getSavedResult() {
        // Hands back the KKBoxViewModel's track set rather than a copy.
        return getTrackDataSet();
    }

    protected Object getParameter() {
        return parameter;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean onItemPreview(ListItem2 item, int itemIndex) {
        boolean previewing = false;

        // A row can count as previewing only when the current zone is playing or paused on a KKBOX
        // track source.
        if ((playerManager.isPaused(zoneManager.getCurrentZone()) ||
                playerManager.isPlaying(zoneManager.getCurrentZone())) &&
                playerManager.getSourceKind(zoneManager.getCurrentZone()) == MediaSourceType.KKBOX_TRACK) {
            // If the source associated with the current zone is kkbox audio and the kkbox
            // player's current track exists
            if (kkboxPlaybackManager.getTrack() != null) {
                // Grab the track item at the index and see if it's the same track id as the
                // one the kkbox player is currently playing
                Track listTrackItem = (Track) item.getData();
                // Both id and position must match, so a song listed twice is marked only at the
                // row the player is at: with the same track at rows 2 and 5 and playback position
                // 5, only row 5 returns true. A row whose data is null is never marked.
                if (listTrackItem != null && listTrackItem.getId().equals(kkboxPlaybackManager.getTrack().getId()) &&
                        kkboxPlaybackManager.getPlaybackPosition() == itemIndex)
                    previewing = true;
            }
        }

        return previewing;
    }

    /**
     * @return The appropriate kkbox manager
     */
    protected Object getKkboxPlaybackManager() {
        return kkboxPlaybackManager;
    }

    /**
     * Gets the appropriate KKBox TrackDataSet
     *
     * @return The TrackDataSet
     */
    protected TrackDataSet getTrackDataSet() {
        // Casts the viewModel to KKBoxViewModel, matching the class returned by getViewModelClass.
        return ((KKBoxViewModel) viewModel).tracks;
    }

    /**
     * Checks whether a zone is currently playing one of the tracks whose information is in the
     * fragment.
     *
     * @return True if zone is playing one of the tracks in this fragment. False otherwise.
     */
    protected boolean isPlayingTrackInList() {
        // Unlike onItemPreview this matches on track id alone, so any row holding the playing song
        // counts regardless of its position; null entries in the array are skipped.
        if ((playerManager.isPaused(zoneManager.getCurrentZone()) ||
                playerManager.isPlaying(zoneManager.getCurrentZone())) &&
                playerManager.getSourceKind(zoneManager.getCurrentZone()) == MediaSourceType.KKBOX_TRACK &&
                getTrackDataSet() != null &&
                getTrackDataSet().getTracks() != null &&
                kkboxPlaybackManager.getTrack() != null) {

            for (Track track : getTrackDataSet().getTracks()) { // Iterate through tracks in list
                if (track != null && track.getId().equals(kkboxPlaybackManager.getTrack().getId())) { // If current track is same as the track currently playing
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The view model class that holds the track data of this fragment.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxViewModel.class;
    }

    /**
     * Sets a <code>TrackDataSet</code> on the instance variable for track data.
     *
     * @param trackDataSet The new <code>TrackDataSet</code>
     */
    protected void setTrackDataSet(TrackDataSet trackDataSet) {
        ((KKBoxViewModel) viewModel).tracks = trackDataSet;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        if (item != null) {
            // Dimmed rows, which buildItems sets for tracks with no territory list, raise the
            // unavailable-track alert instead of starting playback.
            if (item.isDimmed()) {
                Track track = (Track) item.getData();
                showUnavailableDialog(track);
            } else {
                startTrackAt(position, item);
            }
        }
    }

    @Override
    protected final BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        // The loader is created by reflection through its no-argument constructor; it must
        // implement SelectionListener and also be a BackgroundTask, or the casts here throw
        // ClassCastException.
        Class klass = kkboxManager.getLoaderClass();
        SelectionListener task;
        try {
            task = (SelectionListener) klass.newInstance();
            // Settings are pushed through the SelectionListener callbacks as named: limit goes to
            // onIndexChanged and offset to onCountChanged, then the playback manager, the
            // broadcast manager, the two action names and the shared parameter.
            task.onIndexChanged(limit);
            task.onCountChanged(offset);
            task.onItemChanged(getKkboxPlaybackManager());
            task.onManagerChanged(getBroadcastManager());
            task.onLabelChanged(getSecondActionName());
            task.onTextChanged(getFirstActionName());
            task.onValueChanged(getParameter());
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of [" + klass + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + klass + "]", e);
        }

        return (BackgroundTask) task;
    }

    @Override
    protected List<ListItem2> buildItems(Object data) {
        final List<ListItem2> items = new ArrayList<ListItem2>();
        // Null data yields an empty list, and so does a data set whose track array is null.
        if (data != null) {
            final Track[] tracks = ((TrackDataSet) data).getTracks();
            final int size = null != tracks ? tracks.length : 0;
            for (int i = 0; i < size; i++) {

                // Null entries produce no row.
                if (tracks[i] == null) {
                    continue;
                }

                Track track = tracks[i];

                String songName = track.getName();
                String artistName;
                String albumName;
                String albumArtUrl = "";

                // A missing album or artist falls back to an empty string, which joinWithSeparator
                // then leaves out of the label.
                if (track.getAlbum() != null && track.getAlbum().getArtist() != null) {
                    artistName = track.getAlbum().getArtist().getName();
                } else {
                    artistName = "";
                }

                if (track.getAlbum() != null) {
                    albumName = track.getAlbum().getName();
                } else {
                    albumName = "";
                }

                // Only the first album image is used as the art URL; with no album or no images
                // the URL stays empty.
                if (track.getAlbum() != null && track.getAlbum().getImages() != null
                        && track.getAlbum().getImages().length > 0) {
                    albumArtUrl = track.getAlbum().getImages()[0].getUrl();
                }

                ListItem2 item = null;
                switch (getListItemType()) {
                    case TYPE_COLLECTED_SONG:
                        // Only this type carries album art, stored as the item's tag.
                        item = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                        item.setTag(albumArtUrl);
                        break;
                    case TYPE_ALBUM:
                        item = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_TEXT_PLAYICON);
                        break;
                    case TYPE_PLAYLIST:
                    case TYPE_MY_PLAYLIST:
                        item = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_TEXT_PLAYICON);
                        break;
                    case TYPE_PLAYLIST_ARTISTS:
                        item = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                        break;
                }

                // Album and playlist rows get no label, only a title.
                if (getListItemType() == ListItemType.TYPE_PLAYLIST_ARTISTS) {
                    item.setLabel(artistName);
                } else if (getListItemType() == ListItemType.TYPE_COLLECTED_SONG) {
                    item.setLabel(joinWithSeparator(artistName, albumName));
                }

                // A null territory list marks the track unavailable; the dimmed flag later sends
                // clicks to the alert.
                if (track.getAvailableTerritories() == null) {
                    item.setDimmed(true);
                } else {
                    item.setDimmed(false);
                }

                item.setTitle(songName);
                // The Track is kept as item data so clicks, preview checks and the alert can read
                // it back.
                item.setData(track);
                items.add(item);
            }
        }

        return items;
    }

    private void startTrackAt(int position, final ListItem2 item) {
        if (item.getData() != null) {
            Track track = (Track) item.getData();
            if (track != null) {
                // Picking the track already loaded in the player (playing or paused, KKBOX source,
                // same id) opens the now-playing screen instead of restarting playback.
                boolean selectingAlreadyPlayingTrack = ((playerManager.isPlaying(zoneManager.getCurrentZone()) ||
                        playerManager.isPaused(zoneManager.getCurrentZone()))
                        && playerManager.getSourceKind(zoneManager.getCurrentZone()) == MediaSourceType.KKBOX_TRACK
                        && kkboxPlaybackManager.getTrack() != null
                        && kkboxPlaybackManager.getTrack().getId().equals(track.getId()));

                Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);
                if (!selectingAlreadyPlayingTrack) {
                    // Otherwise the whole loaded track array is copied into a new list and
                    // playback starts at the clicked position, with shuffle off.
                    playTracks(new ArrayList<Track>(Arrays.asList(getTrackDataSet().getTracks())), position, false);
                } else {
                    openNowPlayingTracks();
                }
            }
        }
    }

    protected void playTracks(ArrayList<Track> tracks, int index, boolean isShuffle) {
        // Passes the track list and start index with the fragment's offset and noMoreData values,
        // the loader class, the shared parameter and the TRACK playback type.
        kkboxManager.startPlayback(getBroadcastManager(), tracks, null, index,
                offset, kkboxManager.getLoaderClass(), (TrackListParameter) getParameter(), PlayfiAppCredentials.PlaybackType.TRACK, isShuffle, noMoreData);
    }

    @Override
    protected void handleBroadcast(Intent incomingIntent) {
        // The incoming intent itself is reused: its action is overwritten with the load-failed
        // action and it is rebroadcast with all of its extras.
        incomingIntent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(incomingIntent);
    }

    private void openNowPlayingTracks() {
        Intent intent = new Intent("com.solrovia.playfi.kkbox.now_playing_tracks_fragment");
        // Asks the receiver of this action to show the now-playing track list, flagged as not
        // cancellable.
        intent.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int getResultCode(Intent incomingIntent) {
        // Reads the page from the "ResultSet" extra, merges it into the view model, and returns
        // the page's track count, such as 20 for a full page, or 0 when the extra or its track
        // array is missing; a null extra returns before any merge.
        int size = 0;
        TrackDataSet resultSet = (TrackDataSet) incomingIntent.getSerializableExtra("ResultSet");

        if (null == resultSet) {
            return 0;
        }

        // Merging happens here, before the count is taken.
        appendTrackDataSet(resultSet);
        final Track[] tracks = resultSet.getTracks();

        if (null != tracks) {
            size = tracks.length;
        }

        return size;
    }

    private void appendTrackDataSet(TrackDataSet activeTrackSet) {
        // The first page is stored as it is; later pages are joined after the existing tracks in a
        // new data set whose summary and paging come from the newest page.
        if (getTrackDataSet() != null) {
            TrackDataSet mergedDataSet = new TrackDataSet();

            mergedDataSet.setSummary(activeTrackSet.getSummary());
            mergedDataSet.setPaging(activeTrackSet.getPaging());

            // ArrayUtils.addAll builds a new array and copes with either side being null; 20
            // existing and 20 new tracks give 40, oldest first.
            Track[] tracks = (Track[]) org.apache.commons.lang3.ArrayUtils.addAll(getTrackDataSet().getTracks(), activeTrackSet.getTracks());
            mergedDataSet.setTracks(tracks);

            // Total, offset and limit are copied from the newest page, so after a second page the
            // merged set reports that page's offset and limit rather than the first page's values.
            mergedDataSet.getSummary().setTotal(activeTrackSet.getSummary().getTotal());
            mergedDataSet.getPaging().setOffset(activeTrackSet.getPaging().getOffset());
            mergedDataSet.getPaging().setLimit(activeTrackSet.getPaging().getLimit());

            setTrackDataSet(mergedDataSet);
        } else {
            setTrackDataSet(activeTrackSet);
        }
    }

    /**
     * Utility function to join two strings together, separated by a slash.
     * If an argument is null or empty, neither the slash nor that argument will appear in the returned string.
     *
     * @param a One of the strings to join
     * @param b One of the strings to join
     *
     * @return The concatenated string with a slash separating them.
     */
    private String joinWithSeparator(String a, String b) {
        // Empty means zero length after the null check, so whitespace-only text still counts.
        // Examples: ("Artist", "") gives "Artist", ("", "Album") gives "Album", and two empty
        // inputs give an empty string.
        if (a != null && !a.contentEquals("")) {
            if (b != null && !b.contentEquals(""))
                return a + " / " + b;
            else
                return a;
        } else if (b != null && !b.contentEquals("")) {
            return b;
        } else {
            return "";
        }
    }

    private void showUnavailableDialog(Track track) {
        // The intent carries the track id, a title, a message, an upper-cased confirm label and
        // the alert type, and is sent with the launch-alert action.
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", track.getId());
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", getActivity().getString(com.philips.playfi.R.string.KKBOX));
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", getActivity().getString(com.philips.playfi.R.string.Song_Unavailable));
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getActivity().getString(com.philips.playfi.R.string.Confirm).toUpperCase());
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", com.solrovia.playfi.kkbox.ui.AlertDialogFragment.AlertType.UNAVAILABLE_TRACKS);
        intent.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");

        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Nothing is restored from the bundle; the track data is held only in the KKBoxViewModel.
     */
    @Override
    protected void restoreResults(Bundle savedState, String keyResultSet) {

    }

    /**
     * Nothing is written to the bundle here.
     */
    @Override
    protected void saveResults(Bundle outState, String keyResultSet) {

    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return com.philips.playfi.R.style.Theme_KKBox;
    }

    @Override
    public void onMetadataChanged(ZoneId zoneEnum, MediaSourceType audioSourceEnum, PlayerEvent status) {
        Logger.verbose(logTag, "onSystemStateChanged - status: " + status + ", zoneEnum: " + zoneEnum +
                ", audioSourceEnum: " + audioSourceEnum);

        // Only these five statuses, for the current zone's KKBOX source, trigger refresh(false);
        // any other status, zone or source is ignored.
        if (zoneEnum == zoneManager.getCurrentZone() && audioSourceEnum == MediaSourceType.KKBOX_TRACK) {
            switch (status) {
                case PLAY_STARTED:
                case PAUSED:
                case RESUMED:
                case END_OF_TRACK:
                case EXTERNAL_PAUSE:
                    refresh(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();

        // Unregisters from the zone that was current when onResume registered the listener.
        playerManager.removeStatusListener(this, statusListenerZone);
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();

        // The zone is captured when the listener is added so that onPause removes it from that
        // same zone.
        statusListenerZone = zoneManager.getCurrentZone();
        playerManager.addStatusListener(this, statusListenerZone);
    }
}
