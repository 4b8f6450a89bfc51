/*
 * Holds process-wide Rhapsody UI state: lazily built helpers, the playback queue, paging values
 * and the settings of one playback load at a time. startPlayback accepts a load only while the
 * state is FREE. It records the load's settings, marks the state BUSY and starts a track, album or
 * radio task with this object as listener. onPlaybackComplete frees the state and, after a clean
 * track load, enqueues a page fetch through the bound AsyncServiceHelper. That AsyncLoaderTask
 * uses fetchTrackResults to pick the service call by provider and tag each track, then broadcasts
 * the page; onDone resets the offset and releases helpers.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.source.task.AlbumPlaylistLoadTask;
import com.solrovia.playfi.rhapsody.source.task.AlbumPlaylistLoadTask.LoadType;
import com.solrovia.playfi.rhapsody.source.task.PlaybackCompletionListener;
import com.solrovia.playfi.rhapsody.source.task.RadioStationLoadTask;
import com.solrovia.playfi.rhapsody.source.task.TrackListLoadTask;
import com.solrovia.playfi.searchhistory.SearchHistoryStore;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyCallback;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyCallback2;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants.ContentType2;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.AsyncServiceHelper;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that holds state shared by the Rhapsody UI.
 */
public class RhapsodySingleton implements RhapsodyCallback2, PlaybackCompletionListener, RhapsodyCallback, AsyncTaskExecutorService.TaskCallback {

    /**
     * The singleton instance
     */
    private static final class SingletonHolder {

        /**
         * Holder idiom: the JVM creates the instance when SingletonHolder is first touched, which
         * getInstance triggers, and class-initialization locking makes that happen once.
         */
        private final static RhapsodySingleton instance = new RhapsodySingleton();
    }

    /**
     * @return instance of {@link RhapsodySingleton}.
     */
    public static RhapsodySingleton getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reference to the Rhapsody API
     */
    RhapsodyService rhapsodyApi;

    /**
     * This field, trackCache and displayHelper are created lazily with the application context;
     * onDone cancels their tasks but keeps the objects for reuse.
     */
    private RhapsodyContextMenuHandler stationCache;
    private RhapsodyLibraryMenuHandler trackCache;
    private RhapsodyAlbumActions displayHelper;
    /**
     * Caches the tracker's own singleton; onDone clears its updates but keeps the reference.
     */
    private RhapsodyUpdateTracker listingManager;
    /**
     * Opened by getPlaybackLoader. While it is null startLoad does nothing, and onDone closes it
     * and sets it back to null.
     */
    SearchHistoryStore playbackLoader;
    private PlaylistDialogHelper preferences;


    /**
     * The LoadType of a MEDIA_TRACK load, or null after TRACK and RADIO loads. toJson writes it
     * into the sort state.
     */
    private LoadType trackListener;
    /**
     * The content type of the current load, or null for MEDIA_TRACK loads.
     */
    private ContentType2 loadType;
    private int currentOffset;
    private List<DeviceGroup> trackQueue;
    private DeviceGroup currentTrack;
    private int pageSize;

    /**
     * Settings of the last track load. onPlaybackComplete reads them to decide whether to enqueue
     * a follow-up fetch and where it starts; only a TRACK load sets isRetry and containerInfo.
     */
    private int startIndex;
    private Class<? extends SelectionListener> taskClass;
    private Parameter containerInfo;
    private boolean isRetry;
    private boolean skipUi;
    /**
     * Blocks overlapping loads: startPlayback moves it to BUSY and only onPlaybackComplete moves
     * it back to FREE.
     */
    private LoadState state = LoadState.FREE;
    private enum LoadState {
        FREE,
        BUSY
    }
    /**
     * Bound in initLoader and unbound in releaseLoader; null means no service binding is held.
     */
    private AsyncServiceHelper playbackHelper;

    /**
     * Supplies this object as the completion callback that onPlaybackComplete passes to
     * enqueueTask.
     */
    protected AsyncTaskExecutorService.TaskCallback getCompletionHandler() {
        return this;
    }

