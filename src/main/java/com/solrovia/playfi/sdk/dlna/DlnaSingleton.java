/*
 * Holds the process-wide DLNA state: native discovery and browsing through DlnaApi, the selected
 * media server, a PlayQueue of ItemId tracks, and a saved copy of that queue for each server in
 * SharedPreferences. startSdk must run first, because it supplies the Context, registers the Wi‑Fi
 * receiver and opens the preferences. initialize then builds the native API, resets it and starts
 * the server search, and after that refreshMediaServers and browse read from it. Queue edits go
 * through queueController; checkFileFormat starts each track's stream on PlayerManager, index
 * changes are saved at once, and queue changes are saved after a 10 s debounce. cleanupSdk writes
 * the queue back, clears it and drops the Context.
 */
package com.solrovia.playfi.sdk.dlna;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrovia.playfi.queue.PlayQueue;
import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.queue.PlaybackProgressListener;
import com.solrovia.playfi.queue.PlayerEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class DlnaSingleton implements PlaybackStateListener, PlayerEventListener, PlaybackProgressListener {

    static String TAG = "sdk.dlna";
    static String LOG_PREFIX = "PlayFiDlnaSingleton - ";
    /**
     * Debounced save task. onPlayQueueUpdated posts it with a 10 s delay and cleanupSdk removes it
     * before saving directly.
     */
    private final Runnable pollTask = new SavePlayQueueRunnable(this);
    /**
     * The queue is built with this object as its listener, before the constructor body runs; the
     * constructor registers it again through setListener.
     */
    final PlayQueue queueController = new PlayQueue("DLNA", this);
    /**
     * Server whose tracks were last started successfully, which can differ from currentMediaServer
     * (the one selected for browsing). Saved queues and playing indexes are keyed by this server's
     * UDN, so a null here skips saving.
     */
    MediaServer streamingServer;
    CleanupListener eventListener;
    PlaybackChangeListener playbackListener;
    /**
     * Used in place of null strings, both for fields handed to the native layer and as the prefs
     * default.
     */
    private String defaultEmpty = "";
    private Context context;
    private Gson gson;
    /**
     * Maps a UDN to the server as it was when its queue was last saved. The whole map is written
     * back as JSON after every change, and loadPlayQueue compares its URLs with the newly selected
     * server.
     */
    private HashMap<String, MediaServer> playQueueMap;
    private ArrayList<MediaServer> mediaServers;
    private MediaServer currentMediaServer;
    private ItemId currentItemId;
    private DlnaApi dlnaApi;
    private SharedPreferences prefs;
    private DlnaEventType serverState;
    /**
     * A refresh or cancel hook. Wherever it is cleared, refresh() is called first and the field is
     * then nulled, so it fires at most once.
     */
    private RefreshListener pendingCancellable;
    /**
     * Bound to the main looper, so the debounced save, queue-update and playback-forwarding tasks
     * all run on the UI thread.
     */
    private final Handler mainHandler;
    private DLNAWifiConnectionMonitor wifiMonitor;
    /**
     * Guards against registering the same receiver twice and against unregistering one that was
     * never registered.
     */
    private boolean wifiMonitorStarted;
    private boolean initialized;
    private PlayerManager playerController;
    /**
     * Set by initializeDiscovery and passed to the native initialize call.
     */
    private String ipAddress;
    /**
     * Filled only by updateIpAddress. When it is present, initializeDiscovery prefers it over the
     * controller's local IP.
     */
    private InetAddress deviceAddress;

    /**
     * Private so that only InstanceHolder creates the object. The server state starts as
     * MEDIA_SERVER_IDLE, and the play-queue map starts empty until startSdk restores it.
     */
    private DlnaSingleton() {
        queueController.setListener(this);
        setServerState(DlnaEventType.MEDIA_SERVER_IDLE);
        mainHandler = new Handler(Looper.getMainLooper());
        gson = new Gson();
        playQueueMap = new HashMap<>();
    }

    static synchronized DlnaSingleton getInstance() {
        return InstanceHolder.instance;
    }

    DlnaEventType getServerState() {
        return serverState;
    }

    ItemId getCurrentItemId() {
        return currentItemId;
    }

    RepeatMode getRepeatMode() {
        return queueController.getRepeatMode();
    }

    MediaServer getCurrentMediaServer() {
        return currentMediaServer;
    }

    MediaServer getStreamingServer() {
        return streamingServer;
    }

    private void setStreamingServer(MediaServer server) {
        streamingServer = server;
    }

    /**
     * The flag is set before discovery so that resetDiscovery, which checks it, calls cleanup on
     * the freshly built API. The result is true only if native init and the server search both
     * succeeded.
     */
    boolean initialize() {
        initialized = true;
        return initializeDiscovery(false);
    }

    boolean isContentModified() {
        return dlnaApi.isContentModified();
    }

    public boolean isInitialized() {
        return initialized;
    }

    void refreshDeviceList() {
        // Each call starts a new thread, so overlapping calls can run concurrently.
        new Thread(new DeferredStartRunnable(this)).start();
    }

    void releaseResources() {
        if (pendingCancellable != null) {
            pendingCancellable.refresh();
            pendingCancellable = null;
        }
        System.gc();
    }

    /**
     * The steps are ordered. Pending work is cancelled and the queue and index are saved while
     * prefs and streamingServer are still usable. The receiver is unregistered while context is
     * still set, and only then is context nulled, which lets a later startSdk take a new Context
     * and register again.
     */
    void cleanupSdk() {
        if (pendingCancellable != null) {
            pendingCancellable.refresh();
            pendingCancellable = null;
        }
        mainHandler.removeCallbacks(pollTask);
        if (streamingServer != null) {
            // Saves at once instead of waiting for the removed debounced save, so edits from the
            // last 10 s are not lost.
            savePlayQueue(queueController.getPlayQueue(), streamingServer);
            saveCurrentPlayingIndex(queueController.getCurrentMetaDataIndex(), streamingServer);
        } else {
            DlnaLogger.debug(TAG, LOG_PREFIX + "mCurrentlyStreamingDeviceItem was null on cleanupSDK");
        }
        queueController.clearPlayQueue(null, false);
        postQueueUpdate();
        try {
            DlnaLogger.info(TAG, LOG_PREFIX + " DLNA cleanupSDK() Called  ");
            noOp();
            stopWifiMonitor();
            Thread cleanupThread = new Thread(new DeferredRefreshRunnable(this));
            cleanupThread.start();
            context = null;
        } catch (Exception e) {

        }
        System.gc();
    }

    boolean goToNextTrack(boolean skipWasPressed, ZoneId zoneId) {
        PlaybackError queueResult = queueController.goToNextTrack(skipWasPressed, zoneId);
        DlnaLogger.info(TAG, "PlayFiDlnaSingleton - goToNextTrack: " + queueResult);
        return queueResult == PlaybackError.NO_ERROR;
    }

    /**
     * Each display-queue entry must be an ItemId, because the cast fails on any other
     * SongMetadata.
     */
    List<ItemId> getPlayQueue() {
        List<SongMetadata> oldList = queueController.getDisplayQueue();
        List<ItemId> newList = new ArrayList<>();
        for (Object aList : oldList) {
            newList.add((ItemId) aList);
        }
        return newList;
    }

    int getCurrentIndex() {
        return queueController.getPlayingPosition();
    }

    boolean goToPreviousTrack(ZoneId zoneId) {
        PlaybackError queueResult = queueController.goToPreviousTrack(zoneId);
        DlnaLogger.info(TAG, "PlayFiDlnaSingleton - goToPreviousTrack: " + queueResult);
        return queueResult == PlaybackError.NO_ERROR;
    }

    /**
     * Replays from the current playing position. On success the selected server becomes the
     * streaming server, so later saves go under its UDN.
     */
    boolean restartCurrentTrack(ZoneId zoneId) {
        int currentIndex = queueController.getPlayingPosition();
        PlaybackError queueResult = queueController.startCurrentPlayQueueFromIndex(currentIndex, zoneId, true);
        if (queueResult == PlaybackError.NO_ERROR) {
            setStreamingServer(getCurrentMediaServer());
        }
        return queueResult == PlaybackError.NO_ERROR;
    }

    /**
     * The saved copy for the streaming server is removed from prefs and from the map before the
     * in-memory queue is cleared.
     */
    PlaybackError clearPlayQueue(ZoneId zoneId) {
        setCurrentItemId(null);
        if (streamingServer != null) {
            deletePlayQueue(streamingServer);
        }
        return queueController.clearPlayQueue(zoneId, false);
    }

    void stopPlayer(ZoneId zoneId) {
        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932682);
    }

    /**
     * The metadata listener is registered for the zone before the queue starts, so events for the
     * first track reach this object. The PlaybackError result is mapped to FileCheckError by
     * ordinal.
     */
    FileCheckError playTracksAt(List<ItemId> tracks, int currentIndex, ZoneId zoneId) {
        List<SongMetadata> oldList = new ArrayList<>();
        oldList.addAll(tracks);
        registerPlayerListener(zoneId);
        PlaybackError queueResult = queueController.startTracks(oldList, currentIndex, true, zoneId);
        if (queueResult == PlaybackError.NO_ERROR) {
            setStreamingServer(getCurrentMediaServer());
        }
        return toPlayerResult(queueResult);
    }

    private void registerPlayerListener(ZoneId zoneId) {
        PlayerManager.getInstance().addMetadataListener(this, zoneId);
    }

    FileCheckError goToIndex(int position, ZoneId zoneId) {
        PlaybackError queueResult = queueController.goToIndex(position, zoneId);
        return toPlayerResult(queueResult);
    }

    PlaybackError addTrackToNextInQueue(SongMetadata s, ZoneId zoneId, boolean playNext) {
        PlaybackError result = queueController.addTrackToNextInQueue(s, zoneId, playNext);
        updateCurrentServer(result);
        return result;
    }

    PlaybackError addTracksToNextInQueue(List<SongMetadata> tracks, ZoneId zoneId) {
        PlaybackError result = queueController.addTracksToNextInQueue(tracks, zoneId);
        updateCurrentServer(result);
        return result;
    }

    PlaybackError addTrackToEndOfQueue(SongMetadata s, ZoneId zoneId) {
        PlaybackError result = queueController.addTrackToEndOfQueue(s, zoneId);
        updateCurrentServer(result);
        return result;
    }

    PlaybackError addTracksToEndOfQueue(List<SongMetadata> newQueue, ZoneId zoneId) {
        PlaybackError result = queueController.addTracksToQueue(newQueue, zoneId);
        updateCurrentServer(result);
        return result;
    }

    PlaybackError addTrackToEndOfQueue(SongMetadata track, ZoneId zoneId, boolean ignore) {
        PlaybackError result = queueController.addTrackToEndOfQueue(track, zoneId, ignore);
        updateCurrentServer(result);
        return result;
    }

    PlaybackError addTrackToIndexInQueue(SongMetadata track, int position, ZoneId zoneId) {
        PlaybackError result = queueController.addTrackToIndexInQueue(track, position, zoneId);
        updateCurrentServer(result);
        return result;
    }

    /**
     * Moves the streaming server to the current one only after a successful edit, and only when
     * there was no streaming server or the UDNs differ. For example, with streaming A, current B
     * and NO_ERROR, streaming becomes B; with current null it stays unchanged.
     */
    private void updateCurrentServer(PlaybackError result) {
        MediaServer current = getCurrentMediaServer();
        MediaServer streaming = getStreamingServer();
        if ((streaming == null || current != null && !streaming.getDeviceUdn().equals(current.getDeviceUdn()))
                && result == PlaybackError.NO_ERROR) {
            setStreamingServer(current);
        }
    }

    androidx.core.util.Pair<SongMetadata, Boolean> removeTrackFromQueue(int index, ZoneId zoneId) {
        return queueController.removeTrackFromQueue2(index, zoneId);
    }

    void setShuffleAndRepeat(boolean shuffle, boolean changeToRepeatAll) {
        queueController.setShuffle(shuffle);
        // Turning shuffle on with changeToRepeatAll set downgrades REPEAT_ONE to REPEAT_ALL. The
        // player is always told the new shuffle state.
        if (shuffle && changeToRepeatAll && queueController.getRepeatMode() == RepeatMode.REPEAT_ONE) {
            setRepeatMode(RepeatMode.REPEAT_ALL);
        }
        playerController.setSourceEnabled(MediaSourceType.DLNA_MEDIA, shuffle);
    }

    public void setRepeatMode(RepeatMode mode) {
        queueController.setRepeatMode(mode);
        playerController.setSourceSettings(MediaSourceType.DLNA_MEDIA, mode);
    }

    void moveQueueItem(int fromIndex, int toIndex) {
        queueController.movePlayQueueItem2(fromIndex, toIndex);
    }

    void setServerState(DlnaEventType type) {
        serverState = type;
    }

    synchronized void setEventListener(CleanupListener listener) {
        eventListener = listener;
    }

    void setPendingCancellable(RefreshListener cancellable) {
        pendingCancellable = cancellable;
    }

    /**
     * Returns null when startSdk or initializeDiscovery has not run. Checked exceptions from the
     * native call are rethrown unchanged through sneakyThrow.
     */
    BrowseContentSuperSet browse(String containerId, int startIndex, int count) {
        try {
            if (context != null && dlnaApi != null) {
                int socketRetries = 0;
                int fiveItemRetries = 0;
                boolean retry;
                BrowseContentSuperSet result;
                // Each pass asks again with the current count. A socket-connect failure is retried
                // up to 3 times, 3 s apart. An oversized answer makes the count shrink. The loop
                // ends on success, on any other error, on an interrupt, or when the retry budgets or
                // the count run out, and the last result is returned even if it still carries an
                // error. An interrupt keeps the thread's interrupt flag set.
                do {
                    retry = false;
                    result = dlnaApi.getContent(containerId, startIndex, count);
                    if (result != null && result.getResponseError() != null) {
                        if (result.getResponseError() == BrowseResultCode.UPNP_SOCKET_CONNECT && socketRetries < 3) {
                            socketRetries++;
                            try {
                                Thread.sleep(3000L);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                return result;
                            }
                            retry = true;
                        } else if (result.getResponseError() == BrowseResultCode.DATA_MORE_THAN_REQUESTED
                                && count > 1) {
                            // shrink the requested count until the server can answer it
                            if (count > 5) {
                                // Example of the shrinking count: 40 becomes 20, then 10, then 5.
                                // At 5 the same count is retried up to 10 times, then it drops to
                                // 4, 3, 2 and 1. At 1 the condition count > 1 fails, and the last
                                // error result is returned.
                                count /= 2;
                            } else if (count == 5 && fiveItemRetries < 10) {
                                fiveItemRetries++;
                            } else {
                                count--;
                            }
                            retry = true;
                        }
                    }
                } while (retry);
                return result;
            }
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Does nothing until initialize has run. A full cleanup also forgets the selected server and
     * current item and empties the queue, but it does not touch the saved prefs copies.
     */
    void resetDiscovery(boolean fullCleanup) {
        if (initialized) {
            dlnaApi.cleanup();
            if (fullCleanup) {
                currentMediaServer = null;
                setCurrentItemId(null);
                queueController.clearPlayQueue(null, false);
            }
        }
    }

    /**
     * The server is recorded as current and its UDN is remembered as the last known server before
     * the native select. If the native call throws DlnaException, the server stays current anyway.
     */
    void selectMediaServer(MediaServer server) {
        currentMediaServer = server;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.solrovia.playfi.sdk.dlna.last_known_mediaserver", server.getDeviceUdn());
            editor.apply();
        }
        try {
            String primaryDeviceUrl = defaultEmpty;
            String secondaryDeviceUrl = defaultEmpty;
            String primaryDeviceSecureUrl = defaultEmpty;
            // URL slots are positional: index 0 is primary, 1 is secondary and 2 is secure. A
            // shorter array or a null slot leaves that argument as defaultEmpty. For example, a
            // 2-element array passes an empty secure URL.
            if (server.getDeviceUrl().length > 2) {
                if (server.getDeviceUrl()[0] != null) {
                    primaryDeviceUrl = server.getDeviceUrl()[0];
                }
                if (server.getDeviceUrl()[1] != null) {
                    secondaryDeviceUrl = server.getDeviceUrl()[1];
                }
                if (server.getDeviceUrl()[2] != null) {
                    primaryDeviceSecureUrl = server.getDeviceUrl()[2];
                }
            } else if (server.getDeviceUrl().length > 1) {
                if (server.getDeviceUrl()[0] != null) {
                    primaryDeviceUrl = server.getDeviceUrl()[0];
                }
                if (server.getDeviceUrl()[1] != null) {
                    secondaryDeviceUrl = server.getDeviceUrl()[1];
                }
            } else if (server.getDeviceUrl().length == 1) {
                if (server.getDeviceUrl()[0] != null) {
                    primaryDeviceUrl = server.getDeviceUrl()[0];
                }
            }

            String name = defaultEmpty;
            if (server.getDeviceName() != null) {
                name = server.getDeviceName();
            }
            String udn = defaultEmpty;
            if (server.getDeviceUdn() != null) {
                udn = server.getDeviceUdn();
            }

            String sid = defaultEmpty;
            if (server.getDeviceSid() != null) {
                sid = server.getDeviceSid();
            }
            String type = defaultEmpty;
            if (server.getDeviceType() != null) {
                type = server.getDeviceType();
            }
            String primaryDeviceProtocol = defaultEmpty;
            if (server.getContentServiceType() != null) {
                primaryDeviceProtocol = server.getContentServiceType();
            }

            dlnaApi.selectServer(name, udn, sid, type,
                    primaryDeviceUrl, secondaryDeviceUrl, primaryDeviceSecureUrl,
                    primaryDeviceProtocol,
                    server.getSinFamily(),
                    server.getSinPort(),
                    server.getSAddress());
            // A saved queue is loaded only after startSdk and while DLNA is not the active source
            // in the current zone, so selecting a server does not replace what is playing.
            if (playerController != null && prefs != null
                    && !isBusy(PlayFiController.getInstance().getCurrentZone())) {
                loadPlayQueue(server);
            }
        } catch (DlnaException e) {
            e.printStackTrace();
        }


    }

    /**
     * Only a DLNA source is restarted. For any other source type this returns false without
     * touching the queue.
     */
    boolean restartDlnaQueue(MediaSourceType requestedMediaSource, ZoneId zoneId, boolean fromBeginning) {
        return requestedMediaSource == MediaSourceType.DLNA_MEDIA
                && queueController.restartPlayQueue(fromBeginning, zoneId) == PlaybackError.NO_ERROR;
    }

    /**
     * Both overloads ignore their arguments and return the single shared registry player.
     */
    PlayerBase getPlayer(MediaSourceType sourceType, boolean populate, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    PlayerBase getPlayer(MediaSourceType sourceType, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    private void setCurrentItemId(ItemId item) {
        currentItemId = item;
    }

    synchronized void setPlaybackListener(PlaybackChangeListener listener) {
        playbackListener = listener;
    }

    synchronized void clearPlaybackListener() {
        playbackListener = null;
    }

    /**
     * Cycles OFF to ALL to ONE and back to OFF. Entering REPEAT_ONE also turns shuffle off, and
     * passing false for changeToRepeatAll keeps the mode at ONE.
     */
    void cycleRepeatMode() {
        RepeatMode current = getRepeatMode();
        switch (current) {
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ALL:
                setRepeatMode(RepeatMode.REPEAT_ONE);
                if (isShuffle()) {
                    setShuffleAndRepeat(false, false);
                }
                break;
            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
        }
    }

    boolean isShuffle() {
        return queueController.isShuffle();
    }

    /**
     * Returns the connected state of Wi‑Fi as soon as any Wi‑Fi entry appears. If the list is
     * empty or null it returns false, and if the list has entries but none of them is Wi‑Fi it
     * returns true.
     */
    boolean isNetworkAvailable() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info[] = cm.getAllNetworkInfo();
        if (info != null) {
            if (info.length == 0) {
                return false;
            }
            for (NetworkInfo anInfo : info) {
                if (anInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    return wifi.isConnected();
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public String getIpAddress2() {
        return ipAddress;
    }

    protected void dispatchStatus(ZoneId zoneId) {
        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 3917398, DlnaPlayerAdapter.getInstance());
    }

    /**
     * Only the first call with no stored Context keeps the given Context, registers the receiver
     * and purges the thumbnail cache. Later calls keep the old Context but still refresh prefs and
     * the saved-queue map, so prefs exist before any save or load.
     */
    void startSdk(Context context) {
        String launchingApplicationName = null;
        if (context != null) launchingApplicationName = context.getPackageName();
        PlayFiController.getInstance().logAnalyticsEvent("DLNA", "entry", launchingApplicationName,
                PlayFiController.getInstance().getZoneSetting(PlayFiController.getInstance().getCurrentZone()));
        this.playerController = PlayerManager.getInstance();
        if (this.context == null) {
            this.context = context;
            wifiMonitorStarted = false;
            startWifiMonitor();
            new DlnaThumbCache(this.context).deleteExpiredFiles();
        }
        dispatchStatus(PlayFiController.getInstance().getCurrentZone());
        // Uses this.context and not the argument, so a call with null still works after an earlier
        // call has stored one.
        this.prefs = this.context.getSharedPreferences("com.solrovia.playfi.sdk.dlna.dlna_preferences", Context.MODE_PRIVATE);
        restorePlayQueueMap();
    }

    void updateIpAddress() {
        if (context == null) {
            DlnaLogger.info(TAG, LOG_PREFIX + " DLNA setIpAddressOfThisDevice - mContext was NULL");
            return;
        }
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        try {
            // A null Locale leaves the digits unlocalized, so the string stays a parseable dotted
            // address.
            String ipString = String.format((Locale) null,
                    "%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));
            deviceAddress = InetAddress.getByName(ipString);
            if (deviceAddress != null) {
                DlnaLogger.info(TAG, LOG_PREFIX
                        + " DLNA setIpAddressOfThisDevice() -> ipAddress was just set to: "
                        + deviceAddress.getHostAddress());
                DlnaLogger.info(TAG, LOG_PREFIX
                        + " DLNA setting BroadcastAddress after Setting IP Address");
            } else {
                DlnaLogger.info(TAG, LOG_PREFIX
                        + " DLNA setIpAddressOfThisDevice() -> ipAddress was null somehow!!");
            }
        } catch (UnknownHostException e) {
            DlnaLogger.logException(TAG, LOG_PREFIX
                    + " DLNA UnknownHostException when trying to make InetAddress object", e);
        }
    }

    /**
     * Returns an empty string both before startSdk and when no server was ever selected.
     */
    String getLastKnownServerUdn() {
        if (prefs != null) {
            return prefs.getString("com.solrovia.playfi.sdk.dlna.last_known_mediaserver", defaultEmpty);
        }
        return defaultEmpty;
    }

    @Override
    public void onPlaybackStarted(ZoneId zoneId) {
        playerController.stop(zoneId);
    }

    @Override
    public void onPlaybackStopped(ZoneId zoneId) {
        playerController.pause(zoneId);
    }

    @Override
    public void onPlaybackError(ZoneId zoneId) {
        playerController.resume(zoneId);
    }

    /**
     * When another track can follow, the next step runs once after 1 s on a one-shot executor.
     * Otherwise the player is stopped and the listener is notified.
     */
    @Override
    public void onStateChanged(ZoneId zoneId, MediaSourceType mediaSourceType, MediaErrorCode mediaErrorCode) {
        boolean hasNextTrack = hasNextTrack();
        if (hasNextTrack) {
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
            executor.schedule(
                    new PlayWhenReadyRunnable(this, zoneId, mediaSourceType, mediaErrorCode),
                    1,
                    TimeUnit.SECONDS);
            // shutdown does not cancel the already scheduled task. By the executor's default
            // policy it still runs, and the thread then ends.
            executor.shutdown();
        } else {
            scheduleNotify(zoneId, mediaSourceType, mediaErrorCode);
        }
    }

    /**
     * Example: with 3 queued tracks and the playing index at 1, 2 < 3 gives true. At index 2 it is
     * false unless repeat is REPEAT_ALL.
     */
    private boolean hasNextTrack() {
        List<ItemId> list = getPlayQueue();
        return getRepeatMode() == RepeatMode.REPEAT_ALL
                || getCurrentIndex() + 1 < list.size();
    }

    @Override
    public boolean isConnected(ZoneId zoneId) {
        return playerController.isPlaying(zoneId) || playerController.isPaused(zoneId);
    }

    @Override
    public boolean isBusy(ZoneId zoneId) {
        return playerController.getSourceKind(zoneId) == MediaSourceType.DLNA_MEDIA;
    }

    @Override
    public boolean isSupported(ZoneId zoneId) {
        return playerController.isPlaying(zoneId);
    }

    /**
     * Rejects tracks that are not ItemId and tracks with an empty stream URL before streaming. A
     * failing album-art lookup only leaves the cover null.
     */
    @Override
    public PlaybackError checkFileFormat(SongMetadata track, ZoneId zoneId) {
        if (!(track instanceof ItemId)) {
            return PlaybackError.INVALID_METADATA;
        }
        ItemId item = (ItemId) track;
        String streamUrl = item.getStreamUrl();
        if (TextUtils.isEmpty(streamUrl)) {
            return PlaybackError.INVALID_URL;
        }
        String coverUrl = null;
        try {
            coverUrl = item.getAlbumArtUri();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DlnaLogger.info(TAG, LOG_PREFIX + "DLNA Nowplaying after getTracksDetails : Track Id = " + item.getItemId()
                + " Url = " + item.getStreamUrl()
                + " and ArtistName = " + item.getArtist() + "Album Name = " + item.getAlbum() + " CoverUrl = " + coverUrl);
        String titleName = item.getTitleName();
        String albumName = item.getAlbum();
        String bandName = item.getArtist();

        String containerName = track.getContainerName();
        String containerPath = item.getContainerPath();
        FileCheckError error = playerController.startStream(streamUrl, containerName, containerPath,
                "", titleName, bandName, albumName, coverUrl, MediaSourceType.DLNA_MEDIA,
                ContentType2.PLAYLIST, createPresetExtra(), zoneId);
        // Only a started stream cancels the pending refresh and becomes the current item, so a
        // failed start keeps the previous item.
        if (error == FileCheckError.NO_ERROR) {
            if (pendingCancellable != null) {
                pendingCancellable.refresh();
                pendingCancellable = null;
            }
            setCurrentItemId(item);
        }
        return toQueueResult(error);
    }

    /**
     * Matches the two enums by position and not by name. For example, ordinal 2 maps to
     * PlaybackError.values()[2]. An ordinal past the end of the target enum falls back to
     * INVALID_METADATA, and toPlayerResult below works the same way in reverse.
     */
    private PlaybackError toQueueResult(FileCheckError result) {
        int index = result.ordinal();
        PlaybackError[] codes = PlaybackError.values();
        return codes.length > index ? codes[index] : PlaybackError.INVALID_METADATA;
    }

    FileCheckError toPlayerResult(PlaybackError result) {
        int index = result.ordinal();
        FileCheckError[] codes = FileCheckError.values();
        return codes.length > index ? codes[index] : FileCheckError.INVALID_METADATA;
    }

    @Override
    public int getDeviceCapacity(ZoneId zoneId) {
        return playerController.getDuration(zoneId);
    }

    /**
     * Produces {"deviceUdn": udn} for the selected server, or null when no server is selected or
     * the JSON put fails.
     */
    private String createPresetExtra() {
        String extra = null;
        if (getCurrentMediaServer() != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("deviceUdn", getCurrentMediaServer().getDeviceUdn());
                extra = json.toString();
                DlnaLogger.info("preset extra", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extra;
    }

    @Override
    public void onPlayQueueUpdated() {
        // This debounces saving: each update pushes the save back to 10 s after the latest
        // one, so a burst of updates produces a single save.
        mainHandler.removeCallbacks(pollTask);
        mainHandler.postDelayed(pollTask, 10000L);
    }

    /**
     * Unlike queue changes, the index is written at once with no debounce.
     */
    @Override
    public void onCurrentlyPlayingIndexUpdated(int currentlyPlayingIndex) {
        DlnaLogger.warning(TAG, LOG_PREFIX + "onCurrentlyPlayingIndexUpdated - about to save: " + currentlyPlayingIndex);
        if (streamingServer != null) {
            saveCurrentPlayingIndex(currentlyPlayingIndex, streamingServer);
        } else {
            DlnaLogger.debug(TAG, LOG_PREFIX + "mCurrentlyStreamingDeviceItem was null on onCurrentlyPlayingIndexUpdated");
        }
    }

    /**
     * Synchronized with the listener setters, so the null check and the post see a consistent
     * listener. The runnable itself runs later on the main thread.
     */
    synchronized void scheduleNotify(ZoneId zoneId, MediaSourceType mediaSourceType, MediaErrorCode mediaErrorCode) {
        stopPlayer(zoneId);
        if (playbackListener != null) {
            mainHandler.post(new ForwardPlaybackRunnable(this, zoneId, mediaSourceType, mediaErrorCode));
        }
    }

    private void startWifiMonitor() {
        if (wifiMonitorStarted == false) {
            DlnaLogger.info(TAG, LOG_PREFIX + "DLNA startWifiConnectionMonitor ");
            wifiMonitorStarted = true;
            wifiMonitor = new DLNAWifiConnectionMonitor();
            // Listens for both general connectivity changes and Wi‑Fi supplicant state changes.
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiMonitor, filter);
        }
    }

    private void stopWifiMonitor() {
        if (wifiMonitorStarted) {
            if (wifiMonitor != null) {
                DlnaLogger.info(TAG, LOG_PREFIX + " DLNA stopWifiConnectionMonitor ");
                try {
                    context.unregisterReceiver(wifiMonitor);
                    wifiMonitor = null;
                } catch (IllegalArgumentException e) {
                    DlnaLogger.info(TAG,LOG_PREFIX + "stopDLNAWifiConnectionMonitor - caught IllegalArgumentException");
                    wifiMonitor = null;
                }


            }
            wifiMonitorStarted = false;
        }
    }

    /**
     * dlnaApi and mediaServers are assigned together in initializeDiscovery, so the list exists
     * whenever the API does. A null native result empties the list, and a DlnaException leaves the
     * previous list and returns it.
     */
    synchronized ArrayList<MediaServer> refreshMediaServers(boolean hardRefresh) {
        try {
            if (dlnaApi != null) {
                ArrayList<MediaServer> list = dlnaApi.getMediaServers();
                if (list != null) {
                    DlnaLogger.info(TAG, LOG_PREFIX + "  DLNA MediaServer List SIZE = " + list.size());
                    mediaServers.clear();
                    // The list object is replaced rather than refilled, so a caller still holding
                    // the old reference sees it emptied by the clear above.
                    mediaServers = list;
                    for (MediaServer ms : mediaServers) {
                        DlnaLogger.info(TAG, LOG_PREFIX + "  DLNA MediaServer = " + ms.getDeviceName());
                    }
                } else {
                    DlnaLogger.info(TAG, LOG_PREFIX + "  DLNA NO MediaServer Received ");
                    mediaServers.clear();
                }
            } else {
                DlnaLogger.info(TAG, LOG_PREFIX + "DLNA  getMediaServerListFromNative called.. null mDlnaAPI.... ");
            }
        } catch (DlnaException e) {
        }
        return mediaServers;
    }

    /**
     * Builds a new native API and list on every call, resets the old state and picks the IP (the
     * Wi‑Fi address if updateIpAddress found one). It returns false at the first native step that
     * fails, and the search only runs after init succeeds.
     */
    boolean initializeDiscovery(boolean resetAll) {
        dlnaApi = new DlnaApi();
        mediaServers = new ArrayList<MediaServer>();
        resetDiscovery(resetAll);
        if (deviceAddress != null) {
            DlnaLogger.info(TAG, LOG_PREFIX + " DLNA mAddressOfThisDevice "
                    + deviceAddress.getHostAddress());
            ipAddress = deviceAddress.getHostAddress();
        } else {
            ipAddress = PlayFiController.getInstance().getLocalIpAddress();
        }
        DlnaLogger.info(TAG, LOG_PREFIX + "DLNA initializationProcess mIpAddress = "
                + ipAddress + " calling cleanup first");
        if (dlnaApi.initialize(PlayFiDlnaSDKJNI.class.getClassLoader(), ipAddress)) {
            DlnaLogger.info(TAG, LOG_PREFIX + " DLNA setUpSDK() JNI successfully ");
        } else {
            DlnaLogger.info(TAG, LOG_PREFIX + " DLNA failed in setUpSDK() method of JNI ");
            return false;
        }
        DlnaLogger.info(TAG, LOG_PREFIX + " DLNA about to call searchMediaServer() ");
        if (dlnaApi.searchServers()) {
            DlnaLogger.info(TAG, LOG_PREFIX + " DLNA searchMediaServer() JNI successfully  ");
        } else {
            DlnaLogger.info(TAG, LOG_PREFIX + " DLNA failed in searchMediaServer() method of JNI ");
            return false;
        }
        return true;
    }

    /**
     * Removes the queue and index keys for this UDN, drops the UDN from the map and rewrites the
     * whole map JSON in the same editor, so the three changes apply together.
     */
    private void deletePlayQueue(MediaServer ms) {
        DlnaLogger.warning(TAG, LOG_PREFIX + "deletePlayQueue - mediaServer: [" + ms.getDeviceName() + "], UDN: " + ms.getDeviceUdn());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("com.solrovia.playfi.sdk.dlna.dlna_play_queue_preference" + ms.getDeviceUdn());
        editor.remove("com.solrovia.playfi.sdk.dlna.dlna_play_queue_currently_playing_preference" + ms.getDeviceUdn());
        playQueueMap.remove(ms.getDeviceUdn());
        editor.putString("com.solrovia.playfi.sdk.dlna.dlna_play_queue_map_preference", gson.toJson(playQueueMap));
        editor.apply();
    }

    /**
     * When the key is missing or empty, the in-memory map is left as it is. Otherwise its contents
     * are replaced, and the map object itself is kept.
     */
    private void restorePlayQueueMap() {
        String playQueueMapJSON = prefs.getString("com.solrovia.playfi.sdk.dlna.dlna_play_queue_map_preference", null);
        if (!TextUtils.isEmpty(playQueueMapJSON)) {
            Type type = new MediaServerMapTypeToken(this).getType();
            HashMap<String, MediaServer> savedPlayQueueMap = gson.fromJson(playQueueMapJSON, type);
            playQueueMap.clear();
            playQueueMap.putAll(savedPlayQueueMap);
        }
    }

    /**
     * Every element must be an ItemId, because the list is cast and then serialized as ItemId. The
     * server snapshot stored in the map is what loadPlayQueue later compares URLs against.
     */
    void savePlayQueue(List<SongMetadata> playQueue, MediaServer ms) {
        DlnaLogger.warning(TAG, LOG_PREFIX + "savePlayQueue - [" + playQueue.size() + "] ; mediaServer: [" + ms.getDeviceName() + "], UDN: " + ms.getDeviceUdn());
        List<ItemId> oldList = new ArrayList<ItemId>();
        for (Object aList : playQueue) {
            oldList.add((ItemId) aList);
        }
        SharedPreferences.Editor editor = prefs.edit();
        String json = gson.toJson(oldList);
        editor.putString("com.solrovia.playfi.sdk.dlna.dlna_play_queue_preference" + ms.getDeviceUdn(), json);
        playQueueMap.put(ms.getDeviceUdn(), ms);
        editor.putString("com.solrovia.playfi.sdk.dlna.dlna_play_queue_map_preference", gson.toJson(playQueueMap));
        editor.apply();
    }

    private void saveCurrentPlayingIndex(int currentlyPlayingIndex, MediaServer ms) {
        DlnaLogger.warning(TAG, LOG_PREFIX + "saveCurrentPlayingIndex - [" + currentlyPlayingIndex + "] ; mediaServer: [" + ms.getDeviceName() + "], UDN: " + ms.getDeviceUdn());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("com.solrovia.playfi.sdk.dlna.dlna_play_queue_currently_playing_preference" + ms.getDeviceUdn(), currentlyPlayingIndex);
        editor.apply();
    }

    /**
     * A saved snapshot whose URL array differs from the new server's leaves the current queue
     * untouched. If no snapshot exists, the UDN-keyed queue is still loaded.
     */
    private void loadPlayQueue(MediaServer newMediaServer) {
        DlnaLogger.warning(TAG, LOG_PREFIX + "loadPlayQueue - mediaServer: [" + newMediaServer.getDeviceName() + "], UDN: " + newMediaServer.getDeviceUdn());
        MediaServer savedMediaServer = playQueueMap.get(newMediaServer.getDeviceUdn());
        if (savedMediaServer != null && !Arrays.equals(savedMediaServer.getDeviceUrl(), newMediaServer.getDeviceUrl())) {
            DlnaLogger.debug(TAG, LOG_PREFIX + "savedMediaServer Url is not equal! savedMediaServer: [" + savedMediaServer + "], mediaServer: [" + newMediaServer + "]");
            return;
        }
        String json = prefs.getString("com.solrovia.playfi.sdk.dlna.dlna_play_queue_preference" + newMediaServer.getDeviceUdn(), null);
        // When no index was saved, playback position defaults to 0.
        int currentlyPlayingIndex = prefs.getInt("com.solrovia.playfi.sdk.dlna.dlna_play_queue_currently_playing_preference" + newMediaServer.getDeviceUdn(), 0);
        if (!TextUtils.isEmpty(json)) {
            Type type = new ItemIdListTypeToken(this).getType();
            ArrayList<ItemId> itemIdList = gson.fromJson(json, type);
            List<SongMetadata> oldList = new ArrayList<SongMetadata>();
            oldList.addAll(itemIdList);
            queueController.setPlayQueue(oldList, currentlyPlayingIndex);
        } else {
            // With no saved queue for this server, the queue is emptied so that tracks from
            // another server do not remain.
            queueController.clearPlayQueue(null, false);
        }
    }

    private void noOp() {
    }

    private void postQueueUpdate() {
        // Queue-change notifications are delivered on the main thread and not on the caller's
        // thread.
        mainHandler.post(new QueueUpdateTask(this));
    }

    // Rethrows checked exceptions from the native browse call without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final DlnaSingleton instance = new DlnaSingleton();
    }
}
