/*
 * Starts KKBox track or station playback, pages further tracks into the play queue in the
 * background, and holds the search history store and the zone selection. startPlayback accepts a
 * request only while the load state is FREE. It marks the state BUSY and runs a TrackPlaybackTask
 * or StationPlaybackTask, each given this singleton as its callback. onResult(PlaybackType,
 * FileCheckError) resets the state and, for a successful track start without autoLoad, enqueues
 * the saved loader class with the saved index and TrackListParameter. AsyncLoaderTask calls
 * fetchTracks and broadcasts the page; onResultSet hands a received TrackDataSet to a
 * TrackListAdder thread. initCache must run before any search history method, because those use
 * the cache field without a null check.
 */
package com.solrovia.playfi.kkbox;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.playback.StationPlaybackTask;
import com.solrovia.playfi.kkbox.playback.TrackPlaybackTask;
import com.solrovia.playfi.kkbox.searchhistory.SearchHistoryStore;
import com.solrovia.playfi.kkbox.searchhistory.SearchTerm;
import com.solrovia.playfi.kkbox.ui.ConsumableStringRegistry;
import com.solrovia.playfi.kkbox.ui.KKBoxItemInfo;
import com.solrovia.playfi.kkbox.ui.callbacks.ResultCallback;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListParameter;
import com.solrovia.playfi.kkbox.ui.widgets.TracksProviderType;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.kkbox.ErrorListener;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.SessionListener;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AsyncServiceHelper;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton for KKBox playback, incremental track loading and search history.
 */

public class KKBoxSingleton implements SessionListener, ResultCallback, ErrorListener, AsyncTaskExecutorService.TaskCallback {
    /**
     * Guards startPlayback: it is BUSY from an accepted start until onResult(PlaybackType,
     * FileCheckError) sets FREE, so a second start in between returns false; onError does not
     * reset it.
     */
    private LoadState state = LoadState.FREE;
    /**
     * Bound lazily by ensureLoader on a track start, and unbound and nulled by releaseLoader on a
     * radio start or onError; while null, no incremental load is enqueued or cancelled.
     */
    private AsyncServiceHelper helper;
    /**
     * Loader class from the last track start, used both to enqueue incremental loads in onResult
     * and to cancel them; a radio start leaves the previous value in place.
     */
    private Class<? extends SelectionListener> loaderClass;
    private TrackListParameter loadParams;
    /**
     * lastPosition of the last track start, passed as the first argument to enqueueTask.
     */
    private int trackIndex;
    /**
     * Null until initCache; package-visible so CacheEntryRemover can call saveSearchTerm on it.
     */
    SearchHistoryStore cache;
    private ConsumableStringRegistry registry;
    /**
     * When true, onResult does not enqueue the incremental loader after a track start.
     */
    private boolean autoLoad;
    private DeviceGroup currentZone;
    private List<DeviceGroup> zoneList;
    /**
     * Initialized with the field, before the constructor body runs, so the constructor can
     * register this singleton as the session listener; package-visible for TrackListAdder.
     */
    KkboxManager session = KkboxManager.getInstance();

    /**
     * Initialize the AsyncTask connection procedures if they are not already started.
     */
    private void ensureLoader() {
        // Binds only once; later track starts reuse the same helper until releaseLoader clears it.
        if (helper == null) {
            helper = new AsyncServiceHelper();
            helper.bindService();
        }
    }

    /**
     * Returns null here; the value is handed to enqueueTask as the default art URL and can be
     * supplied by a subclass.
     */
    protected String getDefaultArtUrl() {
        return null;
    }

    /**
     * Terminate the AsyncTask connection procedure if connected.
     */
    private void releaseLoader() {
        if (this.helper != null) {
            // Nulling after the unbind lets the next ensureLoader bind a new helper.
            this.helper.unbindService();
            this.helper = null;
        }
    }

    public Class<? extends SelectionListener> getLoaderClass() {
        // Always returns the nested AsyncLoaderTask class, independent of the loaderClass field
        // that startPlayback sets.
        return com.solrovia.playfi.kkbox.KKBoxSingleton.AsyncLoaderTask.class;
    }

