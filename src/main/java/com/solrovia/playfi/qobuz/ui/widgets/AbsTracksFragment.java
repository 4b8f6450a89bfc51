/*
 * Shows a page of Qobuz tracks and starts playback from it. The loaded TrackDataSet lives in the
 * MediaBrowseData view model, and buildItems turns it into list rows whose look depends on the
 * subclass's content type. Taps and the Play all and Shuffle menu actions go to startTrack.
 * startTrack either opens Now Playing, loads the rest of the tracks first, or hands the list to a
 * PlayTrackTask. AsyncLoaderTask receives its session, offsets, actions and request through
 * SelectionListener callbacks, fetches tracks through the request's TrackProvider, stamps
 * container details onto them, and broadcasts either the result or the error.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qobuz.nowplaying.PlayTrackTask;
import com.solrovia.playfi.browsedata.MediaBrowseData;
import com.solrovia.playfi.qobuz.ui.AlertDialogContent;
import com.solrovia.playfi.qobuz.ui.common.ActiveStateListener;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.Error;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Base for Qobuz track lists. Subclasses change behaviour by overriding the hooks for content
 * type, source type, container id, name and image, menu resource and empty message.
 */
public abstract class AbsTracksFragment extends AbsQobuzContextMenuFragment implements AsyncTaskExecutorService.TaskCallback, ActiveStateListener, TrackProvider{

    /**
     * Where the source of this list is coming from.
     * SEARCH means, coming from search; only the selected track is played.
     * QUEUE means, coming from now playing queue.
     * OTHERS means, coming from other pages like album list, track list.
     */
    public enum SourceType {
        SEARCH,
        QUEUE,
        OTHERS
    }

    /**
     * Used by buildItems to pick the row layout and the label format. Used by
     * getServiceContentType to map onto the player's content type; only FAVORITE, ALBUM and
     * PLAYLIST map to a player type.
     */
    public enum ContentType2 {
        TYPE_NORMAL,
        TYPE_ALBUM,
        TYPE_FAVORITE,
        TYPE_NOW_PLAYING_QUEUE,
        TYPE_PLAYLIST,
        TYPE_PLAYLIST_CONTENTS
    }
    /**
     * Created in onCreate with this fragment as its TrackProvider. It carries the container info,
     * the clicked position (setSectionIndex) and the shuffle flag (setEnabled) into the loader
     * task, and onPostExecute echoes them back as extras.
     */
    private ListParameter trackRequest;
    protected QobuzService qobuzSession;
    protected PlayerManager playerManager;
    protected AppSession playerContext;