    /**
     * Passed as the context argument of enqueueTask; it is null here.
     */
    protected String getTrackContext() {
        return null;
    }

    private RhapsodySingleton() {
        // The service reports to this object from construction onward, so its events reach the
        // single shared instance.
        rhapsodyApi = RhapsodyService.getInstance();
        rhapsodyApi.setListener(this);
    }

    private void initLoader() {
        // Binds once; later calls while bound keep the existing helper.
        if (playbackHelper == null) {
            playbackHelper = new AsyncServiceHelper();
            playbackHelper.bindService();
        }
    }

    private void releaseLoader() {
        // Does nothing when not bound, so it can follow onDone or an earlier release.
        if (playbackHelper != null) {
            playbackHelper.unbindService();
            playbackHelper = null;
        }
    }

    /**
     * Loads one page of tracks for the given parameter and tags each track with the container's details.
     */
    public static RhapsodyTrackResultSet fetchTrackResults(RhapsodyService rhapsodyApi, int offset, int pageSize, Object object) {
        // Callers must pass a Parameter, or this cast throws.
        Parameter parameters = (Parameter) object;
        RhapsodyTrackResultSet resultSet = null;
        boolean isUserLibAlbum = false;
        // Each provider maps to one service call. QUEUE ignores offset and pageSize; SEARCH, POST
        // and unlisted providers leave the result null unless the parameter has the expected type.
        switch (parameters.getTracksProvider()) {
            case ALBUM:
                // ALBUM needs a Bundle parameter; a missing one or another type makes the cast or
                // getBoolean throw.
                Bundle bundle = (Bundle) parameters.getParameter();
                isUserLibAlbum = bundle.getBoolean("com.solrovia.playfi.rhapsody.extra.user_library_album");
                if (isUserLibAlbum) {
                    // The two album calls take their arguments in different orders: the library
                    // call takes offset and page size first, the catalog call the album id first.
                    resultSet = rhapsodyApi.getLibraryAlbumTracks(offset, pageSize, parameters.getContainerId());
                } else {
                    resultSet = rhapsodyApi.getAlbumTracks(parameters.getContainerId(), offset, pageSize);
                }
                break;
            case ARTIST:
                resultSet = rhapsodyApi.getArtistTopTracks(parameters.getContainerId(), offset, pageSize);
                break;
            case GENRE:
                resultSet = rhapsodyApi.getGenreTopTracks(parameters.getContainerId(), offset, pageSize);
                break;
            case TOP: resultSet = rhapsodyApi.getTopTracks(offset, pageSize);
                break;
            case FAVORITE:
                resultSet = rhapsodyApi.getFavoriteTracks(offset, pageSize);
                break;
            case QUEUE:
                resultSet = rhapsodyApi.getQueueTracks();
                break;
            case PLAYLIST:
                resultSet = rhapsodyApi.getPlaylistTracks(parameters.getContainerId(), offset, pageSize);
                break;
            case SEARCH:
                if (parameters.getParameter() instanceof String) {
                    resultSet = rhapsodyApi.searchTracks((String)parameters.getParameter(), offset, pageSize);
                }
                break;
            case USER_LIBRARY:
                resultSet = rhapsodyApi.getLibraryTracks(offset, pageSize);
                break;
            case POST:
                if (parameters.getParameter() instanceof Bundle) {
                    Bundle param = (Bundle)parameters.getParameter();
                    if (param != null) {
                        // POST makes no service call: the page is built from the track array in
                        // the bundle and stamped with the requested offset.
                        RhapsodyTrack[] tracks = (RhapsodyTrack[])param.getSerializable("com.solrovia.playfi.rhapsody.extra.rhapsody_tracks");
                        resultSet = new RhapsodyTrackResultSet();
                        resultSet.setOffset(offset);
                        resultSet.setTracks(tracks);
                    }
                }
                break;
            default:
        }
        // Queue pages come back untagged, and a null or empty page is returned as is.
        if (parameters.getTracksProvider() != RhapsodyContentType.QUEUE && resultSet != null) {
            if (resultSet.getTracks() != null && resultSet.getTracks().length > 0) {
                String image = parameters.getContainerImageUrl();
                // When StringUtils.isBlank accepts the container URL, the first track's medium art is
                // used instead. Every track in the page then shares that one URL.
                if (org.apache.commons.lang3.StringUtils.isBlank(image)) {
                    image = RhapsodyImageUrls.buildImageUrl(resultSet.getTracks()[0].getId(), RhapsodyImageUrls.ImageType.TYPE_TRACK, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
                }
                // Every track gets the same container id, name and image, plus the provider as
                // both a player content type string and its numeric value. isUserLibAlbum is true
                // only for an ALBUM page whose bundle sets the flag.
                for (RhapsodyTrack track : resultSet.getTracks()) {
                    track.setContainerId(parameters.getContainerId());
                    track.setContainerName(parameters.getContainerName());
                    track.setContainerImageUrl(image);
                    track.setContentTypeString(RhapsodyContentType.toPlayerContentType(parameters.getTracksProvider()));
                    track.setTracksProviderEnum(parameters.getTracksProvider().getValue());
                    track.setUserLibALbum(isUserLibAlbum);
                }
            }
        }
        return resultSet;
    }

    /**
     * @param offset offset to set
     */
    public void setOffset(int offset) {
        currentOffset = offset;
    }

    /**
     * @return page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * to set pageSize of your request
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @return current offset set
     */
    public int getOffset() {
        return currentOffset;
    }

    private void setState(LoadState state) {
        this.state = state;
    }

    /**
     * for keeping a reference to the current playback queue
     */
    public void setQueue(DeviceGroup currentTrack, List<DeviceGroup> tracks) {
        this.currentTrack = currentTrack;
        this.trackQueue = tracks;
    }

    /**
     * @return track queue
     */
    public List<DeviceGroup> getTrackQueue() {
        return trackQueue;
    }

    /**
     * @return current track
     */
    public DeviceGroup getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Starts a load on a background thread if the playback loader has been opened.
     */
    public void startLoad(String actionName, int offset, String queryString) {
        // getInstance cannot return null because the holder assigns a new instance, so the real
        // gate is playbackLoader: no thread starts before getPlaybackLoader opens it or after
        // onDone closes it.
        if (RhapsodySingleton.getInstance() != null && playbackLoader != null) {
            // Each call starts its own thread, which hands this object and the arguments to
            // DeferredCallRunnable.
            new Thread(new DeferredCallRunnable(this, actionName, offset, queryString)).start();
        }
    }

    /**
     * @param context Context to use
     * @return SearchHistoryStore instance
     */
    public SearchHistoryStore getPlaybackLoader(Context context) {
        // Created with the application context and opened at once; after onDone has nulled it, the
        // next call opens a fresh store.
        if (playbackLoader == null) {
            playbackLoader = new SearchHistoryStore(context.getApplicationContext());
            playbackLoader.openDatabase();
        }
        return playbackLoader;
    }

    /**
     * @param context Context to use
     * @return DisplayHelper instance
     */
    public RhapsodyAlbumActions getDisplayHelper(Context context) {
        if (displayHelper == null) {
            // The application context keeps this process-wide object from holding on to an
            // Activity.
            displayHelper = new RhapsodyAlbumActions(context.getApplicationContext());
        }
        return displayHelper;
    }

    /**
     * @param context Context to use
     * @return ContextMenuHandler instance
     */
    public RhapsodyContextMenuHandler getStationCache(Context context) {
        if (stationCache == null) {
            stationCache = new RhapsodyContextMenuHandler(context.getApplicationContext());
        }
        return stationCache;
    }

    /**
     * @param context Context to use
     * @return LibraryContextMenuHandler instance
     */
    public RhapsodyLibraryMenuHandler getTrackCache(Context context) {
        if (trackCache == null) {
            trackCache = new RhapsodyLibraryMenuHandler(context.getApplicationContext());
        }
        return trackCache;
    }
    /**
     * @return Track Listener to be used
     */
    public LoadType getTrackListener() {
        return trackListener;
    }

    /**
     * @return ContentType to be used
     */
    public ContentType2 getLoadType() {
        return loadType;
    }


    /**
     * @return RhapsodyUpdateTracker instance
     */
    public RhapsodyUpdateTracker getListingManager() {
        if (listingManager == null) {
            listingManager = RhapsodyUpdateTracker.getInstance();
        }
        return listingManager;
    }

    /**
     * @return PlayFi Preferences instance
     */
    public PlaylistDialogHelper getPreferences() {
        if (preferences == null) {
            preferences = new PlaylistDialogHelper();
        }
        return preferences;
    }

    /**
     * Resets the offset and releases the cached helpers.
     */
    @Override
    public void onDone() {

        // The offset resets and the search-history store is closed first. Then each helper's
        // pending tasks are cancelled, tracker updates are cleared, and finally the service
        // binding is released.
        currentOffset = 0;

        if (playbackLoader != null) {
            playbackLoader.close();
            playbackLoader = null;
        }
        if (stationCache != null) {
            stationCache.cancelAllTasks();
        }
        if (trackCache != null) {
            trackCache.cancelAll();
        }
        if (displayHelper != null) {
            displayHelper.cancelAll();
        }
        if (listingManager != null) {
            listingManager.clearUpdates();
        }
        releaseLoader();
    }

    public Class<? extends SelectionListener> getLoaderTaskClass() {
        // Returns AsyncLoaderTask, the SelectionListener declared at the end of this class.
        return AsyncLoaderTask.class;
    }

    @Override
    public void onComplete() {
        // Cancels tasks of the class recorded by the last TRACK or MEDIA_TRACK load; does nothing
        // when no service is bound.
        if (playbackHelper != null) {
            playbackHelper.cancelTask(taskClass);
        }
    }

    /**
     * @param playbackListener ContentType to use
     */
    public void setPlaybackListener(ContentType2 playbackListener) {
        loadType = playbackListener;
    }

    /**
     * @param trackListener Track Loader type to set listener
     */
    public void setTrackListener(LoadType trackListener) {
        this.trackListener = trackListener;
    }

    public boolean playTracks(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, ArrayList<RhapsodyTrack> track, boolean skip, int offset, int startIndex, Class<? extends SelectionListener> taskClass, Parameter parameter, ContentType2 type, boolean isRetry, boolean skipUi) {
        // Track-list entry point: no station or container id, and the caller's paging values,
        // Parameter, retry and skipUi flags are passed through.
        return startPlayback(broadcaster, track, null, null, null, null, skip, offset, startIndex, taskClass, parameter, type, isRetry, skipUi);
    }

    public boolean playStation(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, RhapsodyStation container, Class<? extends SelectionListener> taskClass, ContentType2 type) {
        // Station entry point: it passes -1 for offset and start index and true for skipUi, and
        // the RADIO branch uses only the station, broadcaster and skipUi.
        return startPlayback(broadcaster, null, container, null, null, null, false, -1, -1, taskClass, null, type, false, true);
    }

    public boolean playContainer(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, String containerId, String containerName, LoadType type, Class<? extends SelectionListener> taskClass, ContentType2 playbackListener) {
        // The ContentType2 argument, not the LoadType, selects the branch in startPlayback;
        // MEDIA_TRACK starts an album playlist load for this id and name.
        return startPlayback(broadcaster, null, null, containerId, containerName, type, false, -1, -1, taskClass, null, playbackListener, false, true);
    }

    /**
     * Starts loading for the given content type. Returns false if a load is already running
     * or the type is not handled.
     */
    public boolean startPlayback(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, ArrayList<RhapsodyTrack> track, RhapsodyStation container, String containerId, String containerName, LoadType TrackType, boolean skip, int offset, int startIndex, Class<? extends SelectionListener> taskClass, Parameter parameter, ContentType2 type, boolean isReattempt, boolean skipUi) {
        // While a load is running this returns false and starts nothing. For example, a second tap
        // before the first task completes gets false until onPlaybackComplete frees the state.
        if (state.equals(LoadState.FREE)) {
            // type must be non-null; switching on a null enum throws.
            switch (type) {
                case TRACK:
                    // TRACK binds the service first so onPlaybackComplete can enqueue the next
                    // page, and it records everything that step reads.
                    initLoader();
                    setPlaybackListener(type);
                    setTrackListener((LoadType) null);
                    this.startIndex = startIndex;
                    this.isRetry = isReattempt;
                    this.taskClass = taskClass;
                    this.containerInfo = parameter;
                    this.skipUi = skipUi;
                    // BUSY is set before execute so a second call cannot start an overlapping
                    // load.
                    setState(LoadState.BUSY);
                    new TrackListLoadTask(track, broadcaster, this, false, skip).execute(offset);
                    return true;
                case MEDIA_TRACK:
                    // MEDIA_TRACK clears the content type and keeps the LoadType instead, and it
                    // does not bind the service.
                    setPlaybackListener(null);
                    setTrackListener(TrackType);
                    this.startIndex = startIndex;
                    this.skipUi = skipUi;
                    this.taskClass = taskClass;
                    setState(LoadState.BUSY);
                    new AlbumPlaylistLoadTask(containerId, containerName, broadcaster, this, TrackType).execute();
                    return true;
                case RADIO:
                    // RADIO records only the content type and skipUi, leaving taskClass as the
                    // previous load set it.
                    setPlaybackListener(type);
                    setTrackListener(null);
                    this.skipUi = skipUi;
                    setState(LoadState.BUSY);
                    new RadioStationLoadTask(container, broadcaster, this).execute();
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Serializes a station, or the sort state of a track, to JSON.
     */
    public String toJson(Object object) {
        // A station is serialized whole. Any other object is cast to RhapsodyTrack, which throws
        // on other types, and only a sort state is serialized, built from the current load
        // settings and the track's provider value and library flag.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        if (object instanceof RhapsodyStation) {
            return gson.toJson(object);
        } else {
            RhapsodyTrack item = ((RhapsodyTrack)object);
            RhapsodySortState state = new RhapsodySortState();
            state.setSortOrder(getTrackListener());
            state.setSortKey(getLoadType());
            state.setProviderId(item.getTracksProviderEnum());
            state.setAscending(item.getUserLibALbum());
            return gson.toJson(state);
        }
    }

    /**
     * Called to retrieve from JSON to Object.
     *
     * @param string the JSON string to convert
     * @param context the current MediaSourceType
     * @return the converted object
     */
    public Object fromJson(String string, MediaSourceType context) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Reverses toJson: a track source yields a RhapsodySortState rather than a RhapsodyTrack,
        // and any other source type gives null.
        if (context == MediaSourceType.RHAPSODY_TRACK) {
            return gson.fromJson(string, RhapsodySortState.class);
        }
        if (context == MediaSourceType.RHAPSODY_RADIO) {
            return gson.fromJson(string, RhapsodyStation.class);
        }
        return null;
    }

    /**
     * @return Create a String indicating Action Failure
     */
    private String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.extra.incremental_failure";
    }

    /**
     * @return Create a String indicating Action Success
     */
    private String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.extra.incremental_success";
    }

