/*
 * Lists Tidal tracks whose pages a subclass loads through loadTracks, starts playback from a
 * tapped row and follows the player's Tidal metadata. The static AsyncLoaderTask gets all its
 * inputs through SelectionListener setters, calls back into this fragment as TrackProvider, and
 * broadcasts the page or the error. getResultCode appends each page to the track set in
 * TidalResultsViewModel. buildItems then turns that set into rows shaped by getListType and
 * now-playing mode. After a play task, onComplete2 may request a further page of 50; onResultSet
 * stamps tracks it receives with container info and appends them to TidalManager.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.TidalCallback;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.playback.TidalTrackListPlayTask;
import com.solrovia.playfi.tidal.results.TidalResultsViewModel;
import com.solrovia.playfi.tidal.ui.listeners.OnCompleteListener;
import com.solrovia.playfi.tidal.ui.listeners.OnSelectionListener;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbsTracksFragment extends TidalTrackMenuWidget implements PlaybackMetadataListener,
        OnCompleteListener, AsyncTaskExecutorService.TaskCallback, TrackProvider, TidalCallback {
    /**
     * The three service handles are taken from singletons in onAttach; playerManager holds the
     * AppSession, used for the current zone, and playerState the PlayerManager, used for play
     * state.
     */
    protected TidalManager tidalService;
    protected AppSession playerManager;

    private PlayerManager playerState;
    /**
     * Non-null while a play request is outstanding; playTracks ignores new taps until onComplete2
     * clears it.
     */
    private TidalTrackListPlayTask playTrackTask;
    private ZoneId listenerZone;

    /***
     * Provides the ContentType2 for the Track List. Returns NO_CONTENT by default.
     */
    protected ContentType2 getContentState() {
        return ContentType2.NO_CONTENT;
    }

    /**
     * This enum is used to specify the type of list that will be created by the concrete implementation of this class.
     */
    public enum TrackListType {
        TYPE_NORMAL,
        TYPE_ALBUM,
        TYPE_PLAYLIST
    }

    @Override
    public void onComplete() {
        refresh(true);
    }

    public TrackResultSet getResultSet() {
        return ((TidalResultsViewModel) viewModel).tracks;
    }

    @Override
    protected Object getTaskParams() {
        // The fragment itself is the TrackProvider, so AsyncLoaderTask's doInBackground ends in
        // this fragment's loadTracks.
        TidalParameter taskParams = new TidalParameter();
        taskParams.setTrackProvider(this);
        return taskParams;
    }

    @Override
    protected Object getTaskInput() {
        // AsyncLoaderTask.onItemChanged casts the object it is given to TidalManager, matching
        // this value.
        return tidalService;
    }

    @Override
    protected Object getSavedResult() {
        return ((TidalResultsViewModel) viewModel).tracks;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return TidalResultsViewModel.class;
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        // AsyncLoaderTask is static and holds no reference to the fragment; everything it needs
        // arrives through its SelectionListener setters.
        return AbsTracksFragment.AsyncLoaderTask.class;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue outValue = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, outValue, true);
        int resourceId = outValue.resourceId;
        return AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), resourceId);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        playerState = PlayerManager.getInstance();
        playerManager = AppSession.getInstance();
        tidalService = TidalManager.getInstance();

    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this [" + this + "]");

        super.onPause();

        // Removes the listener for the zone stored by onResume, not for whatever zone is current
        // now.
        playerState.removeStatusListener(this, listenerZone);
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        // Metadata events arrive only between this registration and the removal in onPause. The
        // zone is read here and kept for that removal.
        listenerZone = playerManager.getCurrentZone();
        playerState.addStatusListener(this, listenerZone);

    }

    @Override
    protected void handleBroadcast(Intent intent) {
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");

        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public OnSelectionListener getTrackMenuActions() {
        return null;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 data) {
        // Only rows carrying a Track whose streaming is allowed start playback; other taps do
        // nothing.
        if (data != null && data.getData() instanceof Track) {
            if (((Track) data.getData()).isAllowStreaming()) {
                startTrack(position, data);
            }
        }

    }

    protected void startTrack(int position, ListItem2 data) {
        boolean selectingAlreadyPlayingTrack;
        Track track;
        PlayerManager playerState = PlayerManager.getInstance();
        track = (Track) data.getData();
        // True only when the current zone is playing or paused on a Tidal source and TidalManager
        // has a current track matching the tapped one. In now-playing mode it must match by id and
        // by queue index; otherwise by id alone. Example: in now-playing mode with the same track
        // at rows 2 and 5 and current index 2, tapping row 5 gives false, so playback restarts
        // from row 5.
        selectingAlreadyPlayingTrack = (playerState.isPlaying(playerManager.getCurrentZone()) || playerState.isPaused(playerManager.getCurrentZone())) &&
                playerState.getSourceKind(playerManager.getCurrentZone()) == MediaSourceType.TIDAL_MEDIA &&
                tidalService.getCurrentTrack() != null &&
                ( isNowPlayingMode() ? track.getId() == tidalService.getCurrentTrack().getId() && tidalService.getCurrentIndex() == position :
                    track.getId() == TidalManager.getInstance().getCurrentTrack().getId() );
        Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTrackTask);
        if (!selectingAlreadyPlayingTrack) {
            // The held track array is copied into a new list and played from the tapped position;
            // getResultSet() must be non-null here.
            playTracks(new ArrayList<>(Arrays.asList(getResultSet().getTracks())), position);
        } else {
            showNowPlaying();
        }
    }

    @Override
    public void onComplete2(){

        // Clearing the task lets the next playTracks call start a new one.
        playTrackTask = null;

        // Only load more if we aren't in "now playing mode"
        if(!isNowPlayingMode() && !noMoreData) {
            // Requests the next page from the inherited offset with a limit of 50, larger than
            // getDefaultLimit's 20, and registers this fragment as TidalCallback.
            executeTask(offset, 50);

            tidalService.registerCallback(this);

        }
    }

    private void showNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void playTracks(List<Track> tracks, int startIndex) {
        // A tap while a play task is outstanding is dropped rather than queued.
        if (playTrackTask == null) {
            // The task receives the track list, the container name, id and image URL, the content
            // type, the now-playing flag, the broadcast manager and this fragment.
            playTrackTask = new TidalTrackListPlayTask(tracks, getContainerName(), isSessionActive(),
                    getContainerImageUrl(), getContentState(), isNowPlayingMode(), getBroadcastManager(), this);
            playTrackTask.execute(new Integer[]{startIndex});
        }
    }

    public void setResultSet(TrackResultSet tracks) {
        ((TidalResultsViewModel) viewModel).tracks = tracks;
    }

    @Override
    protected int getResultCode(Intent data){

        int count = 0;
        // Read from the "ResultSet" extra that AsyncLoaderTask puts on its success intent.
        TrackResultSet trackResultSet = (TrackResultSet) data.getSerializableExtra("ResultSet");

        if (getResultSet() != null) {
            // When tracks are held, the new set keeps the held tracks followed by the page, takes
            // offset and total from the page and keeps the held ETag. Example: 20 held plus a page
            // of 20 at offset 20 with total 47 gives 40 tracks, offset 20, total 47.
            TrackResultSet trackResults = new TrackResultSet();
            trackResults.setTotalNumberOfItems(trackResultSet.getTotalNumberOfItems());
            trackResults.setOffset(trackResultSet.getOffset());

            Track[] combinedData = (Track[]) org.apache.commons.lang3.ArrayUtils.addAll(getResultSet().getTracks(), trackResultSet.getTracks());
            trackResults.setTracks(combinedData);
            trackResults.setEtag(getResultSet().getETag());

            setResultSet(trackResults);
        } else {
            setResultSet(trackResultSet);
        }

        Track[] tracks = trackResultSet.getTracks();


        // In now-playing mode a page with no tracks array broadcasts the pop action for the
        // now-playing and queue fragment.
        if (isNowPlayingMode() && tracks == null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }

        // Queue mode rebuilds the options menu after each page; the activity check skips this when
        // detached.
        if (isQueueMode() && getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }

        // The count is this page's size only, 0 without a tracks array.
        if (tracks != null) {
            count = tracks.length;
        }
        return count;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        return this;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Hooks for subclasses: the defaults describe a plain list that is neither the now-playing nor
     * the queue view and has no container.
     */
    protected boolean isNowPlayingMode() {
        return false;
    }

    protected boolean isQueueMode() {
        return false;
    }

    /**
     * Supplies the container id, empty by default, that buildItems, onResultSet and the play task
     * attach to tracks.
     */
    protected String isSessionActive() { return ""; }

    protected String getContainerImageUrl() { return ""; }

    protected String getContainerName() { return ""; }

    protected int getItemMenuResId() {
        return R.menu.tidal_track_list_item_menu;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Tracks_Found;
    }

    @Override
    protected void restoreResults(Bundle state, String resultKey) {
    }

    @Override
    protected void saveResults(Bundle state, String resultKey) {
    }

    @Override
    protected List<ListItem2> buildItems(Object items) {

        ArrayList<ListItem2> rows = new ArrayList<>();
        // A null argument yields no rows; any other non-null argument must be a TrackResultSet or
        // the cast throws.
        if (items != null) {
            Track[] tracks = ((TrackResultSet) items).getTracks();
            int numberOfTracks = tracks != null ? tracks.length : 0;

            // Current index and play state are read once before the loop and applied to every row.
            int currentTrackIndex = tidalService.getCurrentIndex();
            ZoneId currentZone = playerManager.getCurrentZone();
            boolean fullNowPlayingList = playerState.isPaused(currentZone) || playerState.isPlaying(currentZone);
            for (int i = 0; i < numberOfTracks; ++i) {
                // Null entries are skipped, so row positions can differ from array indexes when
                // the array has gaps.
                if (tracks[i] != null) {
                    Track track = tracks[i];
                    String title = track.getTitle();
                    boolean enabled = track.isAllowStreaming();
                    String artistName = track.getArtistsName();
                    String image = ImageUrlBuilder.buildImageUrl(track.getCover(),
                            ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                    ListItem2 item = null;
                    // TYPE_NORMAL rows carry cover art as tag and the artist as label, TYPE_ALBUM
                    // rows neither, and TYPE_PLAYLIST rows the artist label only.
                    switch (getListType()) {
                        case TYPE_NORMAL:
                            item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setTag(image);
                            item.setLabel(artistName);
                            break;
                        case TYPE_ALBUM:
                            item = new ListItem2(ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                            break;
                        case TYPE_PLAYLIST:
                            item = new ListItem2(ListItemType.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setLabel(artistName);
                            break;
                    }

                    if (item != null) {
                        item.setTitle(title);
                        if( isNowPlayingMode() &&  enabled) {
                            //if playerState is repeating or seekable, items from the current index on
                            //are not marked focusable.
                            boolean isFocusable =  (fullNowPlayingList &&  ( i >= currentTrackIndex ))  ? false : true;
                            // Example: playing with current index 3 gives rows 0 to 2 focusable
                            // and dimmed, rows 3 onward neither; when the zone is neither playing
                            // nor paused every streamable row is focusable and dimmed.
                            item.setFocusable(isFocusable);
                            item.setDimmed(isFocusable);
                        }else {
                            // Outside now-playing mode, and for non-streamable tracks in it, both
                            // flags equal !enabled, so only non-streamable rows get them.
                            item.setFocusable(!enabled);
                            item.setDimmed(!enabled);
                        }
                        // The row's context menu comes from getItemMenuResId, passed through
                        // setGravity.
                        item.setGravity(getItemMenuResId());

                        if (!isNowPlayingMode()) {
                            //Set the container info for the Track only if this is not
                            // in now playing mode.
                            track.setContainerName(getContainerName());
                            track.setContainerId(isSessionActive());
                            track.setContainerImageUrl(getContainerImageUrl());
                            track.setContentTypeString(getContentState().getValue());
                        }
                        // The Track itself is the row data that onItemClick3, startTrack and
                        // onItemPreview cast back.
                        item.setData(track);
                        rows.add(item);
                    }
                }
            }
        }
        return rows;
    }

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent state) {
        // Verify if the event was notified for correct zoneId and Source Type.
        if (zoneId == playerManager.getCurrentZone() &&
                mediaSourceType == MediaSourceType.TIDAL_MEDIA) {
            // PLAY_STARTED clears and reloads the list in now-playing mode and calls
            // refresh(false) otherwise.
            if(state == PlayerEvent.PLAY_STARTED) {
                if (isNowPlayingMode()) {
                    setResultSet((TrackResultSet)null);
                    reloadListView();
                } else {
                    refresh(false);
                }
            } else if (isNowPlayingMode() &&
                    getResultSet() != null &&
                    getResultSet().getTracks() != null &&
                    tidalService.getCurrentIndex() == getResultSet().getTracks().length - 1) {
                // Reached only in now-playing mode while the current index is the last held track:
                // an END_OF_TRACK with the zone neither paused nor playing shows the
                // end-of-playlist toast and pops the queue fragment. Example: 12 tracks held and
                // current index 11.
                if (state == PlayerEvent.END_OF_TRACK && !playerState.isPaused(zoneId) && !playerState.isPlaying(zoneId)) {
                    if (isNowPlayingMode()) {
                        // getActivity() must be non-null here, since its application context is
                        // taken without a check.
                        Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.solrovia.playfi.tidal.pop_now_playing_queue_fragment");
                        getBroadcastManager().sendBroadcast(broadcastIntent);
                    }
                }
            }
        }

    }

    protected TrackListType getListType() {
        return TrackListType.TYPE_NORMAL;
    }

    /**
     * Each setter stores one input: onItemChanged the TidalManager, onValueChanged the
     * TidalParameter, onCountChanged the offset, onIndexChanged the limit, onLabelChanged the
     * success action, onTextChanged the failure action and onManagerChanged the
     * LocalBroadcastManager. All must be set before the task runs, as doInBackground and
     * onPostExecute use them unchecked.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, TidalErrorCode> implements SelectionListener {
        private TidalManager service;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;
        private TidalParameter loaderParams;
        private String successAction;
        private String failureAction;
        private int offset;
        private int limit;

        private TrackResultSet result;
        private com.solrovia.playfi.sdk.tidal.Error error;

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;

            try {
                // The page comes from the TrackProvider inside the TidalParameter, given the
                // manager, offset, limit and that parameter's getParameter() value.
                result = loaderParams.getTrackProvider().loadTracks(service, offset, limit, loaderParams.getParameter());

            } catch (TidalException e) {
                // Only TidalException maps to a failure code; any other exception is not caught
                // here.
                errorCode = e.getErrorEnum();
                error = e.getError();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {

            if (errorCode == TidalErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", result);
                int trackLength = result.getTracks() != null ? result.getTracks().length : 0;
                // The last page is reached when offset plus page length reaches the total, or when
                // the page is empty. Example: offset 40, 20 tracks, total 60 gives true.
                intent.putExtra("NoMoreData", (result.getOffset() + trackLength >= result.getTotalNumberOfItems() || trackLength == 0));

                callback.sendBroadcast(intent);

            } else {
                Intent intent = new Intent();
                intent.setAction(failureAction);

                // Failure intents carry both the detailed Error and its enum under separate keys.
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);

                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", errorCode);

                callback.sendBroadcast(intent);
            }
        }

        @Override
        public void onItemChanged(Object instance) {
            service = (TidalManager) instance;
        }

        @Override
        public void onValueChanged(Object taskParams) {
            loaderParams = (TidalParameter) taskParams;
        }

        @Override
        public void onCountChanged(int offset) {
            this.offset = offset;
        }

        @Override
        public void onLabelChanged(String label) {
            successAction = label;
        }

        @Override
        public void onIndexChanged(int limit) {
            this.limit = limit;
        }

        @Override
        public void onTextChanged(String actionName) {
            failureAction = actionName;
        }

        @Override
        public void onManagerChanged(androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
            this.callback = callback;
        }
    }

    @Override
    protected boolean onItemPreview(ListItem2 data, int position) {
        // A row is selected only when the current zone plays or pauses a Tidal source with a
        // current track. In now-playing mode the row must match it by id and index, in queue mode
        // it never matches, otherwise it matches by id alone. Example: outside both modes, every
        // row holding the playing track's id is selected.
        boolean selected = false;
        PlayerManager playerState = PlayerManager.getInstance();

        //Check only if the sourceState is seekable or the playerState is repeating.
        if ((playerState.isPaused(AppSession.getInstance().getCurrentZone()) || playerState.isPlaying(AppSession.getInstance().getCurrentZone())) &&
                ( playerState.getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.TIDAL_MEDIA) &&
                TidalManager.getInstance().getCurrentTrack() != null) {
            // data.getData() must be a Track here; buildItems only sets Track data.
            Track track = (Track) data.getData();
            if(isNowPlayingMode()) {
                selected = (track.getId() == TidalManager.getInstance().getCurrentTrack().getId() &&
                        TidalManager.getInstance().getCurrentIndex() == position);
            }else if(!isQueueMode()){
                selected = (track.getId() == TidalManager.getInstance().getCurrentTrack().getId()) ? true : false;
            }

        }
        return selected;
    }

    @Override
    public boolean onResult(String uniqueKey, Intent message) {
        // Failure of an incremental load is only logged; returning true is the whole response.
        Logger.error(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onResultSet(String uniqueKey, Object data, Intent message, boolean noMoreData) {
        Logger.error(getLogTag(), "onIncrementalLoadSuccess");
        // Non-TrackResultSet data or a set without a tracks array returns 0 and changes nothing.
        int count = 0;

        //Verify that the returned result is in the Correct format or not
        if (data != null && data instanceof TrackResultSet && ((TrackResultSet) data).getTracks() != null) {
            for (Track track : (((TrackResultSet) data).getTracks())) {
                //Update the track with all the containerId, name and ImageUrl
                track.setContainerId(isSessionActive());
                track.setContainerName(getContainerName());
                track.setContainerImageUrl(getContainerImageUrl());
                track.setContentTypeString(getContentState().getValue());
            }

            //Push the tracks into the TidalManager
            TidalManager.getInstance().appendTracks(Arrays.asList(((TrackResultSet) data).getTracks()));

            //Add the count to the actual result set
            count = ((TrackResultSet) data).getTracks().length;
        }
        // The count is the page's track count; uniqueKey, message and noMoreData are not used.
        return count;
    }

    @Override
    public void onTaskCanceled(String key) {
        // Cancellation is only logged; no state changes.
        Logger.error(getLogTag(), "onIncrementalLoadCanceled");
    }
}