    public ConsumableStringRegistry getRegistry() {
        // Fetched from ConsumableStringRegistry on first use and kept afterwards.
        if (registry == null) {
            registry = ConsumableStringRegistry.getInstance();
        }
        return registry;
    }

    public void clearCache() {
        // Requires initCache to have run; otherwise cache is null.
        cache.clearHistory();
    }

    public void deleteCacheEntry(String string) {
        // The store call runs on a new thread, so this method returns before the store is updated.
        Runnable runnable = new CacheEntryRemover(this, string);
        new Thread(runnable).start();
    }

    public void initCache(Context ctx) {
        // Creates and opens the store only once; later calls keep the first store, even when given
        // a different Context.
        if (cache == null) {
            cache = new SearchHistoryStore(ctx);
            cache.open();
        }
    }

    public List<SearchTerm> getCachedList() {
        return cache.getSearchTerms();
    }

    @Override
    public void onTaskCanceled(String s) {
        Logger.error("KKBox", "onIncrementalLoadCanceled");
    }

    @Override
    public int onResultSet(String s, Object o, Intent i, boolean b) {
        Logger.debug("KKBox", "onIncrementalLoadSuccess() called...");
        // Only a TrackDataSet with a non-null track array is handled; the tracks go to the play
        // queue on a new thread, and the page size is returned at once, e.g. 20 for a 20-track
        // page, otherwise 0.
        if (o != null) {
            if ((o instanceof TrackDataSet) && ((TrackDataSet) o).getTracks() != null) {
                Track[] list = ((TrackDataSet) o).getTracks();
                List<Track> playQueue = Arrays.asList(list);
                Runnable runnable = new TrackListAdder(this, playQueue);
                new Thread(runnable).start();
                return list.length;
            }
        }
        return 0;
    }

    public static TrackDataSet fetchTracks(KkboxManager session, int offset, int limit, Object params) throws KKBoxException {
        TrackDataSet tracks = null;
        // The cast expects a TrackListParameter; a null params skips every branch and returns
        // null.
        TrackListParameter requestParams = (TrackListParameter)params;
        if (requestParams != null) {
            switch (requestParams.getTracksProviderType()) {
                case SONG:
                    tracks = session.getTracks(limit, offset);
                    break;
                case ALBUM:
                    tracks = session.getTracksByTag(String.valueOf(requestParams.getParameter()), limit, offset);
                    break;
                case PLAYLIST:
                    tracks = fetchPlaylistTracks(session, requestParams, limit, offset);
                    break;
                case SEARCH:
                    // Offset 0 reuses the data set already stored in the parameter by the initial
                    // search, so only later pages, e.g. offset 20, call session.search with the
                    // TRACK type ordinal.
                    if (offset == 0) {
                        // get the results from the cache
                        tracks = requestParams.getTrackDataSet();
                    } else {
                        int[] searchType = {PlayfiAppCredentials.SearchType.TRACK.ordinal()};
                        SearchDataSet dataSet = session.search(String.valueOf(requestParams.getParameter()),
                                searchType, limit, offset);
                        if (dataSet != null) {
                            tracks = dataSet.getTrackDataSet();
                        }
                    }
                    break;
            }
            // Search pages are returned as they arrive, while other provider types get provider,
            // playlist type, container id, name and art set on every track.
            if (requestParams.getTracksProviderType() != TracksProviderType.SEARCH) {
                if (tracks != null && tracks.getTracks() != null) {
                    // setContainerId below casts getParameter to String, whereas the requests
                    // above use String.valueOf.
                    String art = requestParams.getSubtitle();
                    // When StringUtils.isBlank(art) holds, the medium-size album art of the data set replaces
                    // the subtitle as the art URL for every track.
                    if (StringUtils.isBlank(art)) {
                        art = ImageUtility.getImageUrl(tracks.getAlbumArtImages(), ImageSize.MEDIUM);
                    }
                    for (Track track : tracks.getTracks()) {
                        track.setTracksProvider(requestParams.getTracksProviderType() != null ?
                                requestParams.getTracksProviderType().getValue(): "");
                        track.setPlaylistTrackType(requestParams.getPlaylistTracksType() != null ?
                                requestParams.getPlaylistTracksType().getLabel(): "");
                        track.setContainerId((String) requestParams.getParameter());
                        track.setContainerName(requestParams.getTitle());
                        track.setContainerArtUrl(art);
                    }
                }
            }
        }
        return tracks;
    }