    @Override
    public int onResultSet(String actionName, Object result, Intent intent, boolean showProgressDialog) {
        Logger.debug("RhapsodySingleton", "onResultSet");
        // With a progress dialog, this removes the callback that onPlaybackComplete installed
        // before enqueuing.
        if (showProgressDialog) {
            rhapsodyApi.setCallback(null);
        }
        if (result instanceof RhapsodyTrackResultSet) {
            RhapsodyTrackResultSet resultSet = (RhapsodyTrackResultSet) result;
            if (resultSet.getTracks() != null) {
                RhapsodyTrack[] tracks = resultSet.getTracks();
                if (tracks != null && tracks.length > 0) {
                    for (RhapsodyTrack track : tracks) {
                        if (track != null) {
                            // containerInfo comes from the last TRACK load and must be non-null
                            // whenever a page has tracks. Unlike fetchTrackResults, this does not
                            // set the provider value or library flag.
                            track.setContainerId(containerInfo.getContainerId());
                            track.setContainerName(containerInfo.getContainerName());
                            track.setContainerImageUrl(containerInfo.getContainerImageUrl());
                            track.setContentTypeString(RhapsodyContentType.toPlayerContentType(containerInfo.getTracksProvider()));
                        }
                    }
                    // Tracks go to AddTracksRunnable on a new thread, so this callback returns
                    // without waiting for them to be added.
                    new Thread(new AddTracksRunnable(this, tracks)).start();
                }
                // Returns the page length; it is 0 for an empty page, a non-track result or a
                // missing track array.
                return resultSet.getTracks().length;
            }
        }
        return 0;
    }