    /**
     * prepareTrackPlayback starts playback only while this is null; setActive is the only place
     * shown that resets it to null.
     */
    private PlayTrackTask playTrackTask;

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated without a parent. The cast below requires the layout's root view to be a
        // TextView.
        View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyMessageResId());
        return emptyView;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Rewrites the action of the incoming intent and rebroadcasts it, so its extras reach
        // listeners under the load-failure action.
        intent.setAction("com.solrovia.playfi.qobuz.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // The singletons are fetched on attach, so they are set before onCreate, item clicks and
        // the loader hooks use them.
        playerManager = PlayerManager.getInstance();
        playerContext = AppSession.getInstance();
        qobuzSession = QobuzService.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
        trackRequest = new ListParameter();
        trackRequest.setTrackProvider(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getMenuResId();
        // The base getMenuResId returns -1, so no menu is inflated unless a subclass returns a
        // real resource id.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    protected void handleMenuAction(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.playAll:
                // For "Play all", start with the first playable item
                if(getTrackDataSet() != null && getTrackDataSet().getItems() != null) {
                    // Walks the list rows, not the track array, and plays the first row holding a
                    // Track. forceNew is true, so Play all restarts playback even when that track
                    // is already playing.
                    for(int i = 0; i < getItemCount(); i++) {
                        ListItem2 listItem = getItem2(i);
                        if(listItem != null && listItem.getData() instanceof Track) {
                            playListItem(i, listItem, qobuzSession.isShuffle(), true);
                            break;
                        }
                    }
                }
                break;
            case R.id.shuffle:
                if(getTrackDataSet() != null && getTrackDataSet().getItems() != null) {
                    // Picks one index in the range 0 to items.length minus one. If that row holds
                    // no Track, nothing plays and no other index is tried. Shuffle is forced on
                    // and forceNew is off.
                    Random rand = new Random(System.nanoTime());
                    int index = rand.nextInt(getTrackDataSet().getItems().length);
                    ListItem2 listItem = getItem2(index);
                    // Play index if it's playable
                    if(listItem != null && listItem.getData() instanceof Track) {
                        playListItem(index, listItem, true, false);
                    }
                }
                break;
        }
    }

    @Override
    public void onReloadStarted() {
        reloadListView();
    }

    @Override
    protected Object getSavedResult() {
        return getTrackDataSet();
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        boolean isPlaying = false;
        // A row is marked as current only while the zone is playing or paused from a Qobuz track
        // source and the row's Track matches the current track by getID. The row's data is cast to
        // Track without a check.
        if(playerManager.isPaused(playerContext.getCurrentZone()) || playerManager.isPlaying(playerContext.getCurrentZone())) {
            MediaSourceType sourceId = playerManager.getSourceKind(playerContext.getCurrentZone());
            if (sourceId == MediaSourceType.QOBUZ_TRACK && qobuzSession.getCurrentTrack() != null) {
                isPlaying = ((Track) listItem.getData()).getID() == qobuzSession.getCurrentTrack().getID();
            }
        }
        return isPlaying;
    }

    @Override
    protected Object getTaskParams() {
        // Refreshed every time parameters are requested, so the loader always sees the subclass's
        // current container id, name, image and type.
        trackRequest.setContainerInfo(getContainerInfo());
        return trackRequest;
    }

    @Override
    protected Object getTaskInput() {
        return QobuzService.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return MediaBrowseData.class;
    }

    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    protected int getMenuResId() {
        return -1;
    }

    public AlertDialogContent getContainerInfo() {
        // Packs the id, name, image URL and service type value into one object. doInBackground
        // reads them back with getTitle for the id, getMessage for the name, getPositiveText for
        // the image URL and getNegativeText for the content type.
        Logger.debug("Q_Prest", " setContainerInfo getContainerName = " + getContainerName() + " getContainerId = " + getContainerId() + "getServiceContentType = " +getServiceContentType().getValue());
        return new AlertDialogContent(getContainerId(), getContainerName(), getContainerImageUrl(), getServiceContentType().getValue());
    }



    protected ContentType2 getContentType() {
        return ContentType2.TYPE_NORMAL;
    }

    protected SourceType getSourceType() {
        return SourceType.OTHERS;
    }

    protected com.solrovia.playfi.sdk.player.ContentType2 getServiceContentType() {
        // TYPE_NORMAL, TYPE_NOW_PLAYING_QUEUE and TYPE_PLAYLIST_CONTENTS fall through to
        // NO_CONTENT.
        com.solrovia.playfi.sdk.player.ContentType2 serviceContentType = com.solrovia.playfi.sdk.player.ContentType2.NO_CONTENT;
        switch (getContentType()) {
            case TYPE_FAVORITE:
                serviceContentType = com.solrovia.playfi.sdk.player.ContentType2.FAVORITE;
                break;
            case TYPE_ALBUM:
                serviceContentType = com.solrovia.playfi.sdk.player.ContentType2.ALBUM;
                break;
            case TYPE_PLAYLIST:
                serviceContentType = com.solrovia.playfi.sdk.player.ContentType2.PLAYLIST;
                break;
            default:
                break;
        }
        return serviceContentType;
    }

    protected String getContainerId() {
        // These defaults are empty. An empty image URL makes the loader fall back to the first
        // fetched track's medium album art.
        return "";
    }
    protected String getContainerImageUrl() {
        return "";
    }
    protected String getContainerName() {
        return "";
    }

    /**
     * Nothing is written to the bundle; the track set is kept in the MediaBrowseData view model
     * instead.
     */
    @Override
    protected void saveResults(Bundle bundleForState, String key) {
    }

    @Override
    protected void restoreResults(Bundle bundleFromState, String key) {
    }

    public TrackDataSet getTrackDataSet() {
        // The cast relies on viewModel being the MediaBrowseData type returned by
        // getViewModelClass.
        MediaBrowseData mediaBrowseData = (MediaBrowseData) viewModel;
        return mediaBrowseData.trackDataSet;
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        MediaBrowseData mediaBrowseData = (MediaBrowseData) viewModel;
        mediaBrowseData.trackDataSet = trackDataSet;
    }
    /**
     * Builds a new set whose items are the old items followed by the new ones, with the total and
     * offset taken from the incoming page. For example, 50 held items plus a page at offset 50
     * with 30 items and total 80 gives 80 items, offset 50 and total 80. A null page is ignored.
     */
    private void appendTracks(TrackDataSet trackDataSet) {
        if (trackDataSet != null) {
            if (getTrackDataSet() != null) {
                TrackDataSet trackDataSetToDisplay = new TrackDataSet();
                trackDataSetToDisplay.setTotal(trackDataSet.getTotal());
                trackDataSetToDisplay.setOffset(trackDataSet.getOffset());
                trackDataSetToDisplay.setItems(ArrayUtils.addAll(getTrackDataSet().getItems(), trackDataSet.getItems()));
                setTrackDataSet(trackDataSetToDisplay);
            } else {
                setTrackDataSet(trackDataSet);
            }
        }
    }

    @Override
    protected int getDefaultLimit() {
        // Page size used for incremental loads.
        return 50;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        return this;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // Rows without data are ignored, so headers or empty rows never start playback.
        if (listItem != null && listItem.getData() != null) {
            playListItem(position, listItem, qobuzSession.isShuffle(), false);
        }
    }

    protected void playListItem(int position, ListItem2 listItem, boolean shuffle, boolean forceNew) {
        // Rows built by buildItems always carry a Track, which this cast assumes.
        Track track = (Track) listItem.getData();
        startTrack(position, track, shuffle, forceNew);
    }

    protected void startTrack(int position, Track selectedTrack, boolean shuffle, boolean forceNew) {
        boolean selectingAlreadyPlayingTrack = isAlreadyPlaying(selectedTrack);
        Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTrackTask);

        // With 50 of 120 tracks loaded and source OTHERS, the remaining tracks are fetched and
        // playback starts later in onResultSet. SEARCH and QUEUE lists, and fully loaded lists,
        // play at once. getTrackDataSet must be non-null here.
        if (!forceNew && selectingAlreadyPlayingTrack) {
            qobuzSession.setShuffle(shuffle);
            showNowPlaying();
        } else if(getTrackDataSet().getItemsCount() < getTrackDataSet().getTotal() && getSourceType() == SourceType.OTHERS) {
            // Not all tracks are loaded yet: load the rest first, playback starts once they arrive
            if(!isTaskRunning()) {
                // The position and shuffle flag are saved on the request so that onPostExecute can
                // return them as extras. If a load is already running, the click is dropped.
                trackRequest.setSectionIndex(position);
                trackRequest.setEnabled(shuffle);
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.qobuz.now_playing_loading_fragment");
                getBroadcastManager().sendBroadcast(intent);
                // Passes the current offset and the reported total, after the loading screen
                // broadcast above.
                executeTask(offset, getTrackDataSet().getTotal());
            }
        } else {
            prepareTrackPlayback(position, shuffle);
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Appends the page from the ResultSet extra and returns its item count. It returns 0 when
        // the extra is absent, is not a TrackDataSet, or has null items.
        int count = 0;
        if(intent.getSerializableExtra("ResultSet") instanceof TrackDataSet) {
            TrackDataSet trackDataSet = (TrackDataSet)intent.getSerializableExtra("ResultSet");
            appendTracks(trackDataSet);
            if(trackDataSet.getItems() != null) {
                count = trackDataSet.getItems().length;
            }
        }
        return count;
    }

    /**
     * Passed to each row's setGravity. Subclasses override it to change alignment.
     */
    protected int getItemFlags(){
        return -1;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    public List<ListItem2> buildItems(Object data) {
        List<ListItem2> listItems = new ArrayList<>();
        if (data instanceof TrackDataSet) {
            Track[] trackListForDisplay = ((TrackDataSet) data).getItems();
            if (trackListForDisplay != null) {
                for (Track track : trackListForDisplay) {
                    if (track != null) {
                        String trackName = track.getTitle();
                        String artistName = track.getArtistName();
                        String albumName = track.getAlbumName();
                        String artPath = track.getAlbumArtURI(Image.ImageSizeEnum.SMALL);
                        // Holds the result of isDisplayable. Rows where it is true are set
                        // non-focusable and dimmed below.
                        boolean isDisabled = track.isDisplayable();
                        ListItem2 listItem = null;

                        // Normal and favorite rows show album art, with the art URL stored as the
                        // tag. Album, playlist and queue rows are text only. Playlist contents use
                        // a draggable row.
                        switch (getContentType()) {
                            case TYPE_NORMAL:
                            case TYPE_FAVORITE:
                                listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                listItem.setTag(artPath);
                                break;
                            case TYPE_ALBUM:
                            case TYPE_PLAYLIST:
                            case TYPE_NOW_PLAYING_QUEUE:
                                listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                break;
                            case TYPE_PLAYLIST_CONTENTS:
                                listItem = new ListItem2(ListItemType.LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON);
                                break;
                        }
                        if(listItem != null) {
                            // Album and playlist rows show only the artist; other rows show the
                            // artist and album joined together.
                            if(getContentType() == ContentType2.TYPE_ALBUM || getContentType() == ContentType2.TYPE_PLAYLIST) {
                                listItem.setLabel(artistName);
                            } else {
                                listItem.setLabel(joinArtistAndAlbum(artistName,albumName));
                            }
                            listItem.setTitle(trackName);
                            listItem.setFocusable(!isDisabled);
                            listItem.setDimmed(!isDisabled);
                            listItem.setGravity(getItemFlags());
                            listItem.setData(track);
                            listItems.add(listItem);
                        }
                    }
                }
            }
        }
        return listItems;
    }

    @Override
    public void setActive(boolean active) {
        // Clears the play task whatever the flag is, so the next selection can start a new
        // PlayTrackTask.
        playTrackTask = null;
    }

    /**
     * Joins the artist and album with " / ". For example, ("A","B") gives "A / B", ("","B") gives
     * "B", ("A",null) gives "A", and two empty or null values give "".
     */
    private String joinArtistAndAlbum(String artistName, String albumName) {
        String retVal = "";
        if (artistName != null && artistName.contentEquals("") == false) {
            retVal = artistName;
            if (albumName != null && albumName.contentEquals("") == false) {
                retVal = retVal + " / " + albumName;
            }
        } else if (albumName != null && albumName.contentEquals("") == false) {
            retVal = albumName;
        }
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Menu actions run only once a track set exists. Returning true consumes every item,
        // including ones handleMenuAction does not handle, so the superclass never sees them.
        final TrackDataSet dataSet = getTrackDataSet();
        if(dataSet != null) {
            handleMenuAction(menuItem);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Fetching menu items
        MenuItem playAllItem = menu.findItem(R.id.playAll);
        MenuItem shuffleItem = menu.findItem(R.id.shuffle);
        MenuItem addToQueueItem = menu.findItem(R.id.addToPlayQueue);
        MenuItem playNextItem = menu.findItem(R.id.playNext);

        // Checking if to enable all menu items or not based on tracks available in dataset
        boolean enabled = false;
        TrackDataSet dataSet = getTrackDataSet();
        // The items are shown only when at least one track is loaded; they are hidden rather than
        // disabled. Items missing from the inflated menu come back null and are skipped.
        if(dataSet != null && dataSet.getItems() != null && dataSet.getItems().length != 0) {
            enabled = true;
        }

        // Enabling and disabling menu items based on above decision
        if(playAllItem != null) {
            playAllItem.setVisible(enabled);
        }
        if(shuffleItem != null) {
            shuffleItem.setVisible(enabled);
        }
        if(addToQueueItem != null) {
            addToQueueItem.setVisible(enabled);
        }
        if(playNextItem != null) {
            playNextItem.setVisible(enabled);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * True only when the zone is playing or paused from a Qobuz track source and the current
     * track's getTrackId equals the selected track's. A null selection gives false.
     */
    protected boolean isAlreadyPlaying(Track selectedTrack) {
        boolean isAlreadyPlaying = false;
        if (selectedTrack != null && (playerManager.isPlaying(playerContext.getCurrentZone()) || playerManager.isPaused(playerContext.getCurrentZone()))) {
            MediaSourceType sourceKind = playerManager.getSourceKind(playerContext.getCurrentZone());
            Track currentTrack = qobuzSession.getCurrentTrack();
            if (sourceKind == MediaSourceType.QOBUZ_TRACK && currentTrack != null && currentTrack.getTrackId() == selectedTrack.getTrackId()) {
                isAlreadyPlaying = true;
            }
        }
        return isAlreadyPlaying;
    }

    private void showNowPlaying()  {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.qobuz.now_playing_fragment");
        // Marks the Now Playing screen as not cancellable.
        nowPlayingIntent.putExtra("com.solrovia.playfi.qobuz.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    private void prepareTrackPlayback(int position, boolean shuffle) {
        // While a play task is held, further requests are ignored until setActive clears it.
        if (playTrackTask == null) {
            Track[] trackDisplayList;

            int pos;
            // Search lists play only the clicked track. For example, position 7 becomes a
            // one-track list started at index 0. Other sources pass the whole loaded list and the
            // original position.
            if (getSourceType() == SourceType.SEARCH) {
                Track[] tracks = getTrackDataSet().getItems();
                Track clickedTrack = tracks[position];
                Track[] clickedTrackArray = new Track[]{clickedTrack};
                trackDisplayList = clickedTrackArray;
                pos = 0;
            } else {
                trackDisplayList = getTrackDataSet().getItems();
                pos = position;
            }

            ArrayList<Track> tracks = new ArrayList<>(Arrays.asList(trackDisplayList));
            // The last argument is true only for QUEUE sources; the shuffle flag is passed through
            // unchanged.
            playTrackTask = new PlayTrackTask(tracks, getBroadcastManager(), this, shuffle, (getSourceType() == SourceType.QUEUE) ? true : false);
            playTrackTask.execute(new Integer[]{pos});
        }
    }

    @Override
    public boolean onResult(String taskTag, Intent data) {
        // Logs the failure and reports it as handled; nothing else is done here.
        Logger.error(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    /**
     * Runs after the full load started by startTrack. It appends the page, then reads the position
     * and shuffle extras that onPostExecute copied from the request, so playback resumes the click
     * that triggered the load. It then advances offset and marks noMoreData. It returns 0 and
     * plays nothing when the data is not a TrackDataSet or has null items.
     */
    @Override
    public int onResultSet(String taskTag, Object data, Intent intent, boolean reInit) {
        Logger.error(getLogTag(), "onIncrementalLoadSuccess");
        if (data instanceof TrackDataSet) {
            TrackDataSet dataSet = (TrackDataSet) data;
            Track[] trackListForDisplay = dataSet.getItems();
            if(trackListForDisplay != null) {
                appendTracks(dataSet);
                int position = intent.getIntExtra("com.solrovia.playfi.qobuz.extra.track_position", 0);
                boolean isShuffled = intent.getBooleanExtra("com.solrovia.playfi.qobuz.extra.is_shuffled", false);
                prepareTrackPlayback(position, isShuffled);
                offset += dataSet.getItemsCount();
                noMoreData = true;
                return dataSet.getItemsCount();
            }
        }
        return 0;
    }

    @Override
    public void onTaskCanceled(String taskTag) {
        Logger.error(getLogTag(), "onIncrementalLoadCanceled");
    }

    /**
     * Background loader. Its fields are filled through the SelectionListener callbacks below: the
     * broadcast manager, the session, the position, the error action, the offset, the success
     * action and the request.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, QobuzError> implements SelectionListener {

        private TrackDataSet trackDataSet;
        private int offset;
        private int position;
        private QobuzService session;
        private LocalBroadcastManager listener;
        private String action;
        private String errorAction;
        private ListParameter request;

        /**
         * Set only when fetching throws QobuzException, and sent with the error broadcast.
         */
        private Error error;

        @Override
        protected QobuzError doInBackground(Void... voids) {
            QobuzError errorNo = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                // The fetch goes through the TrackProvider stored on the request, which onCreate
                // sets to the fragment.
                trackDataSet = request.getTrackProvider().fetchTracks(session, offset, position, request.getParameter());
                if(trackDataSet != null && trackDataSet.getItems() != null && trackDataSet.getItems().length > 0) {
                    AlertDialogContent alertDialogContent = request.getContainerInfo();
                    if (alertDialogContent != null) {
                        // Uses the container's own image URL unless it is empty, in which case the
                        // first track's medium album art is used.
                        String containerArtUri = StringUtils.isEmpty(alertDialogContent.getPositiveText()) ? trackDataSet.getItems()[0].getAlbumArtURI(Image.ImageSizeEnum.MEDIUM) : alertDialogContent.getPositiveText();
                        for (Track track : trackDataSet.getItems()) {
                            // updating only if not set
                            if (StringUtils.isBlank(track.getContainerId())) {
                                // The name, id, image and type all come from the container info
                                // built by getContainerInfo.
                                track.setContainerName(alertDialogContent.getMessage());
                                track.setContainerId(alertDialogContent.getTitle());
                                track.setContainerImageUrl(containerArtUri);
                                track.setContentTypeString(alertDialogContent.getNegativeText());
                            }
                        }
                    }
                }
            } catch(QobuzException e) {
                // The exception's enum becomes the return value, so onPostExecute takes the error
                // branch.
                errorNo = e.getErrorEnum();
                error = e.getError();
            }
            return errorNo;
        }

        @Override
        protected void onPostExecute(QobuzError value) {
            // On success, the result and the echoed position and shuffle extras are broadcast
            // under the success action.
            if(value == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                Intent data = new Intent();
                data.setAction(action);
                data.putExtra("ResultSet", trackDataSet);
                data.putExtra("com.solrovia.playfi.qobuz.extra.track_position", request.getSectionIndex());
                data.putExtra("com.solrovia.playfi.qobuz.extra.is_shuffled", request.isEnabled());
                int totalItems = 0;
                if(trackDataSet != null && trackDataSet.getItems() != null) {
                    totalItems = trackDataSet.getItems().length;
                }
                // For example, offset 50 with 30 items and total 80 gives 80 >= 80, so true.
                // Offset 0 with 50 items and total 120 gives false. An empty page gives true, and
                // a null set gives false.
                boolean isNoMoreData = trackDataSet != null && (trackDataSet.getOffset() + totalItems >= trackDataSet.getTotal() || totalItems == 0); // no items
                data.putExtra("NoMoreData", isNoMoreData);
                listener.sendBroadcast(data);
            } else {
                Intent message = new Intent();
                message.setAction(errorAction);
                // Sends both the Error object and the enum under the error action.
                message.putExtra("com.solrovia.playfi.qobuz.extra.error_code", error);
                message.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", value);
                listener.sendBroadcast(message);
            }
        }

        @Override
        public void onManagerChanged(LocalBroadcastManager newValue) {
            listener = newValue;
        }

        @Override
        public void onItemChanged(Object value) {
            session = (QobuzService)value;
        }

        @Override
        public void onIndexChanged(int value) {
            position = value;
        }

        @Override
        public void onTextChanged(String value) {
            errorAction = value;
        }

        @Override
        public void onCountChanged(int offset) {
            this.offset = offset;
        }

        @Override
        public void onLabelChanged(String label) {
            this.action = label;
        }

        @Override
        public void onValueChanged(Object value) {
            request = (ListParameter)value;
        }
    }
}
