/*
 * Coordinates loading tracks or a radio into the player and then paging more tracks in the
 * background. startLoad moves a FREE/BUSY gate to BUSY and starts PlayTracksTask or PlayRadioTask.
 * The player's onPlayerChanged callback moves the gate back to FREE, and for tracks it may enqueue
 * an AsyncLoaderTask on the bound async service. That task pages data through fetchPage and
 * broadcasts each page with a "NoMoreData" flag. Queue results come back through onResultSet,
 * which replaces the player queue. One shared instance also caches lazily built helpers, the
 * device sources and paging counters until reset clears them.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.deezer.tasks.PlayRadioTask;
import com.solrovia.playfi.deezer.tasks.PlayTracksTask;
import com.solrovia.playfi.deezer.ui.artist.ArtistDataBundle;
import com.solrovia.playfi.deezer.ui.callbacks.PlayerListener;
import com.solrovia.playfi.deezer.ui.content.RequestParameter;
import com.solrovia.playfi.deezer.ui.favorites.DeezerActions;
import com.solrovia.playfi.deezer.ui.favorites.DeezerFavoriteMenuHelper;
import com.solrovia.playfi.deezer.ui.favorites.FavoriteAlbumHelper;
import com.solrovia.playfi.deezer.ui.favorites.FavoriteArtistRadioHelper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.DeezerQueueType;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.DeezerRefreshable;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AsyncServiceHelper;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.List;

public class DeezerSingleton implements PlayerListener, AsyncTaskExecutorService.TaskCallback,
        DeezerRefreshable {

    // Indicates the current source.
    private DeviceGroup currentSource;

    // Currently active sources.
    private List<DeviceGroup> sources;

    /**
     * Gate for startLoad: only FREE lets a new load start, and only onPlayerChanged sets it back
     * to FREE, so a second load is refused until the player reports back on the first.
     */
    private LoadState state = LoadState.FREE;
    private DeezerQueueType contentType;
    private AsyncServiceHelper asyncService;
    private FavoriteAlbumHelper albumLoader;
    private SelectedKeys session;
    private DeezerActions playlistLoader;
    private DeezerFavoriteMenuHelper artistLoader;
    private FavoriteArtistRadioHelper searchLoader;
    private boolean loading;
    private int pageSize;
    private int currentIndex;
    /**
     * Task class and request from the last track load; onPlayerChanged reuses both to enqueue the
     * follow-up page load, and refresh uses the class to cancel it.
     */
    private Class<? extends SelectionListener> taskClass;
    private RequestParameter request;

    private enum LoadState {
        FREE, BUSY
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when getInstance first touches
     * this class, and class initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final DeezerSingleton INSTANCE = new DeezerSingleton();
    }

    public static DeezerSingleton getInstance() {
        return DeezerSingleton.SingletonHolder.INSTANCE;
    }

    /**
     * Creates and binds the helper only when none exists, so repeated track loads share one
     * binding until stopAsyncService clears the field.
     */
    private void startAsyncService() {
        if (this.asyncService == null) {
            Logger.debug("DeezerSingleton",
                    "startAsyncService called..");
            this.asyncService = new AsyncServiceHelper();
            this.asyncService.bindService();
        }
    }

    private void stopAsyncService() {
        if (this.asyncService != null) {
            Logger.debug("DeezerSingleton",
                    "stopAsyncService called..");
            this.asyncService.unbindService();
            this.asyncService = null;
        }
    }

    public void setSources(DeviceGroup currentSource, List<DeviceGroup> sources) {
        this.currentSource = currentSource;
        this.sources = sources;
    }

    /**
     * Lazy getters like this one build the helper from the application context on first use. Later
     * calls ignore their context argument until reset sets the field back to null.
     */
    public FavoriteAlbumHelper getAlbumLoader(Context context) {
        if (this.albumLoader == null) {
            this.albumLoader = new FavoriteAlbumHelper(context.getApplicationContext());
        }
        return this.albumLoader;
    }

    public FavoriteArtistRadioHelper getSearchLoader(Context context) {
        if (this.searchLoader == null) {
            this.searchLoader = new FavoriteArtistRadioHelper(context.getApplicationContext());
        }
        return this.searchLoader;
    }

    public SelectedKeys getSession() {
        if (this.session == null) {
            this.session = SelectedKeys.getInstance();
        }
        return this.session;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Cancels the last track load's follow-up task; it does nothing before any track load has
     * started the service.
     */
    @Override
    public void refresh() {
        if (this.asyncService != null) {
            this.asyncService.cancelTask(this.taskClass);
        }
    }

    public List<DeviceGroup> getSources() {
        return sources;
    }

    public DeviceGroup getCurrentSource() {
        return currentSource;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Drops only the cached helpers and paging counters; the load gate, sources, async service,
     * task class and request keep their values.
     */
    public void reset() {
        albumLoader = null;
        session = null;
        playlistLoader = null;
        artistLoader = null;
        searchLoader = null;
        pageSize = 0;
        currentIndex = 0;
    }

    public void setCurrentIndex(int offset) {
        currentIndex = offset;
    }

    /**
     * @param context Context used for DeezerActions initialization
     */
    public DeezerActions getPlaylistLoader(Context context) {
        if (this.playlistLoader == null) {
            this.playlistLoader = new DeezerActions(context.getApplicationContext());
        }
        return this.playlistLoader;
    }

    /**
     * Static and independent of the instance taskClass field; it names the paging task defined
     * below.
     */
    public static Class<? extends SelectionListener> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    /**
     * @param context Context used for DeezerFavoriteMenuHelper initialization
     */
    public DeezerFavoriteMenuHelper getArtistLoader(Context context) {
        if (this.artistLoader == null) {
            this.artistLoader = new DeezerFavoriteMenuHelper(context.getApplicationContext());
        }
        return this.artistLoader;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String toJson(Object object) {
        com.google.gson.Gson converter = new com.google.gson.Gson();
        return converter.toJson(object);
    }

    /**
     * Returns a Radio for DEFAULT_RADIO or an Artist for ARTIST_RADIO, and only when type is
     * DEEZER_RADIO; every other combination returns null.
     */
    public Object parseResponse(String input, DeezerRadioMode radioMode, MediaSourceType type) {
        com.google.gson.Gson converter = new com.google.gson.Gson();

        Object data = null;

        if (type == MediaSourceType.DEEZER_RADIO) {
            switch (radioMode) {
                case DEFAULT_RADIO:
                    data = converter.fromJson(input, Radio.class);
                    break;
                case ARTIST_RADIO:
                    data = converter.fromJson(input, Artist.class);
                    break;
                default:
                    break;
            }
        }

        return data;
    }

    /**
     * Player callback for the load that startLoad began; it reopens the gate before acting on
     * contentType, so a new load may start even while the follow-up page is still queued.
     */
    @Override
    public void onPlayerChanged(FileCheckError error) {
        setState(LoadState.FREE);
        switch (contentType) {
            case TRACK:
                // A follow-up page is queued only after a clean start with a task class and a
                // running service, and only for requests that neither allow duplicates nor replace
                // the queue.
                if (error == FileCheckError.NO_ERROR
                        && this.taskClass != null
                        && !request.isAllowDuplicates()
                        && !request.isReplaceQueue() && asyncService != null) {
                    // Pages continue from the request's offset in fixed blocks of 50, with this
                    // instance as the task callback and the two incremental action strings as
                    // broadcast actions.
                    this.asyncService.enqueueTask(
                            request.getOffset(),
                            50,
                            taskClass,
                            getIncrementalSuccessAction(),
                            getIncrementalFailureAction(),
                            DeezerFacade.getInstance(),
                            getLoaderTag(), getTaskListener(), request, true,
                            true);
                }
                break;
            // A radio needs no paging, so any remaining task is cancelled and the service is
            // unbound.
            case RADIO:
                if (asyncService != null && taskClass != null) {
                    asyncService.cancelTask(taskClass);
                }
                stopAsyncService();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onResult(String action, Intent response) {
        Logger.error("DeezerSingleton", "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onResultSet(String action, Object result, Intent response, boolean refresh) {
        Logger.error("DeezerSingleton", "onIncrementalLoadSuccess");
        if (result instanceof TrackDataSet) {
            TrackDataSet data = (TrackDataSet) result;
            if (data.getTracks() != null) {
                DeezerFacade.getInstance().setQueue(data.getTracks(), AppSession.getInstance().getCurrentZone());
                return data.getTracks().size();
            }
        }

        return 0;
    }

    @Override
    public void onTaskCanceled(String action) {
        Logger.error("DeezerSingleton", "onIncrementalLoadCanceled");
    }

    /**
     * Returns null, so enqueued tasks get no loader tag unless a subclass overrides this.
     */
    protected String getLoaderTag() {
        return null;
    }

    protected AsyncTaskExecutorService.TaskCallback getTaskListener() {
        return this;
    }

    public void setContentType(DeezerQueueType type) {
        this.contentType = type;
    }

    public void setState(LoadState state) {
        this.state = state;
    }

    public boolean loadTracks(List<Track> items, ContainerInfo info,
                              androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager,
                              Class<? extends SelectionListener> taskClass,
                              RequestParameter request) {
        return startLoad(broadcastManager, items,
                taskClass, info, DeezerQueueType.TRACK, null, request);
    }

    /**
     * A radio load has no request, task class or track list; startLoad only uses item and the
     * broadcast manager for it.
     */
    public boolean loadRadio(Object item, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager) {
        return startLoad(broadcastManager, null, null, null,
                DeezerQueueType.RADIO, item, null);
    }

    public boolean startLoad(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager,
                             List<Track> items,
                             Class<? extends SelectionListener> taskClass,
                             ContainerInfo info, DeezerQueueType type,
                             Object item, RequestParameter request) {
        // Returns false without side effects while BUSY, so callers can tell that their load was
        // not started.
        if (!this.state.equals(LoadState.FREE)) { // Prevent incremental loading if one is in progress
            return false;
        } else {
            setContentType(type);
            setState(LoadState.BUSY);

            switch (type) {
                case TRACK:
                    startAsyncService();
                    // Both are stored before the task starts because onPlayerChanged reads them
                    // later; the request must not be null here, since its flags and position are
                    // read at once.
                    this.taskClass = taskClass;
                    this.request = request;
                    new PlayTracksTask(items,
                            info,
                            this.request.isLoadAll(),
                            this.request.isAllowDuplicates(),
                            this.request.isAutoPlay(),
                            broadcastManager,
                            this).execute(this.request.getPosition());
                    break;
                case RADIO:
                    new PlayRadioTask(item,
                            broadcastManager,
                            this).execute();
                    break;
            }

            return true;
        }
    }

    /**
     * Pages one block of data in the background and reports it by local broadcast. Every input
     * (request, offset, limit, api, both actions and the broadcast manager) comes in through the
     * SelectionListener callbacks below and must be set before the task runs.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, DeezerError> implements SelectionListener {
        private String action, errorAction;
        private RequestParameter request;
        private int offset, limit;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager listener;
        private Object result;
        private DeezerFacade api;

        /**
         * The callbacks map to fields by position rather than by name: value to request, index to
         * limit, text to the error action, item to the facade, count to offset and label to the
         * success action.
         */
        @Override
        public void onValueChanged(Object value) {
            this.request = (RequestParameter) value;
        }

        @Override
        public void onIndexChanged(int value) {
            this.limit = value;
        }

        @Override
        public void onTextChanged(String value) {
            this.errorAction = value;
        }

        @Override
        public void onManagerChanged(androidx.localbroadcastmanager.content.LocalBroadcastManager manager) {
            this.listener = manager;
        }

        @Override
        public void onItemChanged(Object value) {
            this.api = (DeezerFacade) value;
        }

        @Override
        public void onCountChanged(int value) {
            this.offset = value;
        }

        @Override
        public void onLabelChanged(String value) {
            this.action = value;
        }

        /**
         * A DeezerException becomes its error enum, which onPostExecute sends on the error action;
         * any other exception is not caught here.
         */
        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError error = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try {
                result = fetchPage(api, offset, limit, request);
            } catch (DeezerException ex) {
                ex.printStackTrace();
                error = ex.getErrorEnum();
            }

            return error;
        }

        @Override
        protected void onPostExecute(DeezerError result) {
            if (result == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                Intent response = new Intent();
                response.setAction(action);

                // The result is sent with the success action and a "NoMoreData" extra telling
                // receivers whether to stop asking for pages; it is sent even when the result is
                // neither type checked below, with the flag left false.
                boolean noMore = false;
                int size = 0;
                if (this.result instanceof TrackDataSet) {
                    response.putExtra("ResultSet", (TrackDataSet) this.result);
                    TrackDataSet dataSet = (TrackDataSet) this.result;

                    if (dataSet.getTracks() != null) {
                        size = dataSet.getTracks().size();
                    }
                    // Based on the returned data set, determine if there is more
                    if (request.getTracksProvider() == DeezerSection.CHARTS) {
                        // Charts carry no usable total, so paging stops only on an empty page.
                        if (size == 0) { // Stop when an empty set is returned
                            noMore = true;
                        }
                    } else {
                        // Paging stops at the end of the total or on an empty page. For example,
                        // offset 50 with 50 tracks and total 120 gives 100, so more pages follow;
                        // offset 100 with 20 tracks gives 120, which ends the paging.
                        if (dataSet.getOffset() + size >= dataSet.getTotal() || size == 0 ||
                                dataSet.getTotal() == 0) {
                            noMore = true;
                        }
                    }
                } else if (this.result instanceof ArtistDataBundle) {
                    // An artist bundle is always treated as complete.
                    response.putExtra("ResultSet", (ArtistDataBundle) this.result);
                    noMore = true;
                }

                response.putExtra("NoMoreData", noMore);

                this.listener.sendBroadcast(response);
            } else {
                // On failure only the error enum is sent, under the error action and with no
                // result set.
                Intent response = new Intent();
                response.setAction(errorAction);
                response.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", result);

                this.listener.sendBroadcast(response);
            }
        }
    }

    /**
     * Chooses the facade call by the request's tracks provider, and returns null for any provider
     * not listed. Numeric parameters are cast to long, so they must be boxed as Long; any other
     * type throws ClassCastException.
     */
    public static Object fetchPage(DeezerFacade api, int offset, int limit,
                                   Object data) throws DeezerException {
        Object result = null;

        RequestParameter request = (RequestParameter) data;

        switch (request.getTracksProvider()) {
            case ARTIST:
                ArtistDataBundle bagan = new ArtistDataBundle();
                // The artist id drives three calls: albums from the offset, tracks from offset and
                // limit, and the artist itself.
                long artistId = (long) request.getParameter();
                bagan.setAlbums(api.getChartAlbums(artistId, offset));
                bagan.setTracks(api.getAlbumTracks(artistId, offset, limit));
                bagan.setArtist(api.getArtistById(artistId));
                result = bagan;
                break;
            case QUEUE:
                result = api.getTrackDataSet();
                break;
            case PLAYLIST:
                result = api.getPlaylistTracks((long) request.getParameter(), offset, limit);
                break;
            case ALBUM:
                result = api.getFavoriteTracks(((long) request.getParameter()), offset, limit);
                break;
            case CHARTS:
                result = api.getTopTracks(offset, limit);
                break;
            case SEARCH:
                // Search and queue calls ignore the limit; search uses only the offset, and queue
                // takes neither.
                result = api.searchTracks(((String) request.getParameter()), offset);
                break;
            case MP3:
                result = api.getTracksPage(offset, limit);
                break;
        }

        return result;
    }

    /**
     * These two strings are the actions that the follow-up task broadcasts under, so receivers
     * must register for exactly these values.
     */
    private String getIncrementalFailureAction() {
        return "com.solrovia.playfi.deezer.extra.incremental_failure";
    }

    private String getIncrementalSuccessAction() {
        return "com.solrovia.playfi.deezer.extra.incremental_success";
    }
}