    @Override
    public void onTaskCanceled(String actionName) {
        Logger.error("RhapsodySingleton", "onTaskCanceled");
    }

    @Override
    public boolean onResult(String actionName, Intent intent) {
        return false;
    }

    @Override
    public void onPlaybackComplete(ContentType2 type, FileCheckError fileCheckError) {
        // The state is freed first, so a new startPlayback is accepted even when no follow-up
        // runs.
        setState(LoadState.FREE);
        switch (type) {
            case TRACK:
                // The next page is fetched only after a clean track load that has a task class and
                // is neither UI-less nor a retry. It starts at startIndex, fetches 20 tracks and
                // reports through the incremental success and failure actions.
                if (fileCheckError == FileCheckError.NO_ERROR && taskClass != null && !skipUi && !isRetry) {
                    rhapsodyApi.setCallback(this);
                    if (playbackHelper != null) {
                        playbackHelper.enqueueTask(startIndex, 20, taskClass, getSuccessAction(), getFailureAction(), rhapsodyApi, getTrackContext(), getCompletionHandler(), containerInfo, true, true);
                    }
                }
                break;
            case RADIO:
            case MEDIA_TRACK:
                // Radio and album loads end by cancelling their task class and dropping the
                // service binding.
                if (playbackHelper != null && taskClass != null) {
                    playbackHelper.cancelTask(taskClass);
                }
                releaseLoader();
                break;
        }
    }

