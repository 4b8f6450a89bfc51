/*
 * Keeps one lazily created, shared object that runs a Pandora session for the player. It enables
 * the session with a context and partner device, signs in and out, lists, searches, renames and
 * deletes stations, and plays a station's track queue on a zone. Network work goes through static
 * helpers on NextTrackRunnable, which all receive the same DeviceProfile2. Playback and zone
 * commands go through PlayerManager, and failures are posted through ErrorDispatcher. enable must
 * run first, because it creates the context, timer, queue and profile that most methods read;
 * disable clears them again. Separate lock objects serialize station loading, category loading,
 * rating and state changes, while station selection and retried playback share the instance
 * monitor.
 */
package com.solrovia.playfi.pandora2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.UserLoginBroadcaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Singleton to access Pandora service
 */

class PandoraSingleton extends UserLoginBroadcaster implements PlaybackStateListener {
    /**
     * Tag passed to Log2 for most messages here; a few calls log under "temp", "temp4", "preset"
     * or "abc" instead, so filtering by this tag alone misses them.
     */
    private final String logTag = "sdk.pandorasdk";
    private final String logPrefix = "PlayFiPandoraSingleton - ";
    /**
     * Set only by the first enable call while it is null, and cleared by disable. Many methods
     * check it and then either skip a preference write or throw INTERNAL_ERROR.
     */
    private Context context;
    /**
     * Holds the user token seen at the last station fetch, not a station id. fetchStations
     * compares it with the current user token to decide whether to reload, and setting it to null
     * makes that comparison fail on the next call.
     */
    private String lastStationId;
    /** Device profile used for all Pandora calls */
    private DeviceProfile2 device;
    /** Queue of upcoming tracks */
    private Vector<Track2> trackQueue;
    /**
     * Created in enable and used only to run the status task; stopTimers cancels it and disable
     * drops it.
     */
    private Timer timer;
    /**
     * Non-null once a PositionTimerTask has been created; startStatusTimer schedules a new one
     * only while this is null.
     */
    private TimerTask statusTask;
    /**
     * Created together with httpClient in getHttpClient and stopped by releaseHttpClient.
     */
    private ConnectionIdleMonitor connectionMonitor;
    /** URL of the current track */
    private String audioUrl;
    // sync objects. Prevent multiple threads from accesing critical sections simultaneously
    private final Object stationsLock = new Object();
    /**
     * Held for the whole retry loop of fetchCategories, so concurrent callers load categories one
     * after another.
     */
    private final Object categoriesLock = new Object();
    /**
     * Held by signOut, deleteStation and resumePlayback, so those three never overlap;
     * resumePlayback then also takes the instance monitor through playStationWithRetry.
     */
    private final Object stateLock = new Object();
    /**
     * Shared by getRating and rateTrack, so a rating read waits until a rating call has sent the
     * rating and stored it on the track.
     */
    private final Object ratingLock = new Object();
    /**
     * Bound to the main looper, so state-change notifications reach listeners on the main thread
     * whichever thread triggers them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached station list from the last fetch. fetchStations passes it back into the fetch call
     * and replaces it, renameStation edits it in place, and disable sets it to null.
     */
    Station2[] stations;
    /**
     * Cached categories, reloaded by fetchCategories only when the session token differs from
     * categoriesToken.
     */
    private StationCategory[] categories;
    /**
     * Second value returned by the device details call, stored by fetchDeviceDetails.
     */
    private String productName;
    /**
     * When true, the next fetchStations reloads even if the user token is unchanged. It is set
     * after credential changes, deletions, sign-out, station plays and sort-order changes, and
     * cleared once a reload starts.
     */
    private boolean stationsStale;
    /**
     * Set by signIn and signInWithDeviceId, and cleared on sign-out, association loss and disable;
     * resumePlayback refuses to play while it is false.
     */
    private boolean signedIn = false;
    /**
     * Set by enable and cleared by disable; it is only read through isActive.
     */
    private boolean active;
    /**
     * Most recent token sync task, replaced by each startAuthTask call.
     */
    TokenSyncTask authTask;
    /**
     * Counts restarts of TokenSyncTask after failures. startAuthTask resets it to 0, and
     * onPostExecute allows restarts only while it is below 4.
     */
    private int retryCount;
    /**
     * Built on first use by getHttpClient and used only by searchStations; releaseHttpClient nulls
     * it so the next search builds a new one.
     */
    private cz.msebera.android.httpclient.impl.client.CloseableHttpClient httpClient;
    /**
     * Stored and returned as given by setPartnerDevices; partnerDevice is preferred over the
     * current zone's device in activateDevice.
     */
    private List<DeviceGroup> partnerDevices;
    private DeviceGroup partnerDevice;
    /**
     * Zone on which the last track started without error. Most error paths and stop commands
     * target it, so it stays null until some playback has succeeded.
     */
    private ZoneId currentDevice;
    Station2 currentStation;
    /**
     * An empty Track2 after enable and clearState, null after disable and while a track is being
     * dequeued, and the playing track once playTrack succeeds.
     */
    private Track2 currentTrack;
    /**
     * Session token seen at the last category load. It is reset in enable and after a fatal
     * category error, so the next load no longer matches it.
     */
    private String categoriesToken;
    /**
     * Only stored and read through setEnabled and isEnabled; no other method here checks it.
     */
    private boolean enabled;
    /**
     * Read from preferences in enable, changed by setSortOrderPreference, and passed to the
     * account store when stations are fetched.
     */
    private SortOrder sortOrder;
    /**
     * Set through the synchronized setListener.
     */
    Callback listener;

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private PandoraSingleton() {
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily and exactly once without explicit locking.
     */
    private static class SingletonHolder {
        private static final PandoraSingleton instance = new PandoraSingleton();
    }

    public Track2 getCurrentTrack() {
        return currentTrack;
    }

    public Station2 getCurrentStation() {
        return currentStation;
    }

    String getAudioUrl() {
        return audioUrl;
    }

    String getProductName() {
        return productName;
    }

    /**
     * Reads under ratingLock, so it waits for a running rateTrack; with no current track it
     * reports NEUTRAL.
     */
    public Rating getRating() {
        synchronized (ratingLock) {
            Track2 currentTrack = getCurrentTrack();
            if (currentTrack != null) {
                return currentTrack.getRating();
            } else {
                return Rating.NEUTRAL;
            }
        }
    }

    /**
     * Runs the token sync for the current track's genres off the main thread. USER_NOT_ACTIVE is
     * passed to handleError and not retried. Other failures restart the sync through TaskStarter
     * while retryCount is below 4, so a sync gets one run plus at most four restarts. Cancellation
     * does nothing.
     */
    class TokenSyncTask extends AsyncTask<String, Void, ErrorCode> {
        final PandoraSingleton owner = PandoraSingleton.this;
        String[] args;

        @Override
        protected ErrorCode doInBackground(String... strings) {
            args = strings;
            try {
                // Any ErrorCodeException becomes the task result; other exceptions are not caught
                // here.
                NextTrackRunnable.tokenSyncer.sync(getDevice(), args);
            } catch (ErrorCodeException ce) {
                return ce.getError();
            }

            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(ErrorCode result) {
            super.onPostExecute(result);
            // Success ends the task with no further action; only failures go on to error handling
            // or a restart.
            if (result != ErrorCode.SUCCESS) {
                if (result == ErrorCode.USER_NOT_ACTIVE) {
                    PandoraSingleton.this.handleError(result);
                } else if (retryCount < 4) {
                    retryCount++;
                    // The restart is handed to TaskStarter on a new thread rather than
                    // re-executing this task, because an AsyncTask instance can be executed only
                    // once.
                    new Thread(new TaskStarter(this)).start();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /** Plays the next track of the current station, retrying on unexpected errors */
    private synchronized FileCheckError playStationWithRetry(ZoneId deviceId) {
        // The outer loop makes up to 10 attempts. It starts another attempt only after a non-fatal
        // ErrorCodeException or a dequeued track that fails the validity checks; every other
        // outcome returns at once.
        FileCheckError fileCheckError = null;
        Track2 track;
        for (int retryCount = 0; retryCount < 10; retryCount++) {
            try {
                if (currentStation != null) {
                    // Get the next track info
                    Station2 station = currentStation;
                    // The profile is re-initialized at the start of each attempt, before the queue
                    // is read.
                    NextTrackRunnable.deviceInit.init(getDevice());

                    track = null;
                    int queueRetryCount = 0;
                    // Refills the queue whenever it is empty, using the station's getImageUrl
                    // value, the same value given to fetchStation and deleteStation. It keeps
                    // dequeuing, up to 3 passes, while the taken track has an empty source id; for
                    // example, two empty-id tracks followed by a normal one end on the third pass.
                    // If the queue is still empty on the first pass, track stays null.
                    do {
                        if (getTrackQueue().isEmpty()) {
                            NextTrackRunnable.sessionStore.fillQueue(getDevice(), station.getImageUrl(), getTrackQueue());
                        }
                        if (!getTrackQueue().isEmpty()) {
                            track = getTrackQueue().elementAt(0);
                            getTrackQueue().remove(0);
                            // The current track and audio URL are cleared as soon as a track is
                            // dequeued, so getCurrentTrack returns null until playTrack succeeds.
                            setTrack(null);
                            setAudioUrl(null);
                        }
                        queueRetryCount++;
                    } while (track != null && track.getSourceId() != null && track.getSourceId().length() == 0
                            && queueRetryCount < 3);

                    // A track is played only if its source id is non-null and contains neither
                    // "invalid" nor "BADTOKEN", and its art URL contains neither token marker.
                    // Otherwise this attempt ends without returning and the outer loop tries
                    // again.
                    if (track != null && track.getSourceId() != null && !track.getSourceId().contains("invalid")
                            && !track.getSourceId().contains("BADTOKEN") && !track.getArtUrl().contains("EXPIRED AUDIO TOKEN")
                            && !track.getArtUrl().contains("MISSING AUDIO TOKEN")) {
                        // Get the download URL
                        String audioUrl = null;
                        // An audio URL is fetched only for tracks that are not complete, with up
                        // to 4 tries until a non-empty value comes back. A complete track keeps
                        // audioUrl null.
                        if (!track.isComplete()) {
                            for (int attempt = 0; attempt < 4; attempt++) {
                                audioUrl = NextTrackRunnable.streamStore.fetchAudioUrl(getDevice(), track.getTrackToken());
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(audioUrl)) {
                                    break;
                                }
                            }
                        }

                        // Start playback of the track
                        fileCheckError = playTrack(track, station.getName(),
                                station.getToken(), deviceId);
                        // On success, the status timer starts and the fetched URL is stored. For a
                        // complete track with genres, the sync task starts; startAuthTask reads
                        // getCurrentTrack, which playTrack has just set to this track.
                        if (fileCheckError == FileCheckError.NO_ERROR) {
                            startStatusTimer();

                            setAudioUrl(audioUrl);

                            if (track.isComplete() && track.getGenres() != null) {
                                startAuthTask();
                            }
                        }
                        // Whatever playTrack reports, success or failure, ends the loop here; only
                        // invalid tracks and non-fatal exceptions lead to another attempt.
                        return fileCheckError;
                    }
                } else {
                    // With no current station, the zone is sent command 9932677 and
                    // STATION_DOES_NOT_EXIST is posted for that zone, with no retry.
                    PlayerManager.getInstance().dispatchZoneCommand(deviceId, 9932677, new Object[0]);
                    ErrorDispatcher.getInstance().postError(ErrorCode.STATION_DOES_NOT_EXIST, deviceId);
                    return FileCheckError.INVALID_METADATA;
                }
            } catch (ErrorCodeException e) {
                ErrorCode err = e.getError();
                // These five errors end playback at once. handleError acts only on USER_NOT_ACTIVE
                // and DEVICE_NOT_FOUND among them; then the zone gets command 9932677, and the
                // error is posted for currentDevice rather than the deviceId argument.
                if (err == ErrorCode.CONNECTION_TIMEOUT || err == ErrorCode.LICENSING_RESTRICTIONS
                        || err == ErrorCode.USER_NOT_ACTIVE || err == ErrorCode.DEVICE_NOT_FOUND
                        || err == ErrorCode.ERROR_DEVICE_DISABLED) {
                    handleError(err);
                    PlayerManager.getInstance().dispatchZoneCommand(deviceId, 9932677, new Object[0]);
                    ErrorDispatcher.getInstance().postError(err, getCurrentDevice());
                    return FileCheckError.INVALID_METADATA;
                } else if (err == ErrorCode.STATION_DOES_NOT_EXIST) {
                    PlayerManager.getInstance().dispatchZoneCommand(deviceId, 9932677, new Object[0]);
                    ErrorDispatcher.getInstance().postError(ErrorCode.STATION_DOES_NOT_EXIST, deviceId);
                    return FileCheckError.INVALID_METADATA;
                } else {
                    // Any other error is only logged, and the loop moves on to the next attempt.
                    Log2.logErrorWithCause("temp", "some other error happened in Pandora(1).. error == " + err, e);
                    Log2.logErrorWithCause(logTag, logPrefix
                            + "some other error happened in Pandora(1).. error == " + err, e);
                }
            }
        }

        // Reached only after all 10 attempts ended without returning; it stops the zone and posts
        // PLAYBACK_ERROR for currentDevice.
        Log2.logInfo(logTag, logPrefix + "the unknown error occurred in pandora 10 times... going to bail out...");
        PlayerManager.getInstance().dispatchZoneCommand(deviceId, 9932677, new Object[0]);
        ErrorDispatcher.getInstance().postError(ErrorCode.PLAYBACK_ERROR, getCurrentDevice());
        return FileCheckError.INVALID_METADATA;
    }

    /** Start session: authentication */
    private void startAuthTask() {
        // A fresh task is created on each call because an AsyncTask runs only once. It executes
        // only when there is a context and a current track, and retryCount restarts from 0 for
        // this sync.
        authTask = new TokenSyncTask();
        Track2 track = getCurrentTrack();
        if (context != null && track != null) {
            retryCount = 0;
            // The current track's genres become the sync arguments that doInBackground receives.
            authTask.execute(track.getGenres());
        }
    }

    /**
     * Sets the current station and remembers its token as the last station
     */
    private void saveLastStation (Station2 station) {
        // currentStation is updated even without a context; only the preference write needs one.
        currentStation = station;
        Context context = this.context;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String lastStationId = prefs.getString("lastStationId", null);

            // A null station removes the saved key. Otherwise the token is written only when it
            // differs, ignoring case, from the saved one, so selecting the same station again
            // writes nothing.
            if (currentStation == null) {
                //clear
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("lastStationId");
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
            } else if (lastStationId == null
                    || !lastStationId.equalsIgnoreCase(currentStation.getToken())) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lastStationId", currentStation.getToken());
                editor.apply();
            }
        }
    }

    private void setTrack(Track2 track) {
        currentTrack = track;
    }

    private void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    private void startStatusTimer() {
        //start display status timer
        try {
            // Only the first call schedules a task; later calls do nothing while statusTask is
            // set. The task runs immediately (delay 0) and then at a fixed rate of 3,600,000 ms.
            if (statusTask == null) {
                statusTask = new PositionTimerTask(this);

                timer.scheduleAtFixedRate(statusTask, 0, 3600000); // every hour
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Cancels both objects but leaves the fields set; disable nulls them afterwards.
     */
    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (statusTask != null) {
            statusTask.cancel();
        }
    }

    static PandoraSingleton getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Checks the stored partner device if one was set, otherwise the device of the controller's
     * current zone, and returns whether that brand is supported.
     */
    boolean activateDevice() {
        ZoneId currentZoneId = PlayFiController.getInstance().getCurrentZone();
        return detectPartnerBrand(getPartnerDevice() == null
                ? PlayFiController.getInstance().getZoneDevice(currentZoneId) : getPartnerDevice());
    }

    void stopPlayback() {
        PlayerManager facade = PlayerManager.getInstance();
        // Guarded in case no PlayerManager instance is available; every player is then stopped,
        // not only the current zone.
        if (facade != null) {
            facade.stopAll();
        }
    }

    /**
     * Copies the controller's device serial into the profile as its client id. It returns false
     * when enable has not yet created a profile.
     */
    boolean updateClientId() {
        if (device != null) {
            String clientId = PlayFiController.getInstance().getDeviceSerial();
            device.setClientId(clientId);
            return true;
        }
        return false;
    }

    /**
     * Shuts down the connection monitor and drops the HTTP client.
     */
    void releaseHttpClient() {
        // Shutting down the monitor also shuts down the pooled connection manager behind the old
        // client. Nulling the field makes getHttpClient build a new client and monitor pair on the
        // next search.
        if (connectionMonitor != null) {
            connectionMonitor.shutdown();
        }
        httpClient = null;
    }

    void clearPlayerState() {
        // Sends zone command 9932677 to currentDevice, the same command the error paths in this
        // class send.
        PlayerManager.getInstance().dispatchZoneCommand(getCurrentDevice(), 9932677, new Object[0]);
    }

    /**
     * Resets the station, track and queue and cancels the timers, but keeps the context, profile,
     * sign-in state and cached stations, unlike disable.
     */
    void clearState() {
        currentStation = null;
        currentTrack = new Track2();
        stopTimers();
        trackQueue = new Vector<Track2>(1);
        System.gc();

    }

    /**
     * Drops what enable created apart from the profile, sort order and HTTP client. Because
     * context becomes null, the next enable runs its first-time setup again and builds a new
     * profile.
     */
    void disable() {
        active = false;
        context = null;
        currentStation = null;
        currentTrack = null;
        stopTimers();
        timer = null;
        statusTask = null;
        trackQueue = null;
        stations = null;
        categories = null;
        lastStationId = null;
        categoriesToken = null;
        signedIn = false;
        // Listeners are notified on the main thread only after all fields are cleared.
        notifyStateChanged();
        System.gc();
    }


    /**
     * Returns null before enable and after disable.
     */
    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * Attach a listener to this class.
     */
    synchronized void setListener(Callback listener) {
        // Synchronized on the instance, which is the same monitor held by selectStation and
        // playStationWithRetry, so setting a listener waits while a station is being started.
        this.listener = listener;
    }

    private void notifyStateChanged() {
        // Posting to mainHandler makes the notifier run later on the main thread, not inside the
        // caller.
        mainHandler.post(new CallbackNotifier(this));
    }

    private cz.msebera.android.httpclient.impl.client.CloseableHttpClient getHttpClient() {
        // Built once and reused. The pool allows at most 200 connections in total and 20 per
        // route, and a monitor thread evicts expired connections and those idle for more than 20
        // seconds.
        if (httpClient == null) {
            cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager connectionManager = new cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(200);
            connectionManager.setDefaultMaxPerRoute(20);
            cz.msebera.android.httpclient.impl.client.HttpClientBuilder builder = cz.msebera.android.httpclient.impl.client.HttpClients.custom();
            builder.setConnectionManager(connectionManager);
            httpClient = builder.build();
            connectionMonitor = new ConnectionIdleMonitor(connectionManager);
            connectionMonitor.start();
        }
        return httpClient;
    }

    /** Initializes the singleton on first use and detects the partner brand */
    boolean enable(Context context, DeviceGroup partner) {
        // Every call first sends zone command 3917397 with the partner playback controller to the
        // current zone, and logs an analytics entry event with the package name and zone setting.
        PlayerManager.getInstance().dispatchZoneCommand(PlayFiController.getInstance().getCurrentZone(), 3917397,
                new Object[]{PartnerPlaybackController.getInstance()});
        Log2.logDebug(logTag, logPrefix + " reporting Pandora entry ");
        PlayFiController.getInstance().logAnalyticsEvent("Pandora", "entry", context != null ? context.getPackageName() : null, PlayFiController.getInstance().getZoneSetting(PlayFiController.getInstance().getCurrentZone()));

        // First-time setup runs only while context is null. A second enable therefore keeps the
        // earlier context, queue and profile, and only detects the partner brand again.
        active = true;
        if (this.context == null) {
            this.context = context;
            currentTrack = new Track2();
            timer = new Timer();
            trackQueue = new Vector<Track2>(1);  //Start from an empty queue
            device = new DeviceProfile2();
            // Setup the sort order of the stations
            sortOrder = SortOrder.SORT_RECENTLY_PLAYED;
            setLastStationId(null);
            categoriesToken = "";
            stationsStale = true;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            // A saved "stationName" value, matched ignoring case, selects alphabetical order.
            // Anything else, including the "dateCreated" that setSortOrderPreference writes, gives
            // recently played order.
            String sortOrderVal = prefs.getString("lastPandoraStationSortOrder", "");
            if (sortOrderVal.equalsIgnoreCase("stationName")) {
                sortOrder = SortOrder.SORT_ALPHABETICALLY;
            } else {
                /* default to Recently Played when no saved value is found */
                sortOrder = SortOrder.SORT_RECENTLY_PLAYED;
            }
        }

        // With no partner given, activateDevice checks the stored partner device or the current
        // zone's device instead.
        if (partner == null) {
            return activateDevice();
        } else {
            return detectPartnerBrand(partner);
        }
    }

    /**
     * Fetches the device details, stores the product name and returns the first value.
     */
    String fetchDeviceDetails() throws ErrorCodeException {
            // When there is no profile or session yet, the profile is initialized and refreshed
            // first. The details call must return at least two strings: the first is returned and
            // the second is kept as productName.
            if (getDevice() == null || getDevice().getSessionId() == null) {
            NextTrackRunnable.deviceInit.init(getDevice());
            NextTrackRunnable.sessionAuth.refresh(getDevice());
        }

        String[] parms = NextTrackRunnable.deviceSession.getDeviceDetails(getDevice());
        String updateKnown = parms[0];
        productName = parms[1];
        return updateKnown;
    }

    /**
     * True once setPartnerDevices stored a non-null partner device.
     */
    boolean hasPartner() {
        return partnerDevice != null;
    }

    public List<DeviceGroup> getPartnerDevices() {
        return partnerDevices;
    }

    public DeviceGroup getPartnerDevice() {
        return partnerDevice;
    }

    public void setPartnerDevices(DeviceGroup partnerDevice, List<DeviceGroup> partnerDevices) {
        this.partnerDevice = partnerDevice;
        this.partnerDevices = partnerDevices;
    }

    ZoneId getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Returns the player to use. When a track is to be played this depends on
     * the skip limit and on whether the current track is complete.
     */
    PlayerBase getPlaybackStatus(boolean attemptToPlayTrack) {
        // Defaults to PlayerRegistry.playerInstance. When a track is to be played, a reached skip
        // limit selects listenerInstance; otherwise a complete current track selects
        // PlayerConfig.player. For example, a station with 6 ratings always yields
        // listenerInstance when attemptToPlayTrack is true.
        PlayerBase playerBase = PlayerRegistry.playerInstance;

        if (attemptToPlayTrack) {
            if (isSkipLimitReached()) {
                playerBase = PlayerRegistry.listenerInstance;
            } else {
                Track2 track = currentTrack;
                boolean mediaReady = track != null && track.isComplete();

                if (mediaReady) {
                    playerBase = PlayerConfig.player;
                }
            }
        }

        return playerBase;
    }


    /** Sends feedback on the current track */
    void sendTrackFeedback() throws ErrorCodeException {
        // Does nothing without a profile or current track. Errors pass through handleError before
        // being rethrown, so association-clearing errors take effect even if the caller ignores
        // the exception.
        try {
            DeviceProfile2 device = getDevice();
            Track2 track = getCurrentTrack();
            if (device != null && track != null) {
                NextTrackRunnable.trackFeedback.send(device, track.getTrackToken());
            }
        } catch (ErrorCodeException ce) {
            handleError(ce.getError());
            throw ce;
        }
    }


    private String getUserToken() throws ErrorCodeException {
        // Creates a session first when the profile has none: init, refresh, then refresh with the
        // stored user name. Returns null when enable has not created a profile.
        String userToken = null;
        try {
            DeviceProfile2 device = getDevice();
            if (device != null) {
                if (device.getSessionId() == null) {
                    NextTrackRunnable.deviceInit.init(device);
                    NextTrackRunnable.sessionAuth.refresh(device);
                    NextTrackRunnable.sessionAuth.refreshWithName(device,
                            device.getUserName());
                }

                userToken = NextTrackRunnable.accountStore.getUserToken(getDevice());
            }
        } catch (ErrorCodeException ce) {
            handleError(ce.getError());
            throw ce;
        }
        return userToken;
    }

    /**
     * Uses the same session setup as getUserToken, then asks the session store for its token;
     * fetchCategories compares this token with categoriesToken.
     */
    private String getSessionToken() throws ErrorCodeException {
        String sessionToken = null;
        try {
            DeviceProfile2 device = getDevice();
            if (device != null) {
                if (device.getSessionId() == null) {
                    NextTrackRunnable.deviceInit.init(device);
                    NextTrackRunnable.sessionAuth.refresh(device);
                    NextTrackRunnable.sessionAuth.refreshWithName(device,
                            device.getUserName());
                }

                sessionToken = NextTrackRunnable.sessionStore.getSessionToken(getDevice());
            }
        } catch (ErrorCodeException ce) {
            handleError(ce.getError());
            throw ce;
        }
        return sessionToken;
    }

    /**
     * Set configuration to a certain speaker model by the given partner id.
     * @return whether Pandora supports this speaker model
     */
    boolean detectPartnerBrand(DeviceGroup partner) {
        // Matches the partner's first address against a fixed list of brand substrings, ignoring
        // case and in order, and configures the profile for the first match. An address containing
        // two names therefore takes the earlier branch. Unknown or missing partners return false
        // and leave the profile's model unchanged. The profile must already exist, so enable's
        // setup has to run first.
        if (partner != null) {
            String partnerId = partner.getFirstAddress();
            String productId = partner.getFirstDisplayName();
            Log2.logWarning(logTag, logPrefix + "PartnerId: " + partnerId);

            // Pattern.quote turns each name into a literal, so characters such as spaces are
            // matched exactly as written.
            if (Pattern.compile(Pattern.quote("Solrovia"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor A device");
                device.configureForModel(DeviceProfile2.SpeakerModel.SOLROVIA);
            } else if (Pattern.compile(Pattern.quote("Klipsch"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor B device");
                device.configureForModel(DeviceProfile2.SpeakerModel.KLIPSCH);
            } else if (Pattern.compile(Pattern.quote("Rotel"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor C device");
                device.configureForModel(DeviceProfile2.SpeakerModel.ROTEL);
            } else if (Pattern.compile(Pattern.quote("Thiel"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor D device");
                device.configureForModel(DeviceProfile2.SpeakerModel.THIEL);
            } else if (Pattern.compile(Pattern.quote("Theil"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor D device");
                device.configureForModel(DeviceProfile2.SpeakerModel.THIEL);
            } else if (Pattern.compile(Pattern.quote("svsound"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor E device");
                device.configureForModel(DeviceProfile2.SpeakerModel.SVS);
            } else if (Pattern.compile(Pattern.quote("iag"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor G Vendor F device");
                device.configureForModel(DeviceProfile2.SpeakerModel.AUDIOLAB);
            } else if (Pattern.compile(Pattern.quote("audiolab"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor F device");
                device.configureForModel(DeviceProfile2.SpeakerModel.AUDIOLAB);
            } else if (Pattern.compile(Pattern.quote("quad"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's  Vendor H device");
                device.configureForModel(DeviceProfile2.SpeakerModel.QUAD);
            } else if (Pattern.compile(Pattern.quote("mission"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor I device");
                device.configureForModel(DeviceProfile2.SpeakerModel.MISSION);
            } else if (Pattern.compile(Pattern.quote("wharfedale"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor J device");
                device.configureForModel(DeviceProfile2.SpeakerModel.WHARFEDALE);
            } else if (Pattern.compile(Pattern.quote("philips"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()
                    || Pattern.compile(Pattern.quote("phillips"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor K device");
                device.configureForModel(DeviceProfile2.SpeakerModel.PHILIPS);
            } else if (Pattern.compile(Pattern.quote("Onkyo"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor L device");
                device.configureForModel(DeviceProfile2.SpeakerModel.ONKYO);
            } else if (Pattern.compile(Pattern.quote("Pioneer"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor L device");
                device.configureForModel(DeviceProfile2.SpeakerModel.ONKYO);
            } else if (Pattern.compile(Pattern.quote("Integra"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor L device");
                device.configureForModel(DeviceProfile2.SpeakerModel.ONKYO);
            } else if (Pattern.compile(Pattern.quote("Soundcast"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor M device");
                device.configureForModel(DeviceProfile2.SpeakerModel.SOUNDCAST);
            } else if (Pattern.compile(Pattern.quote("Sonus Faber"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor N device");
                device.configureForModel(DeviceProfile2.SpeakerModel.SONUS_FABER);
            } else if (Pattern.compile(Pattern.quote("SonusFaber"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor N device");
                device.configureForModel(DeviceProfile2.SpeakerModel.SONUS_FABER);
            } else if (Pattern.compile(Pattern.quote("Paradigm"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor O device");
                device.configureForModel(DeviceProfile2.SpeakerModel.PARADIGM);
            } else if (Pattern.compile(Pattern.quote("MartinLogan"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor P device");
                device.configureForModel(DeviceProfile2.SpeakerModel.MARTIN_LOGAN);
            } else if (Pattern.compile(Pattern.quote("McIntosh"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor Q device");
                device.configureForModel(DeviceProfile2.SpeakerModel.MCINTOSH);
            } else if (Pattern.compile(Pattern.quote("Dish"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor R device");
                device.configureForModel(DeviceProfile2.SpeakerModel.DISH);
            } else if (Pattern.compile(Pattern.quote("Arcam"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor S device");
                device.configureForModel(DeviceProfile2.SpeakerModel.ARCAM);
            } else if (Pattern.compile(Pattern.quote("anthem"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", think it's Vendor T device");
                device.configureForModel(DeviceProfile2.SpeakerModel.ANTHEM);
            } else if (Pattern.compile(Pattern.quote("Wren"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID= " + partnerId + ", productID = " + productId + ", think it's Vendor U device");
                device.configureForModel(DeviceProfile2.SpeakerModel.WREN);
            } else if (Pattern.compile(Pattern.quote("Definitive"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID = " + partnerId + ", productID = " + productId + ", think it's Vendor V Vendor X device");
                device.configureForModel(DeviceProfile2.SpeakerModel.SOUND_UNITED_DT);
            } else if (Pattern.compile(Pattern.quote("Polk"), Pattern.CASE_INSENSITIVE).matcher(partnerId).find()) {
                Log2.logDebug(logTag, logPrefix + " partnerID = " + partnerId + ", productID = " + productId + ", think it's Vendor V Vendor W Omni device");
                device.configureForModel(DeviceProfile2.SpeakerModel.SOUND_UNITED_POLK);
            } else {                           // Unsupported brand
                Log2.logInfo(logTag, logPrefix + "UNKNOWN device for Pandora. partnerID = " + partnerId + ", productID = " + productId);
                return false;
            }
            return true;
        } else {
            // Reached when no partner device is given or paired.
            Log2.logInfo(logTag, logPrefix + "partnerID doesn't exisit since no paired device!!!");
            return false;
        }
    }

    void setCredentials(String user, String pass) throws ErrorCodeException {
        // A null user or password makes this a no-op. On success, stations are marked stale so the
        // next fetch reloads for the new account.
        if (user != null && pass != null) {
            try {
                NextTrackRunnable.sessionStore.setCredentials(getDevice(), user, pass);
                stationsStale = true;
            } catch (ErrorCodeException ce) {
                handleError(ce.getError());
                throw ce;
            }
        }

    }

    /** Signs in with the given user name and password */
    void signIn(String userName, String password) throws ErrorCodeException {
        // Steps run in this order: the user name is stored as the profile's auth token and the
        // password as its device id, then init, refresh, login and an account check follow.
        Log.e("abc", "sign in with user name...");
        DeviceProfile2 device = getDevice();
        if (device != null) {
            Log.e("abc", "sign in with user name=");
            device.setAuthToken(userName);
            device.setDeviceId(password);
        }
        NextTrackRunnable.deviceInit.init(getDevice());
        NextTrackRunnable.sessionAuth.refresh(getDevice());
        NextTrackRunnable.sessionAuth.login(getDevice());
        try {
            NextTrackRunnable.accountStore.checkAccount(getDevice());
        } catch (ErrorCodeException ce) {
            // Maintenance or read-only mode stores the device as not associated, which makes a
            // later signInWithDeviceId throw DEVICE_NOT_FOUND. The error is rethrown for every
            // code.
            if (ce.getError() == ErrorCode.MAINTENANCE_MODE || ce.getError() == ErrorCode.READ_ONLY_MODE) {
                Context context = this.context;
                if (context != null) {
                    SharedPreferences prefs = context.getSharedPreferences("com.solrovia.playfi.sdk.pandora.maintenance_mode", android.content.Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_device_associated", false);
                    editor.apply();
                }
            }
            throw ce;
        }

        // The context is checked only after the network calls. Without it, INTERNAL_ERROR is
        // thrown before playback starts or signedIn is set.
        if (context == null) {
            throw new ErrorCodeException(ErrorCode.INTERNAL_ERROR);
        }
        ZoneId zoneId = PlayFiController.getInstance().getCurrentZone();
        // The source starts on the current zone with the credentials before signedIn is set and
        // the association is saved.
        PlayerManager.getInstance().playSourceFlagged(zoneId, userName, password, MediaSourceType.PANDORA_MEDIA);
        signedIn = true;
        SharedPreferences prefs = context.getSharedPreferences("com.solrovia.playfi.sdk.pandora.maintenance_mode", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_device_associated", true);
        // Saves the auth token, which came from userName above, as the username that getUsername
        // later returns.
        editor.putString("com.solrovia.playfi.sdk.pandora.username", getDevice().getAuthToken());
        editor.apply();
        notifyUserLoggedIn(MediaSourceType.PANDORA_MEDIA);
    }

    void signInSaved(String savedUser, String savedPass, ZoneId deviceId) throws ErrorCodeException {
        // Needs a context from the start and throws INTERNAL_ERROR otherwise. It works on a clone
        // of the profile so the shared one keeps its credentials; if cloning is unsupported, the
        // shared profile itself is changed. Unlike signIn, it sets no signedIn flag, saves no
        // preferences and sends no login notice.
        if (context != null) {
            // work on a copy of the device profile when possible
            Log2.logDebug("preset", "sign in with saved user name...");
            DeviceProfile2 device = getDevice();
            try {
                device = getDevice().clone();
            } catch (CloneNotSupportedException ex) {

            }

            if (device != null) {
                Log2.logDebug("preset", "sign in with user name= " + savedUser);
                device.setAuthToken(savedUser);
                device.setDeviceId(savedPass);
            }
            NextTrackRunnable.deviceInit.init(device);
            NextTrackRunnable.sessionAuth.refresh(device);
            NextTrackRunnable.sessionAuth.login(device);

            PlayerManager.getInstance().playSourceFlagged(deviceId, savedUser, savedPass, MediaSourceType.PANDORA_MEDIA);

        } else {
            throw new ErrorCodeException(ErrorCode.INTERNAL_ERROR);
        }
    }

    /** Use stored credentials to sign in */
    void signInWithDeviceId() throws ErrorCodeException {
        // Reuses credentials already in the profile. init and refresh run before the context
        // check, so a missing context still costs those calls.
        Log.e("abc", "sign in with device id...");
        NextTrackRunnable.deviceInit.init(getDevice());
        NextTrackRunnable.sessionAuth.refresh(getDevice());

        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.solrovia.playfi.sdk.pandora.maintenance_mode", android.content.Context.MODE_PRIVATE);
            // A stored false blocks this sign-in with DEVICE_NOT_FOUND; when the flag was never
            // written it defaults to true.
            boolean isDeviceAssociated = prefs.getBoolean("is_device_associated", true);
            if (!isDeviceAssociated) {
                throw new ErrorCodeException(ErrorCode.DEVICE_NOT_FOUND);
            }

            // Completes the session with the profile's stored user name before the username is
            // saved and listeners are told.
            NextTrackRunnable.sessionAuth.refreshWithName(getDevice(), getDevice().getUserName());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.solrovia.playfi.sdk.pandora.username", getDevice().getAuthToken());
            editor.apply();
            signedIn = true;

            notifyUserLoggedIn(MediaSourceType.PANDORA_MEDIA);
        } else {
            throw new ErrorCodeException(ErrorCode.INTERNAL_ERROR);
        }
    }

    void signOut() throws ErrorCodeException {
        // Runs under stateLock. On success with a context, the zone gets command 9932677, stations
        // go stale, the saved username is removed and signedIn is cleared. Without a context,
        // signedIn stays as it was.
        synchronized (stateLock) {
        	try {
		        NextTrackRunnable.deviceSession.signOut(getDevice());
		
		        if (context != null) {
			        PlayerManager.getInstance().dispatchZoneCommand(getCurrentDevice(), 9932677, new Object[0]);
		
			        stationsStale = true;
		
			        SharedPreferences prefs = context.getSharedPreferences("com.solrovia.playfi.sdk.pandora.maintenance_mode", android.content.Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor = prefs.edit();
			        editor.putString("com.solrovia.playfi.sdk.pandora.username", null);
			        editor.apply();
			        signedIn = false;
		        }
        	} catch (ErrorCodeException e) {
		        // On failure, local state is cleared anyway. Connection, licensing,
		        // device-not-found and disabled errors are then handled here and swallowed; any
		        // other error is rethrown.
		        stationsStale = true;
		
		        if (context != null) {
			        SharedPreferences prefs = context.getSharedPreferences("com.solrovia.playfi.sdk.pandora.maintenance_mode", android.content.Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor = prefs.edit();
			        editor.putString("com.solrovia.playfi.sdk.pandora.username", null);
			        editor.apply();
		        }
		        signedIn = false;
        		if (!handleErrorAndStop(e.getError(), getCurrentDevice())) {
			        //pass on error to caller
			        throw e;
		        }
	        }
        }
    }

    private void handleError(ErrorCode ce) {
        // Only USER_NOT_ACTIVE, DEVICE_NOT_FOUND and INVALID_AUTH_TOKEN have an effect: the
        // association is cleared and the error posted for currentDevice. Other codes are ignored
        // here, and callers that rethrow still pass them on.
        if (ce == ErrorCode.USER_NOT_ACTIVE || ce == ErrorCode.DEVICE_NOT_FOUND || ce == ErrorCode.INVALID_AUTH_TOKEN) {
            clearDeviceAssociation();
            ErrorDispatcher.getInstance().postError(ce, getCurrentDevice());
        }
    }

    /**
     * Stops the zone, marks stations stale and clears signedIn. With a context it also stores the
     * association as false and removes the username, so signInWithDeviceId then throws
     * DEVICE_NOT_FOUND.
     */
    void clearDeviceAssociation() {
        PlayerManager.getInstance().dispatchZoneCommand(getCurrentDevice(), 9932677, new Object[0]);

        stationsStale = true;
        signedIn = false;

        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.solrovia.playfi.sdk.pandora.maintenance_mode", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_device_associated", false);
            editor.putString("com.solrovia.playfi.sdk.pandora.username", null);
            editor.apply();
        }
    }

    private boolean handleErrorAndStop(ErrorCode ce, ZoneId deviceId) {
        // Returns true when the error is dealt with here: command 9932677 goes to deviceId and the
        // error is posted for currentDevice. USER_NOT_ACTIVE is not in this set, unlike in
        // playStationWithRetry.
        if (ce == ErrorCode.CONNECTION_TIMEOUT || ce == ErrorCode.LICENSING_RESTRICTIONS
                || ce == ErrorCode.DEVICE_NOT_FOUND || ce == ErrorCode.ERROR_DEVICE_DISABLED) {
            PlayerManager.getInstance().dispatchZoneCommand(deviceId, 9932677, new Object[0]);
            ErrorDispatcher.getInstance().postError(ce, getCurrentDevice());
            return true;
        }
        return false;
    }

    boolean isSignedIn() {
        return signedIn;
    }

    void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    void deleteStation(Station2 station) throws ErrorCodeException {
        // Deletes using the station's getImageUrl value. If the deleted station's token matches
        // the current station and the current zone is playing this source, the zone gets command
        // 9932677 and the queue is emptied so no more of its tracks play. Stations are marked
        // stale in either case.
        synchronized (stateLock) {
            if (station != null) {
                try {
                    NextTrackRunnable.sessionStore.deleteStation(getDevice(), station.getImageUrl());
                    if (getCurrentStation() != null && station.getToken().equalsIgnoreCase(getCurrentStation().getToken()) && PlayerManager.getInstance().getSourceKind(getCurrentDevice()) == MediaSourceType.PANDORA_MEDIA) {
                        PlayerManager.getInstance().dispatchZoneCommand(getCurrentDevice(), 9932677, new Object[0]);
                        getTrackQueue().clear();
                    }
                    stationsStale = true;
                } catch (ErrorCodeException ce) {
                    handleError(ce.getError());
                    throw ce;
                }
            }
        }
    }

    void deleteStationById(String stationToken) throws ErrorCodeException {
        // Creates a session when none exists, then deletes through the account store by token.
        // Unlike deleteStation, it neither marks the cache stale nor calls handleError.
        if (getDevice() == null || getDevice().getSessionId() == null) {
            NextTrackRunnable.deviceInit.init(getDevice());
            NextTrackRunnable.sessionAuth.refresh(getDevice());
        }

        NextTrackRunnable.accountStore.deleteStationById(getDevice(), stationToken);
    }

    void renameStation(Station2 station, String name) throws ErrorCodeException {
        // After the rename call, the cached slot found by equals is replaced with the passed
        // object, and the current station's name is updated when the tokens match. Both updates
        // happen only when a cached list exists.
        if (station != null) {
            try {
                NextTrackRunnable.sessionStore.renameStation(getDevice(), station, name);
                if (stations != null) {
                    int position = Arrays.asList(stations).indexOf(station);
                    if (position != -1) {
                        stations[position] = station;
                    }

                    if (currentStation != null &&
                            currentStation.getToken().equals(station.getToken())) {
                        currentStation.setName(station.getName());
                    }
                }
            } catch (ErrorCodeException ce) {
                handleError(ce.getError());
                throw ce;
            }
        }
    }

    /**
     * Loads the station for the given token, selects it and binds it to the matching station of the account
     */
    FileCheckError playStation(Station2 stationInfo, ZoneId deviceId) throws ErrorCodeException {
        // Fetches a fresh station into a new object using the given station's getImageUrl value,
        // then selects and plays it. On success, currentStation is replaced by the matching entry,
        // found by equals, from a reloaded account list. Returns INVALID_METADATA when stationInfo
        // is null.
        FileCheckError ret = FileCheckError.INVALID_METADATA;
        if (stationInfo != null) {
            // Fetch station info from pandora
            try {
                Station2 theStation = new Station2();
                NextTrackRunnable.sessionStore.fetchStation(getDevice(), stationInfo.getImageUrl(),
                        theStation);

                /* force a reload of the station list */
                stationsStale = true;

                ret = selectStation(theStation, deviceId);

                if (ret == FileCheckError.NO_ERROR) {
                    // now try to get that station object from the pandora account so it is properly associated
                    StationResultSet stationResults = fetchStations();
                    if (stationResults != null && stationResults.getStations() != null) {
                        Iterator<Station2> itor = Arrays.asList(stationResults.getStations()).iterator();
                        while (itor.hasNext()) {
                            Station2 station = itor.next();
                            // If no entry matches, currentStation stays the freshly fetched object
                            // that selectStation saved.
                            if (station.equals(theStation)) {
                                saveLastStation(station);
                                break;
                            }
                        }
                    }
                }
            } catch (ErrorCodeException ce) {
                handleError(ce.getError());
                throw ce;
            }
        }
        return ret;
    }

    /**
     * Return the stations of the given category
     */
    StationResultSet getCategoryStations(String category) {
        // Finds a cached category by name, ignoring case. The result set is empty when the name is
        // null, categories were never loaded, or nothing matches.
        StationResultSet ret = new StationResultSet();
        if (category != null && categories != null) {
            Iterator<StationCategory> itor = Arrays.asList(categories).iterator();
            while (itor.hasNext()) {
                StationCategory sc = itor.next();
                if (sc.getName().equalsIgnoreCase(category)) {
                    ret.setStations(sc.getStations());
                    break;
                }
            }
        }
        return ret;
    }

    private void setLastStationId(String lastStationId) {
        this.lastStationId = lastStationId;
    }

    private String getLastStationId() {
        return lastStationId;
    }

    private DeviceProfile2 getDevice() {
        return device;
    }

    public boolean isActive() {
        return active;
    }

    boolean isPandoraReachable() {
        PlayerManager facade = PlayerManager.getInstance();
        // The host checked can be overridden with the system property
        // playfi.pandora.reachability_url; otherwise the built-in default host is used.
        return facade.checkSource(System.getProperty("playfi.pandora.reachability_url", "www.pandora.com"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSortOrderPreference(SortOrder order) {
        // Ignored when order is null or unchanged, or before enable. A change is saved as
        // "stationName" or "dateCreated", and clearing lastStationId together with the stale flag
        // makes the next fetchStations reload in the new order.
        if (order != null && context != null && order != sortOrder) {
            sortOrder = order;

            //Save the value in the prefs
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            if (SortOrder.SORT_ALPHABETICALLY == order) {
                editor.putString("lastPandoraStationSortOrder", "stationName");
            } else {
                editor.putString("lastPandoraStationSortOrder", "dateCreated");
            }
            editor.apply();
            setLastStationId(null);
            stationsStale = true;
        }
    }

    SortOrder getSortOrder() {
        return sortOrder;
    }

    long getPlaybackPosition() {
        PlayerManager pf = PlayerManager.getInstance();
        // Returns 0 when no PlayerManager instance exists.
        return pf != null ? pf.getElapsedTime() : 0;
    }

    long getDeviceTimestamp() {
        // Needs the profile created by enable; there is no null check here.
        return device.getCreatedTime();
    }

    protected void sendDeviceMetadata(ZoneId zone) {
        // Sends the same command 3917397 with the partner playback controller that enable sends,
        // but to the given zone.
        PlayerManager.getInstance().dispatchZoneCommand(zone, 3917397,
                new Object[]{PartnerPlaybackController.getInstance()});
    }

    private Vector<Track2> getTrackQueue() {
        // Creates a new empty queue after disable has nulled it, so callers of this getter never
        // get null.
        if (trackQueue == null) {
            trackQueue = new Vector<>(1);
        }
        return trackQueue;
    }

    CategoryResult fetchCategories() throws ErrorCodeException {
        // Returns null without any network call while ErrorDispatcher holds an error. Otherwise it
        // tries up to 4 times under categoriesLock and refetches only when the session token is
        // null or differs from categoriesToken. For example, with an unchanged token, ret stays a
        // new empty CategoryResult and is then filled with the cached categories and
        // categoriesToken as its checksum.
        CategoryResult ret = null;
        //the initial error check is used to break out of some concurrency issues
        if (ErrorDispatcher.getInstance().getError() == null) {
            ret = new CategoryResult();
            synchronized (categoriesLock) {
                //synchronized so that multiple listeners don't pass in first condition and end
                //up loading stations at the same time
                for (int i = 0; i < 4; i++) {
                    try {
                        String sessionToken = getSessionToken();
                        //there can be no session id...
                        if (sessionToken == null || !sessionToken.equalsIgnoreCase(categoriesToken)) {
                            // The token is stored before the fetch, so a fetch that throws a
                            // non-fatal error still leaves the new token in place for the retry.
                            categoriesToken = sessionToken;
                            ret = NextTrackRunnable.fetchCategories(getDevice());
                            categories = ret.getCategories();
                        }

                        // Without cached categories, ret is returned as it is, and it may hold no
                        // categories.
                        if (categories != null) {
                            //here in case we have to pass just a checksum
                            if (ret.getCategories() == null) {
                                ret.setCategories(categories);
                            }

                            if (ret.getCheckSum() == null) {
                                ret.setCheckSum(categoriesToken);
                            }
                        } else {
                            Log2.logInfo(logTag, logPrefix + "mCategories was null!!!");
                        }
                        return ret;
                    } catch (ErrorCodeException ce) {
                        ErrorCode err = ce.getError();
                        if (err == ErrorCode.LICENSING_RESTRICTIONS || err == ErrorCode.USER_NOT_ACTIVE
                                || err == ErrorCode.DEVICE_NOT_FOUND
                                || err == ErrorCode.ERROR_DEVICE_DISABLED
                                || err == ErrorCode.CONNECTION_TIMEOUT) {
                            // Fatal errors reset categoriesToken so the next call refetches, pass
                            // through handleError, and are rethrown to the caller.
                            categoriesToken = "";
                            handleError(ce.getError());
                            //send an error to the synchronous operations too
                            throw ce;

                        } else {
                            Log2.logInfo("temp", "some other error happened in Pandora(1).. error == " + err);
                            Log2.logInfo(logTag, logPrefix + "some other error happened in Pandora(1).. error == " + err);

                            // Other errors retry the loop; the fourth try, with i equal to 3,
                            // rethrows instead.
                            if (i >= 3) {
                                //don't retry once we get to the limit so the caller can know the real error
                                throw ce;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns null while ErrorDispatcher holds an error. Under stationsLock it reloads when the
     * user token is null, differs from lastStationId, or stationsStale is set, and passes the old
     * array to the account store.
     */
    StationResultSet fetchStations() throws ErrorCodeException {
        //the initial error check is used to break out of some concurrency issues
        if (ErrorDispatcher.getInstance().getError() == null) {
            StationResultSet ret = new StationResultSet();
            synchronized (stationsLock) {
                //synchronized so that multiple listeners don't pass in first condition and end
                //up loading stations at the same time
                for (int i = 0; i < 4; i++) {
                    try {
                        String name = getUserToken();

                        //there can be no user name...
                        if ((name == null) || !name.equalsIgnoreCase(getLastStationId()) || stationsStale) {
                            // The token and stale flag are updated before the fetch, so concurrent
                            // readers see a reload as already started.
                            setLastStationId(name);
                            stationsStale = false;
                            stations = NextTrackRunnable.accountStore.fetchStations(getDevice(), getSortOrder(), stations);
                        }

                        // A null list ends the loop and returns an empty result set, not null.
                        if (stations == null) {
                            Log2.logInfo(logTag, logPrefix + "mStations was null!!!");
                            break;
                        } else {
                            //well it's possible to have no stations in this list but we don't need to stop given the reality...
                            if (Arrays.asList(stations).isEmpty()) {
                                // An empty list stops the current zone if it is playing this
                                // source; the empty list is still returned.
                                PlayerManager facade = PlayerManager.getInstance();
                                if (facade.getSourceKind(getCurrentDevice()) == MediaSourceType.PANDORA_MEDIA) {
                                    facade.dispatchZoneCommand(getCurrentDevice(), 9932677, new Object[0]);
                                }
                            }
                            ret.setStations(stations);
                            break;
                        }
                    } catch (ErrorCodeException ce) {
                        ErrorCode err = ce.getError();
                        if (err == ErrorCode.LICENSING_RESTRICTIONS || err == ErrorCode.USER_NOT_ACTIVE
                                || err == ErrorCode.DEVICE_NOT_FOUND
                                || err == ErrorCode.ERROR_DEVICE_DISABLED
                                || err == ErrorCode.CONNECTION_TIMEOUT) {
                            // Fatal errors clear the cached user token, reset the stale flag, post
                            // the error, stop current playback and return null instead of
                            // throwing.
                            setLastStationId(null);
                            stationsStale = false;
                            handleError(ce.getError());
                            //send an error to the synchronous operations too
                            ErrorDispatcher.getInstance().postError(err, getCurrentDevice());

                            //make sure to stop current playback if needed
                            PlayerManager.getInstance().dispatchZoneCommand(getCurrentDevice(), 9932677, new Object[0]);
                            return null;
                        } else {
                            Log2.logInfo("temp", "some other error happened in Pandora(1).. error == " + err);
                            Log2.logInfo(logTag, logPrefix + "some other error happened in Pandora(1).. error == " + err);
                            // Other errors retry, up to four tries in all; the last one rethrows.
                            if (i >= 3) {
                                //don't retry once we get to the limit so the caller can know the real error
                                throw ce;
                            }
                        }
                    }
                }
            }
            return ret;
        }
        return null;
    }

    /**
     * Loads the songs, artists and stations for the given token; section names become header rows
     */
    StationResultSet loadStations(String stationToken, int rstId) throws ErrorCodeException {
        // Converts raw entries from the playlist store into rows, with the exact strings "songs",
        // "artists" and "genreStations" becoming header rows named after themselves. Every other
        // entry must be a HashMap, and its musicToken is stored with setImageUrl.
        try {
            StationResultSet ret = new StationResultSet();
            Object[] stationsraw = NextTrackRunnable.playlistStore.fetchSongs(getDevice(), stationToken);
            Station2[] localstations = new Station2[stationsraw.length];

            for (int i = 0; i < stationsraw.length; i++) {
                Station2 station = new Station2();
                if ((stationsraw[i].equals("songs")) || (stationsraw[i].equals("artists")) || (stationsraw[i].equals("genreStations"))) {
                    station.markAsHeader();
                    station.setName(stationsraw[i].toString());
                } else {
                    String song = (String) (((HashMap) stationsraw[i]).get("songName"));
                    station.setImageUrl((String) ((HashMap) stationsraw[i]).get("musicToken"));

                    // A song with a context is named songName, the resource text, then artistName;
                    // for example "A", a resource reading "by" and "B" give "A by B". Otherwise
                    // the row takes artistName, or stationName when there is no artist.
                    if (song != null && context != null) {
                        station.setName(song + " " + context.getString(rstId) + " "
                                + ((HashMap) stationsraw[i]).get("artistName"));
                    } else {
                        if ((((HashMap) stationsraw[i]).get("artistName")) != null) {
                            station.setName(((String) ((HashMap) stationsraw[i]).get("artistName")));
                        } else {
                            station.setName(((String) ((HashMap) stationsraw[i]).get("stationName")));
                        }
                    }
                }
                localstations[i] = station;
            }
            ret.setStations(localstations);
            return ret;
        } catch (ErrorCodeException ce) {
            handleError(ce.getError());
            // The stack trace is printed and the exception rethrown after handleError.
            ce.printStackTrace();
            throw ce;
        }
    }

    /**
     * Searches Pandora; results are grouped under "artists", "songs" and "genreStations" header rows
     */
    StationResultSet searchStations(String query, boolean extendedSearch, String separator) throws ErrorCodeException {
        // Runs the search with the shared HTTP client, then reads entries with get(i) for i below
        // size(). This relies on the search filling keys 0 to size-1, each holding a String array
        // of two or three values.
        StationResultSet ret = new StationResultSet();
        SparseArray results = new SparseArray();
        NextTrackRunnable.search(getHttpClient(), getDevice(), results, query, extendedSearch);
        ArrayList<Station2> list = new ArrayList<>();
        boolean artistsHeaderAdded = false;
        boolean songsHeaderAdded = false;
        boolean genresHeaderAdded = false;
        for (int i = 0; i < results.size(); i++) {
            Station2 station = new Station2();
            String[] values = (String[]) results.get(i);
            String token = values[0];
            String name = values[1];
            if (token != null) {
                station.setImageUrl(token);
            } else {
                // A null token becomes an empty string, so the prefix checks below cannot fail on
                // it and no header is added for it.
                station.setImageUrl("");
            }
            // A header is inserted before the first result whose token starts with R or C
            // (artists), S (songs) or G (genreStations), and each header at most once. For
            // example, tokens R1, S2, R3 give artists, R1, songs, S2, R3.
            if (!artistsHeaderAdded && (station.getImageUrl().startsWith("R") || station.getImageUrl().startsWith("C"))) {
                Station2 header = new Station2();
                header.markAsHeader();
                header.setName("artists");
                list.add(header);
                artistsHeaderAdded = true;
            }
            if (!songsHeaderAdded && station.getImageUrl().startsWith("S")) {
                Station2 header = new Station2();
                header.markAsHeader();
                header.setName("songs");
                list.add(header);
                songsHeaderAdded = true;
            }
            if (!genresHeaderAdded && station.getImageUrl().startsWith("G")) {
                Station2 header = new Station2();
                header.markAsHeader();
                header.setName("genreStations");
                list.add(header);
                genresHeaderAdded = true;
            }
            if (name != null) {
                // A third value goes before the name with the separator between them: values
                // {token, "Song", "Artist"} and separator "by" give "Artist by Song".
                if (values.length == 3) {
                    station.setName(values[2] + " " + separator + " " + name);
                } else {
                    station.setName(name);
                }
            } else {
                station.setName("");
            }
            list.add(station);
        }
        ret.setStations(list.toArray(new Station2[list.size()]));
        return ret;
    }

    /**
     * Starts the stream with the saved username and the track's metadata. Success records the
     * track and makes the zone the currentDevice; failure clears currentStation and the saved
     * last-station key.
     */
    private FileCheckError playTrack(Track2 track, String stationName, String stationId, ZoneId deviceId) {
        FileCheckError ret;

        ret = PlayerManager.getInstance().startStream(track.getSourceId(), stationName,
                stationId, getUsername(), track.getArtUrl(), track.getAlbum(),
                track.getArtist(), track.getStationName(), MediaSourceType.PANDORA_MEDIA, deviceId);

        if (ret == FileCheckError.NO_ERROR) {
            this.setTrack(track);
            currentDevice = deviceId;
        } else {
            saveLastStation(null);
        }

        return ret;
    }

    /** Selects the station and starts playing it on the given zone.
     * @param stationInfo the station to play
     * @param deviceId the zone to play on
     * @return the result of starting playback
     */
    synchronized FileCheckError selectStation(Station2 stationInfo, ZoneId deviceId) {
        // Returns NO_ERROR without changes when the same station token is already playing or
        // paused from this source on the zone. Otherwise it pauses the zone, sends command 391808,
        // registers as metadata listener, empties the queue, saves the station and plays its first
        // track.
        FileCheckError ret = FileCheckError.INVALID_METADATA;
        if (stationInfo != null) {
            // Check if station is already playing
            if (currentStation != null && currentStation.getToken() != null
                    && currentStation.getToken().equals(stationInfo.getToken())
                    && (PlayerManager.getInstance().isPlaying(deviceId)
                    || PlayerManager.getInstance().isPaused(deviceId))
                    && PlayerManager.getInstance().getSourceKind(deviceId) == MediaSourceType.PANDORA_MEDIA) {
                return FileCheckError.NO_ERROR;
            }

            //stop the current playback so that a new station can be played
            PlayerManager.getInstance().pause(deviceId);

            PlayerManager.getInstance().dispatchCommand(391808,
                    new Object[]{"PANDORA_NOTIFICATION_TOKEN_PLACEHOLDER", deviceId});

            // register as playback listener for the zone
            PlayerManager.getInstance().addMetadataListener(this, deviceId);

            // Emptying the queue ensures that the first track played comes from a refill for the
            // new station.
            getTrackQueue().clear();

            //Current station changed. Save it as the last station played
            saveLastStation(stationInfo);

            //force station reload
            if (sortOrder == SortOrder.SORT_RECENTLY_PLAYED) {
                // Only recently-played order marks stations stale here; alphabetical order keeps
                // the cached list.
                stationsStale = true;
            }

            ret = playStationWithRetry(deviceId);
        }
        return ret;
    }

    /**
     * Replays currentStation on the zone, for this source only. selectStation returns at once if
     * that station is still playing or paused there.
     */
    boolean restartPlayback(MediaSourceType source, ZoneId deviceId, boolean autoPlay) {
        boolean ret = false;
        if (source == MediaSourceType.PANDORA_MEDIA) {
            Station2 station = this.currentStation;
            if (station != null && selectStation(station, deviceId) == FileCheckError.NO_ERROR) {
                ret = true;
            }
        }
        return ret;
    }

    String getUsername() {
        // Returns the username saved at sign-in, or an empty string when there is no context or no
        // saved value; playTrack passes it to startStream.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.solrovia.playfi.sdk.pandora.maintenance_mode", android.content.Context.MODE_PRIVATE);

            String username = prefs.getString("com.solrovia.playfi.sdk.pandora.username", null);
            if (username != null) {
                return prefs.getString("com.solrovia.playfi.sdk.pandora.username", null);
            }
        }

        return "";
    }

    void rateTrack(Rating rating) throws ErrorCodeException {
        // Skipped entirely while ErrorDispatcher holds an error. THUMBS_UP sends a positive
        // rating; every other rating takes the negative branch, which checks the skip limit,
        // broadcasts an update, empties the queue and skips to the next track.
        if (ErrorDispatcher.getInstance().getError() == null) {
            synchronized (ratingLock) {
                try {
                    Track2 track = getCurrentTrack();
                    if (track != null) {
                        if (Rating.THUMBS_UP == rating) {
                            NextTrackRunnable.sessionStore.rateTrack(getDevice(), true, getCurrentTrack().getTrackToken());
                            track.setRating(rating);

                        } else {
                            NextTrackRunnable.sessionStore.rateTrack(getDevice(), false, getCurrentTrack().getTrackToken());
                            track.setRating(rating);

                            // At the limit the rating is already stored but no skip happens. The
                            // throw is caught below and rethrown, since SKIP_LIMIT_REACHED is not
                            // in the fatal set.
                            if (isSkipLimitReached()) {
                                throw new ErrorCodeException(ErrorCode.SKIP_LIMIT_REACHED);
                            }

                            if (context != null) {
                                // A local broadcast tells receivers in this process that the
                                // rating changed.
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.solrovia.playfi.sdk.tidal.update_rating"));
                            }

                            // THUMB DOWN: drop the queued tracks
                            getTrackQueue().clear();
                            // The queue is cleared first so the skip leads to a refill rather than
                            // a track queued before the negative rating.
                            PlayerManager.getInstance().skipToNext(getCurrentDevice());
                        }
                    }
                } catch (ErrorCodeException ce) {
                    ErrorCode err = ce.getError();
                    // Fatal errors are handled, posted for currentDevice and stop the zone, and
                    // are not rethrown; any other error is logged and rethrown.
                    if (err == ErrorCode.LICENSING_RESTRICTIONS || err == ErrorCode.USER_NOT_ACTIVE
                            || err == ErrorCode.DEVICE_NOT_FOUND
                            || err == ErrorCode.ERROR_DEVICE_DISABLED
                            || err == ErrorCode.CONNECTION_TIMEOUT) {
                        handleError(err);
                        ErrorDispatcher.getInstance().postError(err, getCurrentDevice());
                        PlayerManager.getInstance().dispatchZoneCommand(getCurrentDevice(), 9932677, new Object[0]);
                    } else {
                        Log2.logInfo("temp", "some other error happened in Pandora(1).. error == " + err);
                        Log2.logInfo(logTag, logPrefix + "some other error happened in Pandora(1).. error == " + err);
                        throw ce;
                    }
                }
            }
        }
    }

    /**
     * Plays the next track of the current station when signed in.
     * A requested skip is refused once the skip limit is reached, otherwise it is counted.
     */

    boolean resumePlayback(boolean skipTrack, ZoneId deviceId) {
        // Returns false unless signed in. A skip first checks the limit: at 6 or more ratings on
        // the current station it returns false, otherwise the count goes up by one. For example,
        // with numRatings at 5, the skip is allowed and raises it to 6, so the next skip is
        // refused.
        synchronized (stateLock) {
            boolean ret = false;
            if (isSignedIn()) {
                // Check if we need to do a skip
                if (skipTrack) {
                    if (isSkipLimitReached()) {
                        return false;
                    } else {
                        incrementSkipCount();
                    }
                }

                PlayerManager.getInstance().dispatchCommand(391808,
                        new Object[]{"PANDORA_NOTIFICATION_TOKEN_PLACEHOLDER", deviceId});

                // register as playback listener for the zone
                PlayerManager.getInstance().addMetadataListener(this, deviceId);

                // Holds stateLock and then takes the instance monitor through
                // playStationWithRetry.
                ret = playStationWithRetry(deviceId) == FileCheckError.NO_ERROR;
            }
            return ret;
        }
    }

    /**
     * Without a current station, no limit applies. Only incrementSkipCount raises numRatings in
     * this class.
     */
    private boolean isSkipLimitReached() {
        boolean ret = false;
        Station2 station = getCurrentStation();
        if (station != null) {
            return station.getNumRatings() >= 6;
        }

        return ret;
    }

    private void incrementSkipCount() {
        Station2 station = getCurrentStation();
        if (station != null) {
            station.setNumRatings(station.getNumRatings() + 1);
        }
    }

    /**
     * Any state change, whatever its source or error, starts a DeviceRegistry runnable for the
     * zone on a new thread, so this callback returns at once.
     */
    @Override
    public void onStateChanged(ZoneId deviceId, MediaSourceType source, MediaErrorCode error) {
        Log2.logInfo("temp4", logPrefix + "errorOccurred! PandoraSingleton");

        new Thread(new DeviceRegistry(this, deviceId)).start();
    }

    /**
     * Background thread that, every second or sooner when woken, closes expired pool connections
     * and those idle for more than 20 seconds.
     */
    public static class ConnectionIdleMonitor extends Thread {
        private final cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager connectionManager;
        /**
         * volatile so the run loop sees a stop request made from another thread.
         */
        private volatile boolean stopRequested;

        public ConnectionIdleMonitor(cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager conman) {
            connectionManager = conman;
        }

        /**
         * Sets the flag, wakes the waiting loop with notifyAll, then shuts down the pool; run also
         * calls it when interrupted.
         */
        public void shutdown() {
            this.stopRequested = true;
            synchronized (this) {
                notifyAll();
            }
            connectionManager.shutdown();
        }

        @Override
        public void run() {
            try {
                while (!stopRequested) {
                    synchronized (this) {
                        // wait releases the monitor, so shutdown can take it and notify. After
                        // waking, one more cleanup pass runs before the flag is checked.
                        wait(1000);
                        connectionManager.closeExpiredConnections();
                        connectionManager.closeIdleConnections(20, TimeUnit.SECONDS);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop through shutdown, which also shuts down the pool.
                shutdown();
            }
        }
    }
}