    /**
     * MY_PLAYLIST pages through getTracksBySearch, SEARCHED_PLAYLISTS, COLLECTED_PLAYLISTS and
     * DEFAULT through getTracksByPlaylist, and NEW_HITS_PLAYLIST fetches the whole playlist; any
     * other type yields null.
     */
    private static TrackDataSet fetchPlaylistTracks(KkboxManager session, TrackListParameter requestParams, int limit, int offset) throws KKBoxException {
        TrackDataSet tracks;
        TrackPlaylistDataSet searchResult;
        switch (requestParams.getPlaylistTracksType()) {
            case MY_PLAYLIST:
                tracks = session.getTracksBySearch(String.valueOf(requestParams.getParameter()),limit, offset);
                break;
            case NEW_HITS_PLAYLIST:
                tracks = null;
                // limit and offset are not passed here, so every page request returns the same
                // playlist data set.
                searchResult = session.getTrackPlaylist(String.valueOf(requestParams.getParameter()));
                if (searchResult != null) {
                    tracks = searchResult.getTrackDataSet();
                }
                break;
            default:
                tracks = null;
                break;
            case SEARCHED_PLAYLISTS:
            case COLLECTED_PLAYLISTS:
            case DEFAULT:
                tracks = session.getTracksByPlaylist(String.valueOf(requestParams.getParameter()),limit, offset);
                break;
        }
        return tracks;
    }

    @Override
    public void onResult(PlayfiAppCredentials.PlaybackType playbackType, FileCheckError error) {
        // Frees the start guard before anything else, whatever the outcome, so a failed start
        // still allows another start.
        setState(LoadState.FREE);
        // Only a successful track start with a loader class and autoLoad off enqueues the
        // incremental loader, and the session listener is registered again first.
        if (playbackType == PlayfiAppCredentials.PlaybackType.TRACK && error == FileCheckError.NO_ERROR && loaderClass != null && !autoLoad) {
            session.setListener(this);
            if (helper != null) {
                // Passes the last position, 20, the success and failure action strings, the
                // session, the default art URL, this callback and the saved parameters, followed
                // by two flags set to true.
                helper.enqueueTask(
                        trackIndex, 20, loaderClass,
                        getIncrementalSuccessAction(),
                        getIncrementalFailureAction(),
                        this.session,
                        getDefaultArtUrl(),
                        getCallback(),
                        loadParams,
                        true,
                        true);
            }
        } else if (playbackType == PlayfiAppCredentials.PlaybackType.RADIO) {
            // A radio result cancels any incremental load still queued for the loader class,
            // provided a helper is still bound.
            if (helper != null && loaderClass != null) {
                helper.cancelTask(loaderClass);
            }
        }
    }

    protected AsyncTaskExecutorService.TaskCallback getCallback() {
        // Protected so a subclass can route task results elsewhere; here results come back to
        // onResultSet and onTaskCanceled.
        return this;
    }

    private String getIncrementalFailureAction() {
        return "com.solrovia.playfi.kkbox.extra.incremental_failure";
    }

    private String getIncrementalSuccessAction() {
        return "com.solrovia.playfi.kkbox.extra.incremental_success";
    }

    @Override
    public boolean onResult(String action, Intent intent) {
        // Always returns false, so no action is reported as handled here.
        return false;
    }

    // helper enum
    private enum LoadState {
        FREE,
        BUSY
    }