    /**
     * Background page fetch whose inputs come through the SelectionListener callbacks: Parameter,
     * service, offset, page size, broadcaster, and the success and error actions. doInBackground
     * and onPostExecute read the Parameter and broadcaster without checks, so these must be
     * delivered before execution.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, RhapsodyErrorCode> implements SelectionListener {

        private RhapsodyTrackResultSet resultSet;
        private RhapsodyService rhapsodyService;
        private Parameter parameter;
        private int pageSize;
        private int offset;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
        private String successAction;
        private String errorAction;

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            if (result == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);
                int length = resultSet != null && resultSet.getTracks() != null ? resultSet.getTracks().length : 0;
                // NoMoreData is false only for a full, non-queue page. With pageSize 20, an album
                // page of 20 tracks gives false; 13 tracks, 0 tracks or a queue page gives true.
                intent.putExtra("NoMoreData", !(length != 0 && pageSize == length && parameter.getTracksProvider() != RhapsodyContentType.QUEUE));
                broadcaster.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(errorAction);
                // The error code enum travels as a Serializable extra.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                broadcaster.sendBroadcast(intent);
            }
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // Only a RhapsodyException becomes an error code. A null page from an unhandled
            // provider still reports SUCCESS, with length 0 and NoMoreData true.
            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = fetchTrackResults(rhapsodyService, offset, pageSize, parameter);
            } catch (RhapsodyException e) {
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        public void onValueChanged(Object item) {
            this.parameter = (Parameter) item;
        }

        @Override
        public void onItemChanged(Object item) {
            this.rhapsodyService = (RhapsodyService) item;
        }

        @Override
        public void onCountChanged(int value) {
            this.offset = value;
        }

        @Override
        public void onIndexChanged(int value) {
            this.pageSize = value;
        }

        @Override
        public void onManagerChanged(androidx.localbroadcastmanager.content.LocalBroadcastManager value) {
            // A null manager is ignored, keeping any broadcaster set earlier.
            if (value != null) {
                this.broadcaster = value;
            }
        }

        @Override
        public void onLabelChanged(String item) {
            this.successAction = item;
        }

        @Override
        public void onTextChanged(String text) {
            this.errorAction = text;
        }
    }
}