    @Override
    public void onError() {
        // Only drops the loader connection; the load state stays as it was.
        releaseLoader();
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * does so only once.
     */
    private static class InstanceHolder {
        private static final KKBoxSingleton instance = new KKBoxSingleton();
    }

    public static synchronized KKBoxSingleton getInstance() {
        return  KKBoxSingleton.InstanceHolder.instance;
    }

    @Override
    public void onSessionChanged() {
        if (helper != null) {
            helper.cancelTask(loaderClass);
        }
    }

    public List<DeviceGroup> getZones() {
        return zoneList;
    }

    public DeviceGroup getCurrentZone() {
        return currentZone;
    }

    public void setZones(DeviceGroup current, List<DeviceGroup> zones) {
        // Stores both references as given; PlayTrackTask-style callers clear them with
        // setZones(null, null).
        currentZone = current;
        zoneList = zones;
    }

    public String serialize(Object object) {
        Gson serializer = new Gson();
        String serAdd = null;
        // A Station is serialized whole; anything else is cast to Track and only its provider and
        // playlist track type go into a KKBoxItemInfo, so another type throws ClassCastException
        // and null throws NullPointerException.
        if (object instanceof Station) {
            serAdd = serializer.toJson(object);
        } else {
            Track track = (Track) object;
            KKBoxItemInfo info = new KKBoxItemInfo();
            info.setViewType(track.getTracksProvider());
            info.setContentType(track.getPlaylistTrackType());
            serAdd = serializer.toJson(info);
        }
        return serAdd;
    }

    public Object deserialize(String json, MediaSourceType type) {
        Gson serializer = new Gson();
        Object obj = null;
        // Mirrors serialize: track JSON gives a KKBoxItemInfo, not a Track, and other source types
        // return null.
        if (type == MediaSourceType.KKBOX_TRACK) {
            obj = serializer.fromJson(json, KKBoxItemInfo.class);
        } else if (type == MediaSourceType.KKBOX_RADIO) {
            obj = serializer.fromJson(json, Station.class);
        }
        return obj;
    }

    public boolean startPlayback(LocalBroadcastManager broadcaster, ArrayList<Track> tracks, Station station,
                                 int position, int lastPosition, Class<? extends SelectionListener> taskClass,
                                 TrackListParameter data, PlayfiAppCredentials.PlaybackType playbackType, boolean isShuffle) {
        // Defaults autoLoad to true, so a track start made here never enqueues the incremental
        // loader in onResult.
        return startPlayback(broadcaster, tracks, station, position, lastPosition, taskClass, data, playbackType, isShuffle, true);
    }
    
    public boolean startPlayback(LocalBroadcastManager broadcaster, ArrayList<Track> tracks, Station station,
                                 int position, int lastPosition, Class<? extends SelectionListener> taskClass,
                                 TrackListParameter data, PlayfiAppCredentials.PlaybackType playbackType, boolean isShuffle, boolean autoLoad) {
        boolean result = true;
        // Returns false without side effects while a previous start is BUSY, or for playback types
        // other than TRACK and RADIO.
        if (state.equals(LoadState.FREE)) {
            switch (playbackType) {
                case TRACK:
                    // Binds the loader and records index, autoLoad, class and parameters before
                    // the task runs, because onResult reads them when the task reports back.
                    ensureLoader();
                    trackIndex = lastPosition;
                    this.autoLoad = autoLoad;
                    loaderClass = taskClass;
                    loadParams = data;
                    setState(LoadState.BUSY);
                    // The start position is passed as the only task parameter.
                    new TrackPlaybackTask(tracks, broadcaster, this, isShuffle).execute(new Integer[]{position});
                    break;
                case RADIO:
                    // Stations get no incremental paging, so the loader connection is dropped.
                    releaseLoader();
                    this.autoLoad = autoLoad;
                    setState(LoadState.BUSY);
                    new StationPlaybackTask(station, broadcaster, this).execute(new Integer[0]);
                    break;
                default:
                    result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Used to change the state of the KKBox playback start. While busy, no further playback can be started.
     *
     * @param state A {@link LoadState} instance which will represent the newly set state.
     */
    private void setState(LoadState state) {
        this.state = state;
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private KKBoxSingleton() {
        // Registers as the session listener once, when the holder creates the single instance.
        session.setListener(this);
    }


    /**
     * Loads a further page of tracks in the background and broadcasts the result.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, KkboxErrorCode> implements SelectionListener {
        /**
         * Page fetched in doInBackground and read in onPostExecute.
         */
        private TrackDataSet trackData;
        private int offset;
        private int limit;
        private KkboxManager session;
        private LocalBroadcastManager resultReceiver;
        private String successAction;
        private String errorAction;
        private TrackListParameter loadParams;
        /**
         * Set only when fetchTracks throws, and sent with the failure broadcast.
         */
        private com.solrovia.playfi.sdk.kkbox.models.Error error;

        @Override
        public void onItemChanged(Object item) {
            session = (KkboxManager) item;
        }

        /**
         * Fetches the tracks in the background.
         */
        @Override
        protected KkboxErrorCode doInBackground(Void... nothing) {
            // Stays success unless fetchTracks throws; the exception's enum replaces it and its
            // error object is kept.
            KkboxErrorCode erroCode = KkboxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                trackData = KKBoxSingleton.fetchTracks(session, offset, limit, loadParams);
            } catch (KKBoxException e) {
                erroCode = e.getErrorEnum();
                error = e.getError();
            }
            return erroCode;
        }

        @Override
        public void onCountChanged(int count) {
            offset = count;
        }

        @Override
        public void onLabelChanged(String string) {
            successAction = string;
        }

        /**
         * Broadcasts the loaded tracks on success, or the error otherwise.
         *
         * @param kkboxErrorCode The result of the background operation.
         */
        @Override
        protected void onPostExecute(KkboxErrorCode kkboxErrorCode) {
            Intent updateIntent = new Intent();
            // The success branch reads loadParams, so the parameters must be set whenever the
            // fetch succeeds.
            if (kkboxErrorCode == KkboxErrorCode.PLAYFI_KKBOX_SUCCESS) //Successful execution of the AsyncTask
            {
                updateIntent.setAction(successAction);
                updateIntent.putExtra("ResultSet", trackData);
                updateIntent.putExtra("com.solrovia.playfi.kkbox.extra.track_position", loadParams.getPosition());
                updateIntent.putExtra("com.solrovia.playfi.kkbox.extra.is_shuffled", loadParams.isShuffle());
                int trackSize = 0;
                if (trackData != null && trackData.getTracks() != null) {
                    trackSize = trackData.getTracks().length;
                }
                // NoMoreData is true for an empty page, when offset plus page size reaches the
                // summary total, or when paging has no next link; e.g. offset 40 with 20 tracks of
                // 60 gives true. The empty check comes first, so a null trackData never reaches
                // the later getters.
                updateIntent.putExtra("NoMoreData", trackSize == 0 ||
                        (trackData.getSummary() != null && trackData.getPaging() != null && (trackSize + trackData.getPaging().getOffset()) >= trackData.getSummary().getTotal()) ||
                        (trackData.getPaging() != null && trackData.getPaging().getNext() == null));
            } else                                                                   //Error executing the AsyncTask
            {
                // The failure branch carries the error code and the error object from the caught
                // exception.
                updateIntent.setAction(errorAction);
                updateIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", kkboxErrorCode);
                updateIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
            }
            // Needs the broadcaster set through onManagerChanged before the task runs.
            resultReceiver.sendBroadcast(updateIntent);
        }

        @Override
        public void onIndexChanged(int index) {
            limit = index;
        }

        @Override
        public void onManagerChanged(LocalBroadcastManager broadcaster) {
            resultReceiver = broadcaster;
        }

        @Override
        public void onTextChanged(String string) {
            errorAction = string;
        }

        @Override
        public void onValueChanged(Object value) {
            loadParams = (TrackListParameter) value;
        }
    }
}
