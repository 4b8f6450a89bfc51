/*
 * Runs playback for four zones, each with its own ZoneState and a MediaRecorderGst that is created
 * on first use and then kept. A start goes through play: it resolves the URL, checks the paired
 * speaker and port, then, under lock, calls the recorder's checkType, setOutputHost and prepare,
 * and finally starts StreamingService. When a recorder is ready, setScreenOffForZone(false)
 * applies any saved offset, calls playGst and starts a per-zone Timer that posts progress. At the
 * end of a track, setScreenOffForZone(true) either replays (REPEAT_ONE) or asks the zone's
 * registered PlayerBase3 for the next track. Every state change goes through setSystemState, which
 * mirrors the state to the controller and triggers a notification refresh broadcast, and every
 * listener is called by posting to the main thread. initialize must come first, since context, the
 * broadcast manager and the media session are only set there.
 */
package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.directstream.SolroviaRtpSender;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.StateCallback;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The player engine. It owns one MediaRecorderGst per zone, which reads a track and streams it to
 * the zone's paired speaker, keeps each zone's playback state, and reports to the registered
 * listeners. It also builds the playback notification that StreamingService shows, with its media
 * session and buttons. PlayerManager is its public face.
 */
public class PlayerSingleton {

    /** Zones 0 to 3 can play; the redistribution, rear-channel and remote-control zones cannot. */
    private static final int ZONE_COUNT = 4;

    /** Recorder events are handled under this lock, so a zone's prepare and error never interleave. */
    final Object timerLock = new Object();

    /** Guards the start, stop and chunk requests of every zone. */
    final Object lock = new Object();

    /**
     * Indexed by the controller's zone index. Entries are never null: the constructor fills all
     * four, and releaseState replaces each one with a fresh ZoneState that carries the old
     * recorder over.
     */
    final ZoneState[] zoneStates = new ZoneState[ZONE_COUNT];

    /**
     * Application context taken in initialize and null before it. While it is null, validateUrl
     * answers UNSUPPORTED, startStreamingService does nothing and getNotification returns null.
     */
    Context context;

    /** The zone shown in the notification: the zone that last started playback. */
    ZoneId currentZone = ZoneId.ZONE_0;

    /** The remote session shown in the notification, or null while a zone of this app plays. */
    PlayFiSession currentTrack;

    /** While set, a repeated notification button press within lastUpdateTime ms is ignored. */
    boolean isLoading;
    /**
     * Written together with isLoading by setTimedFlag; it defaults to one second.
     */
    long lastUpdateTime = 1000L;

    /**
     * Obtained in initialize. Until then, refreshNotification sends nothing and tryServiceLogin
     * returns false.
     */
    LocalBroadcastManager localBroadcastManager;

    boolean firstLaunch = true;

    /** Position in seconds reached by the last seek. */
    int currentDeviceIndex;

    /** Remote sessions are followed (and shown in the notification) only while this is set. */
    boolean isPlaybackActive;
    /**
     * Cleared by updateSession each time a remote session is shown.
     */
    boolean isSessionChanged;

    PendingIntent alarmIntent;
    AlarmManager alarmManager;

    /**
     * Set only at the very end of initialize. If set-up throws part-way, it stays false and the
     * next call runs the whole set-up again.
     */
    private boolean initialized;
    /**
     * Set true by play once the output host is set up; apart from that, only setSessionActive
     * changes it.
     */
    private boolean sessionActive;
    /**
     * Written by setPlaybackEnabled. While it is false, startStreamingService starts no service
     * and getNotification returns null.
     */
    private boolean notificationsEnabled = true;
    /**
     * Written by setLooping; pulseWakeLock does nothing unless it is set.
     */
    private boolean keepAliveEnabled;
    /**
     * Written by setMuted; registerCallbacksOnReconnect restarts a re-paired zone only while it is
     * set.
     */
    private boolean autoResumeEnabled;
    /**
     * Set by startStreamingService after it asks for the service, or by setForegroundEnabled;
     * refreshNotification sends its update broadcast only while it is set.
     */
    private boolean foregroundEnabled;
    /**
     * Read back through isPauseOnPhoneCall; it defaults to pausing.
     */
    private boolean pauseOnPhoneCall = true;
    private boolean keepScreenOn;
    /**
     * Global shuffle fallback. isShuffling ORs it with the zone's own flag, but only when the
     * current source has no entry in sourceShuffleModes.
     */
    private boolean shuffleEnabled;
    /**
     * This flag and the next are one-shot: the consume methods return the flag and clear it, so
     * only the first caller after a set sees true.
     */
    private boolean pendingRefresh;
    private boolean pendingResume;
    /**
     * Starts when the singleton is built, on the elapsed-realtime clock. That clock keeps counting
     * through deep sleep and ignores wall-clock changes.
     */
    private long lastActivityTime = SystemClock.elapsedRealtime();
    /**
     * Stored by setOpusEncodingComplexity and returned as is by getLastStoppedIndex; it defaults
     * to 10.
     */
    private int opusComplexity = 10;

    /**
     * Replaced by a copy of the list passed to initialize, so later changes to the caller's list
     * do not reach it. An empty list makes canPlaySource accept any source.
     */
    private List<PlayerFeatures> capabilities = new ArrayList<>();
    /**
     * Per-source overrides. getRepeatMode returns the mapped mode before it looks at the zone's
     * own repeat flag, and a source with no entry falls through to that flag. A later call for the
     * same source replaces the earlier mode.
     */
    private final Map<MediaSourceType, RepeatMode> sourceRepeatModes = new EnumMap<>(MediaSourceType.class);
    /**
     * Per-source shuffle overrides. When an entry exists, isShuffling returns it outright and
     * ignores both the zone flag and shuffleEnabled.
     */
    private final Map<MediaSourceType, Boolean> sourceShuffleModes = new EnumMap<>(MediaSourceType.class);

    /**
     * Returned by both getErrorListener and getLogger.
     */
    private ResponseCallback errorListener;
    private StateCallback stateCallback;
    /**
     * Holds at most one resolver. removeUrlResolver clears it only when given the same instance,
     * so removing an old resolver cannot drop a newer one.
     */
    private StreamUrlResolver urlResolver;
    /**
     * Copy-on-write, so updateZoneAudio can iterate while callbacks are added or removed on other
     * threads; addListener keeps each callback only once.
     */
    private final List<TrackCallback> trackCallbacks = new CopyOnWriteArrayList<>();

    /** Notification resources handed over by PlayerManager.configureOutputs. */
    private int notificationIconId = -1;
    /**
     * While not positive, getNotification shows the app's label from the package manager instead.
     */
    private int appNameId = -1;

    /**
     * Created in initialize and null before it. getNotification, stopRemoteMediaSession and
     * registerTrackCallback skip their session work while it is null.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Created on the first pulseWakeLock and reused; each pulse acquires it again with a 60-second
     * timeout.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Every listener and callback in this class runs through a post to this handler, so listeners
     * always run on the main thread whichever thread raised the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * State of one zone. The recorder and listener fields are read by the package's listener and
     * task classes.
     */
    static class ZoneState {
        /**
         * Created by the first getRecorder and kept across tracks. releaseZone releases it but
         * leaves the field set, and releaseState carries it into the new ZoneState.
         */
        MediaRecorderGst recorder;
        /**
         * Track last handed to play or set by setSongMetadata. Stopping does not clear it, which
         * lets updateZoneState replay it; only setSongMetadata(null) does.
         */
        SongMetadata track;
        /**
         * Text used when the track has no title. play fills it with the song name when no
         * description is passed.
         */
        String description;
        /**
         * Source confirmed by setAudioContentSource; getCurrentSource prefers audioContentSource
         * while that is non-null.
         */
        MediaSourceType sourceType = MediaSourceType.NO_MUSIC_SOURCE;
        /**
         * Source held before the last setAudioContentSource. updateZoneState falls back to it when
         * the zone was stopped to NO_MUSIC_SOURCE.
         */
        MediaSourceType previousSource = MediaSourceType.NO_MUSIC_SOURCE;
        /** Source of a started track, applied once its data flows. */
        MediaSourceType audioContentSource;
        /**
         * Format the recorder reported for the URL in play; codes that InputFormat does not know
         * become INPUT_FORMAT_UNKNOWN.
         */
        InputFormat inputFormat = InputFormat.INPUT_FORMAT_UNKNOWN;
        AlbumColumns.PlayerState state = AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE;
        /**
         * Picks the bitrate passed to setOutputHost on the next play; a stream that is already
         * running keeps its bitrate.
         */
        AudioQuality audioQuality = AudioQuality.HIGH;
        /**
         * Host part of the address:port string built in play. play refuses the zone while it is
         * null.
         */
        String speakerAddress;
        /**
         * Non-null only between startPositionTimer and cancelTimer. Without force,
         * updateZoneStatus skips a zone whose timer is null.
         */
        Timer timer;
        /**
         * The last loaded album art and, on the next line, the URL it came from. updateAlbumArt
         * skips a reload only when the track's URL is non-null and equals artworkUrl.
         */
        Bitmap artwork;
        String artworkUrl;
        /**
         * getPendingCountForZone reports its size, or 0 while it is null.
         */
        List<SongMetadata> metadataList;
        /**
         * Position in whole seconds, written by ElapsedTimeTask from the recorder's milliseconds
         * and by seekPosition.
         */
        int elapsedTime;
        /**
         * Resume point in seconds. seekIfReconnected seeks to it times 1000 once resumePending is
         * set.
         */
        int elapsedSeconds;
        boolean resumePending;
        /**
         * Start point in milliseconds for the next ready recorder. setScreenOffForZone seeks there
         * before playGst when it is positive, and stopPlayback resets it to 0.
         */
        long positionOffset;
        /**
         * Reset to 0 by stopZone when the speaker reports a track change.
         */
        long totalBytesSent;
        /**
         * -1 means not known. play sets it back to -1, and the end of a track sets it to 0.
         */
        long bytesRemaining = -1;
        int chunkSize = 32768;
        /**
         * Code of the last stream error. play clears it to 0, and isBuffering reports buffering
         * only while it is 0.
         */
        int errorCode;
        int lastErrorCode;
        /**
         * Counts buffer underruns since the last resetZonePlayback; getUnderrunCount and
         * getPendingCount both return it.
         */
        int underrunCount;
        int volumeLevel;
        /**
         * True from play until stopPlayback; isBuffering needs it.
         */
        boolean isActive;
        /**
         * Set by play when the track carries an album-art URI.
         */
        boolean albumArtPending;
        boolean pausedByCall;
        /**
         * True once the recorder reached the end of the track. isSeekable reports it, and play,
         * resetZonePlayback and stopZone clear it.
         */
        boolean allDataSent;
        /**
         * Returned by isRepeating and written by setSeekable and resetZonePlayback.
         */
        boolean seeking;
        /**
         * Set by seekToSeconds before its seek thread starts, and cleared by resetZonePlayback.
         */
        boolean seekInProgress;
        boolean seekComplete;
        boolean handlingRequest;
        boolean streamingData;
        boolean metadataRequested;
        boolean metadataPending;
        /**
         * Set when the speaker reports that it started the stream, through releaseZone(int), or by
         * setZonePlaying; play and stopPlayback clear it.
         */
        boolean playbackStarted;
        boolean trackPending;
        boolean repeat;
        boolean shuffle;
        /**
         * Starts true; isPowerOn also requires the zone to be streaming.
         */
        boolean powerOn = true;
        /**
         * The four listener lists are copy-on-write so events can be posted while the lists
         * change. Each add method keeps a listener only once, and releaseCallbacks empties all
         * four.
         */
        final List<PlaybackStateListener> playbackListeners = new CopyOnWriteArrayList<>();
        final List<PlaybackMetadataListener> metadataListeners = new CopyOnWriteArrayList<>();
        final List<PlaybackProgressListener> progressListeners = new CopyOnWriteArrayList<>();
        final List<AlbumArtListener> artListeners = new CopyOnWriteArrayList<>();
        /** The player interface the zone's music service registered; it moves between tracks. */
        PlayerBase3 handler;
        /**
         * Typed views of handler, filled by registerHandler for each interface the handler
         * implements. A field keeps its old value when a later handler lacks that interface.
         */
        LegacyPlaybackController nowPlayingHandler;
        LegacyPlaybackController iHeartCustomRadio;
        LegacyPlayerFull pandora;
        LegacyDeviceListener siriusXm;
        LegacyPlaybackHandler2 googlePlay;
        PlayerLoadControl dropbox;
        ExtendedPlayerControl amazon;
        LegacyStreamHandler tuneIn;
        LegacyPlayerStatus soundMachine;
    }

    /**
     * Reports the zone's position to its progress listeners on the main thread.
     */
    class ElapsedTimeTask extends TimerTask {
        /**
         * The zone state is looked up again on every run, so a ZoneState replaced by releaseState
         * is picked up.
         */
        final ZoneId zone;

        ElapsedTimeTask(ZoneId zone) {
            this.zone = zone;
        }

        @Override
        public void run() {
            ZoneState state = getState(zone);
            // Runs on the timer thread. A zone that is paused or stopped sends nothing, which
            // covers a run that races with cancelTimer.
            if (state == null || state.state != AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE) {
                return;
            }
            // Milliseconds from the recorder, 0 while stopped. elapsedTime keeps whole seconds, so
            // 61500 ms stores 61.
            int position = (int) getPlaybackPosition(zone);
            state.elapsedTime = position / 1000;
            // getDurationSeconds truncates to seconds before this turns it back into ms, so a
            // 185700 ms track is reported as 185000.
            int duration = getDurationSeconds(zone) * 1000;
            for (PlaybackProgressListener listener : state.progressListeners) {
                // One post per listener, each carrying the same source, position and duration.
                mainHandler.post(new NotifyTask(this, listener, getCurrentSource(zone), position, duration));
            }
        }
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, lazily and thread-safely, when getInstance first
     * touches this class.
     */
    private static class InstanceHolder {
        private static final PlayerSingleton INSTANCE = new PlayerSingleton();
    }

    public static PlayerSingleton getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private, so the holder's instance is the only one. Each zone starts paired-not-streaming
     * with no recorder.
     */
    private PlayerSingleton() {
        for (int i = 0; i < ZONE_COUNT; i++) {
            zoneStates[i] = new ZoneState();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Set-up
    // --------------------------------------------------------------------------------------------

    /**
     * Loads the media libraries and hooks the engine to the notification buttons, the media
     * session, the phone state and the controller's volume events. Later calls with the same
     * context only replace the capabilities.
     */
    synchronized void initialize(Context applicationContext, List<PlayerFeatures> capabilityList) {
        // The capability list is copied and replaced on every call, even when the rest of set-up
        // is skipped.
        capabilities = new ArrayList<>(capabilityList);
        // Only a repeat call with the same context returns here. A different context runs set-up
        // again and registers a further set of receivers, a phone listener and a media session.
        if (initialized && context == applicationContext) {
            return;
        }
        context = applicationContext;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        MediaLibraries.loadLibraries();

        // Each action is the package name with the fixed suffix appended directly, with no
        // separator. buttonIntent builds the same strings, so the two must stay in step.
        IntentFilter buttons = new IntentFilter();
        buttons.addAction(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_NEXT_BUTTON");
        buttons.addAction(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PREVIOUS_BUTTON");
        buttons.addAction(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON");
        buttons.addAction(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
        // Both receivers go through registerReceiver, which marks them not exported from API 33
        // on.
        registerReceiver(new NotificationActionReceiver(this), buttons);
        registerReceiver(new ScreenWakeReceiver(this), new IntentFilter(Intent.ACTION_SCREEN_OFF));

        mediaSession = new MediaSessionCompat(context, "PlayFiPlayer");
        mediaSession.setCallback(new MediaSessionCallback(this, null));
        // The provider gets absolute control and the values 100 and 0, together with the
        // controller it talks to.
        VolumeProviderCompat volumeProvider = new LocalVolumeProvider(this, VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE,
                100, 0, PlayFiController.getInstance());
        // Remote playback makes the system volume keys drive this provider instead of the device's
        // own stream volume.
        mediaSession.setPlaybackToRemote(volumeProvider);
        // The controller's volume events get the same provider instance the media session uses.
        PlayFiController.getInstance().setCallback(new VolumeEventListener(this, PlayFiController.getInstance(), volumeProvider));

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // listen throws SecurityException without phone-state permission. That is logged, and
            // set-up carries on without call-state events.
            try {
                telephony.listen(new PhoneCallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - no phone state permission: " + e);
            }
        }
        // Set last, so the engine counts as initialized only once every step above has run.
        initialized = true;
    }

    private void registerReceiver(android.content.BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the flag form is used so the receivers are not exported; older platforms
        // have no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * Resources of the notification: its small icon and the app name it shows. The notification
     * draws its buttons with the platform's media icons, so the other ids go unused.
     */
    void configureOutputs(int redIconId, int greenIconId, int backArrowId, int forwardArrowId, int headerIconId,
                          int forwardTalkArrowId, int backwardTalkArrowId, int loadingAnimationId,
                          int notificationIconId, int playStateId, int pauseStateId, int blueskyIconId,
                          int googleCastIconId, int timeoutStringId, int appNameId, Class<?> activityClass) {
        this.notificationIconId = notificationIconId;
        this.appNameId = appNameId;
    }

    /** Icons of the input sources, which the notification does not show. */
    void configureInputs(int... ids) {
    }

    /**
     * Notification icons, from the reserved command 391814: the small icon is taken, the button
     * icons go unused as in configureOutputs.
     */
    void configureChannels(Integer notificationIcon, Integer defaultArt, Map defaultArtIds, Integer... buttonIds) {
        // A null icon keeps the current one.
        if (notificationIcon != null) {
            notificationIconId = notificationIcon;
        }
    }

    /** Station notification icons, from the reserved command 391805, which the notification does not show. */
    void onTimeUpdated(Integer... ids) {
    }

    void setOpusEncodingComplexity(Integer complexity) {
        // The Integer is unboxed, so a null argument throws NullPointerException.
        opusComplexity = complexity;
    }

    int getLastStoppedIndex() {
        // Returns the stored Opus complexity, 10 unless set.
        return opusComplexity;
    }

    ResponseCallback getErrorListener() {
        return errorListener;
    }

    ResponseCallback getLogger() {
        // Same listener as getErrorListener.
        return errorListener;
    }

    void setErrorListener(ResponseCallback listener) {
        errorListener = listener;
    }

    void setStateCallback(StateCallback callback) {
        stateCallback = callback;
    }

    void reportError(String message) {
        // Only logs; no listener is told.
        SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - " + message);
    }

    void setUrlResolver(StreamUrlResolver resolver) {
        urlResolver = resolver;
    }

    void removeUrlResolver(StreamUrlResolver resolver) {
        // Compared by reference, so removing with an equal but different object leaves the
        // resolver in place.
        if (urlResolver == resolver) {
            urlResolver = null;
        }
    }

    void setTimedFlag(boolean flag, long time) {
        // Takes effect at the next startPositionTimer; timers already running keep their period.
        isLoading = flag;
        lastUpdateTime = time;
    }

    void setPauseOnPhoneCall(boolean shouldPause) {
        pauseOnPhoneCall = shouldPause;
    }

    boolean isPauseOnPhoneCall() {
        return pauseOnPhoneCall;
    }

    /** Keep Screen On (Settings › Advanced): the app's activities keep the screen on while set. */
    void setKeepScreenOn(boolean enabled) {
        keepScreenOn = enabled;
    }

    boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    void setShuffle(boolean enabled) {
        shuffleEnabled = enabled;
    }

    /** Restart of the zone's track after a reconnect. */
    void setMuted(boolean autoResume) {
        autoResumeEnabled = autoResume;
    }

    /** Keeps the device awake while playing, through the screen-off alarm. */
    void setLooping(boolean keepAlive) {
        keepAliveEnabled = keepAlive;
    }

    void setPlaybackEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    /** Follow remote sessions and show them in the notification. */
    void setPlayingState(boolean enabled) {
        isPlaybackActive = enabled;
    }

    void setSourceSettings(MediaSourceType sourceType, RepeatMode mode) {
        // A later call for the same source replaces the earlier mode.
        sourceRepeatModes.put(sourceType, mode);
    }

    void setSourceEnabled(MediaSourceType sourceType, boolean shuffle) {
        sourceShuffleModes.put(sourceType, shuffle);
    }

    void setAudioResolution(ZoneId zone, AudioQuality quality) {
        ZoneState state = getState(zone);
        if (state != null) {
            // Applies from the next play, where bitrateOf reads it.
            state.audioQuality = quality;
        }
    }

    AudioQuality getAudioState(ZoneId zone) {
        ZoneState state = getState(zone);
        // An unknown zone reports HIGH, the same default a new ZoneState has.
        return state != null ? state.audioQuality : AudioQuality.HIGH;
    }

    void setForegroundEnabled(boolean enabled) {
        foregroundEnabled = enabled;
    }

    void setPendingRefresh() {
        pendingRefresh = true;
    }

    boolean consumePendingRefresh() {
        // Read and clear, so a second call in a row returns false.
        boolean pending = pendingRefresh;
        pendingRefresh = false;
        return pending;
    }

    void setPendingResume() {
        pendingResume = true;
    }

    boolean consumePendingResume() {
        boolean pending = pendingResume;
        pendingResume = false;
        return pending;
    }

    void markActivity() {
        lastActivityTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the last user activity. */
    long getElapsedTime() {
        return SystemClock.elapsedRealtime() - lastActivityTime;
    }

    /**
     * Holds a short wake lock while a zone plays, so the stream goes on with the screen off.
     */
    void pulseWakeLock(Context receiverContext) {
        // Does nothing unless keep-alive is on and some zone is streaming; a paused zone does not
        // count.
        if (!keepAliveEnabled || !isRunning()) {
            return;
        }
        PowerManager power = (PowerManager) receiverContext.getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            // Built once with a partial lock, which keeps the CPU running but not the screen.
            if (wakeLock == null) {
                wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayFi:player");
            }
            // A timed acquire releases itself after 60 s, so a pulse that is not repeated cannot
            // hold the CPU awake.
            wakeLock.acquire(60 * 1000L);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Zones
    // --------------------------------------------------------------------------------------------

    private int indexOf(ZoneId zone) {
        // Maps a zone to its slot through the controller. Every caller treats -1 as not one of
        // this engine's zones.
        if (zone == null) {
            return -1;
        }
        int index = PlayFiController.getInstance().getZoneIndex(zone);
        // Indexes outside 0 to 3 count as unknown; for example, 5 gives -1.
        return index >= 0 && index < ZONE_COUNT ? index : -1;
    }

    private ZoneState getState(ZoneId zone) {
        int index = indexOf(zone);
        // Null for any zone indexOf rejects; most callers check and return early.
        return index < 0 ? null : zoneStates[index];
    }

    private ZoneId zoneAt(int index) {
        // Reverse lookup through the controller, used where recorder events arrive carrying only
        // an index.
        return PlayFiController.getInstance().getZoneForIndex(index);
    }

    boolean isZoneValid(ZoneId zone) {
        return indexOf(zone) >= 0;
    }

    ZoneId getCurrentZone() {
        return currentZone;
    }

    /** Shows the zone in the notification instead of a remote session. */
    void setActiveZone(ZoneId zone) {
        // An unknown zone leaves both currentZone and the remote session untouched.
        if (isZoneValid(zone)) {
            currentZone = zone;
            currentTrack = null;
            refreshNotification();
        }
    }

    boolean matchesActiveZone(Object zone) {
        // Compared with ==, so only the same object as currentZone matches.
        boolean matches = zone == currentZone;
        if (matches) {
            refreshNotification();
        }
        return matches;
    }

    /** The controller tells the zone's paired speaker address. */
    void setChannelName(String address, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.speakerAddress = address;
        }
    }

    boolean isZoneTracked(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.track != null;
    }

    boolean isZoneInUse(ZoneId zone) {
        // A source still pending in audioContentSource also counts as in use.
        return getCurrentSource(zone) != MediaSourceType.NO_MUSIC_SOURCE;
    }

    boolean isSessionActive() {
        return sessionActive;
    }

    void setSessionActive(boolean active) {
        sessionActive = active;
    }

    // --------------------------------------------------------------------------------------------
    // Starting playback
    // --------------------------------------------------------------------------------------------

    /**
     * Plays a track on the zone. The result tells whether the track could be handed to the
     * recorder; errors of the stream itself reach the zone's state listeners later.
     */
    FileCheckError startPlayback(SongMetadata track, ZoneId zone, MediaSourceType sourceType) {
        // A null track is refused here because play dereferences it.
        if (track == null) {
            return FileCheckError.INVALID_METADATA;
        }
        // No description is passed, so play falls back to the song name.
        return play(track, null, sourceType, zone);
    }

    FileCheckError startStream(String songUri, String containerName, String containerId, String userName,
                               String songName, String artistName, String albumName, String albumArtUri,
                               MediaSourceType sourceType, String contentType, String extra, ZoneId zone) {
        if (songUri == null) {
            // A stream without a URL clears the zone's now-playing metadata.
            setSongMetadata(null, zone);
            // The metadata is cleared before the error is returned.
            return FileCheckError.INVALID_URL;
        }
        SongMetadata track = new SongMetadata(songUri, containerName, containerId, userName, songName, artistName,
                contentType, albumName, albumArtUri, extra);
        return play(track, null, sourceType, zone);
    }

    /**
     * Passes a user's music-service sign-in to the zone's speaker, which logs in to the service
     * itself.
     */
    void playSource(ZoneId zone, String userName, String password, MediaSourceType sourceType,
                    String sessionToken, boolean notifyZone) {
        int index = indexOf(zone);
        // An unknown zone or a null source does nothing and reports nothing.
        if (index < 0 || sourceType == null) {
            return;
        }
        // Sent as a raw command array to the zone's index: the command id, then the source label,
        // token, user name, password and notify flag, in that order.
        PlayFiController.getInstance().dispatchRaw(index, new Object[]{8459023, sourceType.getLabel(), sessionToken,
                userName, password, notifyZone});
    }

    /**
     * Shared start path for startPlayback, startStream, the repeat-one replay and updateZoneState.
     * The cheap checks come first and change nothing: zone, URL, resolver, then paired speaker and
     * port. Only then, under lock, is the old stream stopped and the new track's state written. If
     * setOutputHost or prepare fails, audioContentSource goes back to null so the zone is not seen
     * as waiting, but the new track and the other reset fields remain.
     */
    private FileCheckError play(SongMetadata track, String description, MediaSourceType sourceType, ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return FileCheckError.UNSUPPORTED;
        }
        String url = track.getSongURI();
        // Both null and empty URLs are refused; the recorder checks the URL further later.
        if (url == null || url.isEmpty()) {
            return FileCheckError.INVALID_URL;
        }
        // The resolver hosts local files on the app's web server; a remote stream keeps its own URL.
        if (urlResolver != null && !url.startsWith("http")) {
            // A null answer keeps the original URL, so a resolver can pass over paths it does not
            // host.
            String resolved = urlResolver.resolveUrl(zone, url);
            if (resolved != null) {
                url = resolved;
            }
        }
        ZoneState state = zoneStates[index];
        // A port of 0 or less means the controller knows no stream port for the zone.
        int port = PlayFiController.getInstance().getZonePort(zone);
        if (state.speakerAddress == null || port <= 0) {
            SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - zone " + zone + " has no paired speaker");
            return FileCheckError.UNSUPPORTED;
        }
        // Pause, resume and stop take the same lock, so they cannot interleave with the switch
        // from the old track to the new one.
        synchronized (lock) {
            MediaRecorderGst recorder = getRecorder(index);
            // A streaming or paused zone is stopped without notifying first, so a track change
            // sends no END_OF_PLAY_QUEUE to listeners.
            if (state.state != AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE) {
                stopPlayback(false, zone);
            }
            state.track = track;
            state.description = description != null ? description : track.getSongName();
            // From here isWaiting reports true until setAudioContentSource applies the source or
            // the start fails.
            state.audioContentSource = sourceType;
            state.errorCode = 0;
            state.allDataSent = false;
            state.bytesRemaining = -1;
            state.isActive = true;
            state.playbackStarted = false;
            state.albumArtPending = track.getAlbumArtURI() != null;
            // checkType is asked before the file location is set; its int code becomes
            // INPUT_FORMAT_UNKNOWN when InputFormat does not know it.
            state.inputFormat = toInputFormat(recorder.checkType(index, url));
            recorder.setAudioFileLocation(index, url);
            // The output target is speakerAddress, a colon and the port: for example, "speaker"
            // and 5000 give "speaker:5000". The bitrate comes from the zone's quality. A false
            // result aborts the start before currentZone changes.
            if (!recorder.setOutputHost(index, url, state.speakerAddress + ":" + port, 44100, 2, 16,
                    MediaRecorderGst.ENCODING_AUTO, bitrateOf(state.audioQuality), 65536, 65536, 10000, 3, false, 0)) {
                state.audioContentSource = null;
                return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
            }
            // currentZone moves to this zone before prepare, so the notification follows it even
            // if prepare then fails.
            currentZone = zone;
            currentTrack = null;
            sessionActive = true;
            if (!recorder.prepare(index)) {
                state.audioContentSource = null;
                return FileCheckError.ERROR_IN_CHECKTYPE;
            }
        }
        // The foreground service starts outside the lock, and only after prepare succeeded.
        startStreamingService();
        return FileCheckError.NO_ERROR;
    }

    /**
     * The zone's recorder, created once and kept: a collected recorder's finalize clears the
     * completion messages that every recorder shares. Its listeners are set again on each use,
     * since release drops them.
     */
    private MediaRecorderGst getRecorder(int index) {
        ZoneState state = zoneStates[index];
        if (state.recorder == null) {
            // Before initialize the context is null, and the recorder is built with a null library
            // path.
            String libraryPath = context != null ? context.getApplicationInfo().nativeLibraryDir : null;
            state.recorder = new MediaRecorderGst(index, libraryPath);
        }
        MediaRecorderGst recorder = state.recorder;
        // Fresh listener objects are made on every call, even when the recorder already existed.
        recorder.setOnPreparedListener(new PreparedListener(this));
        recorder.setOnCompletionListener(new CompletionListener(this));
        recorder.setOnErrorListener(new PlayerErrorListener(this));
        recorder.setOnStreamSuccessListener(new StreamSuccessListener(this));
        recorder.setOnGotTagsListener(new TagsListener(this));
        recorder.setOnGotIcecastTagsListener(new IcecastTagsListener(this, index));
        return recorder;
    }

    private static int bitrateOf(AudioQuality quality) {
        // Quality maps to bitrate: STANDARD gives 128000, MAX 1411200, and HIGH or any other value
        // 320000. A null quality throws NullPointerException in the switch.
        switch (quality) {
            case STANDARD:
                return 128000;
            case MAX:
                return 1411200;
            default:
                return 320000;
        }
    }

    private static InputFormat toInputFormat(int code) {
        // A code with no matching InputFormat throws IllegalArgumentException, which becomes
        // INPUT_FORMAT_UNKNOWN instead of failing the caller.
        try {
            return InputFormat.fromCode(code);
        } catch (IllegalArgumentException e) {
            return InputFormat.INPUT_FORMAT_UNKNOWN;
        }
    }

    /**
     * Asks the recorder what the URL holds, without playing it.
     */
    FileCheckError validateUrl(String url, ZoneId zone) {
        int index = indexOf(zone);
        // The URL is checked before the zone, so an empty URL on an unknown zone gives INVALID_URL
        // rather than UNSUPPORTED.
        if (url == null || url.isEmpty()) {
            return FileCheckError.INVALID_URL;
        }
        if (index < 0 || context == null) {
            return FileCheckError.UNSUPPORTED;
        }
        // As a side effect, the zone's recorder is created here if it did not exist yet.
        InputFormat format = toInputFormat(getRecorder(index).checkType(index, url));
        // A timeout is reported as a connection failure, and an encrypted file as an unsupported
        // format. Every format not listed here counts as playable.
        switch (format) {
            case INPUT_FORMAT_NOT_SUPPORTED:
                return FileCheckError.UNSUPPORTED_FILE_FORMAT;
            case INPUT_FORMAT_UNKNOWN:
                return FileCheckError.UNKNOWN_FILE_FORMAT;
            case INPUT_FORMAT_CHECKTYPE_FORBIDDEN_URL:
                return FileCheckError.CHECKTYPE_FORBIDDEN_URL;
            case INPUT_FORMAT_CHECKTYPE_TIMEOUT:
                return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
            case INPUT_FORMAT_ENCRYPTED:
                return FileCheckError.UNSUPPORTED_FILE_FORMAT;
            default:
                return FileCheckError.NO_ERROR;
        }
    }

    boolean checkSource(String url) {
        // Always checks against currentZone, not a zone of the caller's choice.
        return validateUrl(url, currentZone) == FileCheckError.NO_ERROR;
    }

    /**
     * A source can be played when a music service reported it, or when no service reported any.
     */
    boolean canPlaySource(DeviceGroup deviceGroup, MediaSourceType sourceType, ZoneId zone) {
        if (deviceGroup == null || !isZoneValid(zone)) {
            return false;
        }
        // deviceGroup is only checked for null. For example, with capabilities for source A only,
        // B gives false; with no capabilities at all, any source passes.
        return capabilities.isEmpty() || getCapability(sourceType) != null;
    }

    private PlayerFeatures getCapability(MediaSourceType sourceType) {
        // Linear search returning the first capability whose source type matches, or null.
        for (PlayerFeatures capability : capabilities) {
            if (capability.getSourceType() == sourceType) {
                return capability;
            }
        }
        return null;
    }

    /** Tracks can be sought; radio streams cannot. */
    boolean supportsSeekTo(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null || state.track == null) {
            return false;
        }
        PlayerFeatures capability = getCapability(getCurrentSource(zone));
        // A source with no capability entry counts as seekable.
        return capability == null || !capability.isRadio();
    }

    FileCheckError sendAudio(short[] payload, SolroviaRtpSender sender, AtomicLong payloadLength) {
        if (payload == null || sender == null) {
            return FileCheckError.INVALID_METADATA;
        }
        // payloadLength receives whatever the sender returns; it is left unchanged when the
        // payload or the sender is null.
        payloadLength.set(sender.sendAudio(payload, payload.length));
        return FileCheckError.NO_ERROR;
    }

    // --------------------------------------------------------------------------------------------
    // Recorder events (called by the listener classes)
    // --------------------------------------------------------------------------------------------

    void resetZonePlayback(ZoneId zone) {
        ZoneState state = getState(zone);
        // Clears the end-of-data, seek and underrun bookkeeping but leaves the track and the
        // player state alone.
        if (state != null) {
            state.allDataSent = false;
            state.seeking = false;
            state.seekInProgress = false;
            state.underrunCount = 0;
        }
    }

    void setPlaybackPosition(long positionMs, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            // Milliseconds; the next ready recorder seeks there before it plays.
            state.positionOffset = positionMs;
        }
    }

    /** Shows the zone's state in the notification when it is the zone shown. */
    void refreshZoneState(boolean force, ZoneId zone) {
        if (force || zone == currentZone) {
            refreshNotification();
        }
    }

    /** Reports the zone's position to its progress listeners now. */
    void updateZoneStatus(boolean force, ZoneId zone) {
        ZoneState state = getState(zone);
        // Without force, nothing is sent unless the zone's progress timer is running.
        if (state == null || (!force && state.timer == null)) {
            return;
        }
        int position = (int) getPlaybackPosition(zone);
        int duration = getDurationSeconds(zone) * 1000;
        // The new task is handed to NotifyTask but is never scheduled.
        ElapsedTimeTask task = new ElapsedTimeTask(zone);
        for (PlaybackProgressListener listener : state.progressListeners) {
            mainHandler.post(new NotifyTask(task, listener, getCurrentSource(zone), position, duration));
        }
    }

    /** Tells the metadata listeners that the zone's track started. */
    void updateZoneMetadata(boolean force, ZoneId zone) {
        ZoneState state = getState(zone);
        // With force, the event goes out even when the track is null, and the null becomes the
        // payload.
        if (state != null && (force || state.track != null)) {
            // The payload is set on the PLAY_STARTED event object itself before the listeners are
            // posted.
            PlayerEvent.PLAY_STARTED.setPayload(state.track);
            notifyMetadataListeners(zone, PlayerEvent.PLAY_STARTED);
        }
    }

    /**
     * A recorder became ready (ended false) or reached the end of its track (ended true).
     */
    void setScreenOffForZone(boolean ended, ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return;
        }
        ZoneState state = zoneStates[index];
        // Ready branch. Under lock, a zone without a recorder or a track, or one already
        // streaming, is left alone, so a repeated ready event cannot start it twice.
        if (!ended) {
            synchronized (lock) {
                if (state.recorder == null || state.track == null
                        || state.state == AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE) {
                    return;
                }
                // A saved offset is applied before playGst: for example, setPlaybackOffset(90) on
                // a stopped zone stores 90000, and the stream starts 90 s in.
                if (state.positionOffset > 0) {
                    state.recorder.seekTo(index, (int) state.positionOffset);
                }
                // State and timer change only when playGst reports success; otherwise the zone
                // keeps its old state.
                if (state.recorder.playGst(index)) {
                    setSystemState(AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE, true, zone);
                    startPositionTimer(zone);
                }
            }
            return;
        }
        SdkLogger.info("sdk.singleton", "PlayFiPlayerSingleton - end of track on zone " + zone);
        // End branch. State and timer are settled under lock before listeners hear END_OF_TRACK,
        // which goes out after the lock is released.
        synchronized (lock) {
            state.allDataSent = true;
            state.bytesRemaining = 0;
            cancelTimer(state);
            setSystemState(AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE, true, zone);
        }
        notifyMetadataListeners(zone, PlayerEvent.END_OF_TRACK);
        // REPEAT_ONE replays through play with the kept description and the current source. Any
        // other mode, REPEAT_ALL included, asks the zone's service for the next track, and
        // END_OF_PLAY_QUEUE goes out when none starts.
        if (getRepeatMode(zone) == RepeatMode.REPEAT_ONE && state.track != null) {
            play(state.track, state.description, getCurrentSource(zone), zone);
        } else if (!goToNextTrack(false, zone, false)) {
            notifyMetadataListeners(zone, PlayerEvent.END_OF_PLAY_QUEUE);
        }
    }

    void seekIfReconnected(ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return;
        }
        ZoneState state = zoneStates[index];
        // One-shot: resumePending is cleared before the seek, so a second reconnect event does not
        // seek again. A resume point of 0 seconds means no seek.
        if (state.resumePending && state.elapsedSeconds > 0 && state.recorder != null) {
            state.resumePending = false;
            state.recorder.seekTo(index, state.elapsedSeconds * 1000);
        }
    }

    boolean isWaiting(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.audioContentSource != null;
    }

    /**
     * Makes the source the zone's current one. Returns whether that changed the zone's source.
     */
    boolean setAudioContentSource(MediaSourceType sourceType, ZoneId zone, boolean force) {
        ZoneState state = getState(zone);
        if (state == null || sourceType == null) {
            return false;
        }
        // previousSource is overwritten on every call, even when nothing changes. For example,
        // setting A and then A again leaves previousSource at A and returns false unless forced.
        state.previousSource = state.sourceType;
        state.sourceType = sourceType;
        state.audioContentSource = null;
        return force || state.previousSource != sourceType;
    }

    /** Tells the track callbacks that the zone's source changed. */
    void updateZoneAudio(boolean force, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null) {
            return;
        }
        // Posts to every callback whatever force is, handing over the previous and current source.
        for (TrackCallback callback : trackCallbacks) {
            mainHandler.post(new PlaybackCallbackTask(this, callback, zone, state.previousSource, state.sourceType));
        }
    }

    void updateAlbumArt(int index, boolean force) {
        // The index is taken as given, so it must be 0 to 3.
        ZoneState state = zoneStates[index];
        String url = state.track != null ? state.track.getAlbumArtURI() : null;
        // A null URL also starts the loader; only a non-null URL equal to the already-loaded one
        // is skipped.
        if (force || url == null || !url.equals(state.artworkUrl)) {
            // Loading runs on its own thread because loadBitmap does network or file I/O.
            new Thread(new AlbumArtLoader(this, url, zoneAt(index))).start();
        }
    }

    Bitmap loadBitmap(String url) {
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // The connection is closed whether decoding succeeds or fails.
                    connection.disconnect();
                }
            }
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        } catch (Exception e) {
            SdkLogger.warning("sdk.singleton", "PlayFiPlayerSingleton - album art not loaded from " + url + ": " + e);
            return null;
        }
    }

    void updateNotificationArtwork(Bitmap bitmap, String url, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null) {
            return;
        }
        state.artwork = bitmap;
        state.artworkUrl = url;
        boolean isLocalFile = url != null && !url.startsWith("http");
        for (AlbumArtListener listener : state.artListeners) {
            mainHandler.post(new ArtworkUpdateTask(this, listener, zone, getCurrentSource(zone), bitmap, isLocalFile));
        }
        // Listeners hear first; the notification follows only when this is the shown zone.
        refreshZoneState(false, zone);
    }

    Bitmap getAlbumArt(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null ? state.artwork : null;
    }

    Bitmap getArtwork(boolean invalidate, ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return null;
        }
        // invalidate forces a background reload, but the art returned is the one loaded before it.
        if (invalidate) {
            updateAlbumArt(index, true);
        }
        return zoneStates[index].artwork;
    }

    /** The zone's track was shown as playing; its notification follows it. */
    void onZonePlayed(ZoneId zone) {
        refreshZoneState(false, zone);
    }

    /**
     * Tells the zone's state listeners about a stream error.
     */
    void notifyPlaybackListeners(MediaErrorCode errorCode, int index) {
        // The index is taken as given, and errorCode must be non-null.
        ZoneId zone = zoneAt(index);
        ZoneState state = zoneStates[index];
        state.errorCode = errorCode.getCode();
        // Cleared so the zone no longer counts as waiting for its source.
        state.audioContentSource = null;
        // Timer and state are settled under lock before the state listeners are posted.
        synchronized (lock) {
            cancelTimer(state);
            setSystemState(AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE, true, zone);
        }
        for (PlaybackStateListener listener : state.playbackListeners) {
            mainHandler.post(new SessionCallbackRunnable(this, listener, zone, getCurrentSource(zone), errorCode));
        }
    }

    // --------------------------------------------------------------------------------------------
    // Transport
    // --------------------------------------------------------------------------------------------

    /** Pauses a playing zone. Returns whether it was paused. */
    boolean sendDeviceCommand(ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return false;
        }
        ZoneState state = zoneStates[index];
        synchronized (lock) {
            // Only a streaming zone can pause; a paused or stopped zone returns false with nothing
            // changed.
            if (state.state != AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE || state.recorder == null) {
                return false;
            }
            state.recorder.pause(index);
            cancelTimer(state);
            setSystemState(AlbumColumns.PlayerState.PAIRED_STREAMING_PAUSED_STATE, true, zone);
        }
        // Listeners are told outside the lock, through main-thread posts.
        notifyMetadataListeners(zone, PlayerEvent.PAUSED);
        return true;
    }

    /** Resumes a paused zone. Returns whether it was resumed. */
    boolean sendDeviceCommand2(ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return false;
        }
        ZoneState state = zoneStates[index];
        synchronized (lock) {
            // Only a paused zone resumes; a stopped zone has to go through play.
            if (state.state != AlbumColumns.PlayerState.PAIRED_STREAMING_PAUSED_STATE || state.recorder == null) {
                return false;
            }
            state.recorder.playGst(index);
            setSystemState(AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE, true, zone);
            startPositionTimer(zone);
        }
        notifyMetadataListeners(zone, PlayerEvent.RESUMED);
        return true;
    }

    /**
     * Stops the zone's stream. With notify set, the zone's listeners and the notification hear of
     * it.
     */
    void stopPlayback(boolean notify, ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return;
        }
        ZoneState state = zoneStates[index];
        synchronized (lock) {
            // The recorder is stopped, not released, so the next play reuses it.
            if (state.recorder != null) {
                state.recorder.stop(index);
            }
            cancelTimer(state);
            // Offset back to 0, so the next start begins from the top unless an offset is set
            // again.
            state.positionOffset = 0;
            state.playbackStarted = false;
            state.isActive = false;
            // With notify false, only the controller hears of the stop; the notification and
            // listeners do not.
            setSystemState(AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE, notify, zone);
        }
        if (notify) {
            notifyMetadataListeners(zone, PlayerEvent.END_OF_PLAY_QUEUE);
        }
    }

    /** Stops the zone; its source becomes NO_MUSIC_SOURCE and the stopped one its previous source. */
    void sendStopCommand(ZoneId zone) {
        stopPlayback(true, zone);
        // updateZoneAudio runs only when the zone had a source other than NO_MUSIC_SOURCE, so
        // stopping an idle zone sends no callback.
        if (setAudioContentSource(MediaSourceType.NO_MUSIC_SOURCE, zone, false)) {
            updateZoneAudio(false, zone);
        }
    }

    /** The speaker reported the track as changed: the stream restarts from its beginning. */
    void stopZone(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.totalBytesSent = 0;
            state.allDataSent = false;
        }
    }

    void stopCurrentPlayback() {
        stopPlayback(true, currentZone);
    }

    void stopAll() {
        for (int i = 0; i < ZONE_COUNT; i++) {
            // Each zone stops without notifying; a single refresh follows the loop.
            stopPlayback(false, zoneAt(i));
        }
        refreshNotification();
    }

    boolean matchesCurrentUrl(String url) {
        ZoneState state = getState(currentZone);
        // A null URL always matches.
        return url == null || (state != null && state.track != null && url.equals(state.track.getSongURI()));
    }

    void clearCurrentTrack() {
        currentTrack = null;
    }

    void clearSession(ZoneId zone) {
        // The stop comes first, so the source callbacks run before the metadata is cleared.
        sendStopCommand(zone);
        setSongMetadata(null, zone);
    }

    void releaseZone(ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return;
        }
        // The zone stops and notifies first; the released recorder then stays in the zone's state
        // for getRecorder to reuse.
        sendStopCommand(zone);
        ZoneState state = zoneStates[index];
        if (state.recorder != null) {
            state.recorder.release(index);
        }
    }

    void releaseResources() {
        for (int i = 0; i < ZONE_COUNT; i++) {
            releaseZone(zoneAt(i));
        }
        // isHeld guards the release, since releasing a wake lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    void releaseCallbacks() {
        trackCallbacks.clear();
        for (ZoneState state : zoneStates) {
            state.playbackListeners.clear();
            state.metadataListeners.clear();
            state.progressListeners.clear();
            state.artListeners.clear();
            // Only handler is cleared; the typed handler fields keep their values.
            state.handler = null;
        }
    }

    void releaseState() {
        currentTrack = null;
        currentZone = ZoneId.ZONE_0;
        for (int i = 0; i < ZONE_COUNT; i++) {
            MediaRecorderGst recorder = zoneStates[i].recorder;
            // Each ZoneState is replaced wholesale, resetting every flag, track, listener and
            // handler while the recorder is carried over.
            zoneStates[i] = new ZoneState();
            zoneStates[i].recorder = recorder;
        }
        if (context != null) {
            // Also stops StreamingService.
            context.stopService(new Intent(context, StreamingService.class));
        }
    }

    void seekToSeconds(int seconds, ZoneId zone, boolean notify) {
        int index = indexOf(zone);
        if (index < 0 || zoneStates[index].recorder == null) {
            return;
        }
        // Marked before the thread starts, so the flag is already set when this method returns.
        zoneStates[index].seekInProgress = true;
        // The seek runs on its own thread.
        new Thread(new SeekTask(this, zone, seconds, index)).start();
    }

    /**
     * Sets where the zone's stream goes on from, in seconds (as every caller of
     * PlayerManager.seekTo counts). A stream that already runs is sought, except to 0: that is
     * where it began (the controller resets the offset to 0 when it tells the speaker of the new
     * track).
     */
    void setPlaybackOffset(long offsetSeconds, ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return;
        }
        ZoneState state = zoneStates[index];
        // For example, 30 on a streaming zone seeks to 30 s. Zero on a streaming zone, or any
        // value on a stopped one, only stores the value times 1000 for the next start.
        if (state.recorder != null && state.state != AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE
                && offsetSeconds > 0) {
            seekToSeconds((int) offsetSeconds, zone, true);
        } else {
            state.positionOffset = offsetSeconds * 1000;
        }
    }

    void prepareSeek(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            // The timer stops so progress reports do not show the old position during the seek.
            cancelTimer(state);
        }
    }

    void seekPosition(long seconds, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            // Seconds, narrowed to int.
            state.elapsedTime = (int) seconds;
        }
    }

    void setSeekable(boolean seeking, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.seeking = seeking;
        }
    }

    void setZoneActive(boolean active, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.isActive = active;
        }
    }

    void setSeekInProgress(boolean inProgress, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.seekInProgress = inProgress;
        }
    }

    void setSeekComplete(boolean complete, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.seekComplete = complete;
        }
    }

    /** Starts the zone's progress reports, every lastUpdateTime ms while isLoading, else each second. */
    void startPositionTimer(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null) {
            return;
        }
        // Any old timer is cancelled first, so at most one runs per zone, and a zone that is not
        // streaming ends with none.
        cancelTimer(state);
        if (state.state != AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE) {
            return;
        }
        // For example, isLoading with lastUpdateTime 500 gives 500 ms; a lastUpdateTime of 0 falls
        // back to 1000.
        long period = isLoading && lastUpdateTime > 0 ? lastUpdateTime : 1000L;
        // Daemon timer, so it does not keep the process alive; its first run is immediate.
        state.timer = new Timer("PlayFiElapsedTime-" + zone, true);
        state.timer.schedule(new ElapsedTimeTask(zone), 0, period);
    }

    private static void cancelTimer(ZoneState state) {
        if (state.timer != null) {
            // Timer.cancel drops the runs still to come, but a run already in progress finishes.
            state.timer.cancel();
            state.timer = null;
        }
    }

    /**
     * Moves the zone to its next track through the zone's music service. Returns whether a next
     * track started.
     */
    boolean goToNextTrack(boolean isSkip, ZoneId zone, boolean fromNotification) {
        ZoneState state = getState(zone);
        // Without a registered service player, nothing happens and false is returned.
        if (state == null || state.handler == null) {
            return false;
        }
        return state.handler.startPlayback(getCurrentSource(zone), isSkip, zone);
    }

    /**
     * The speaker's transport: forward moves to the next track, otherwise to the previous one.
     */
    boolean goToNextTrack(boolean forward, ZoneId zone, boolean onThread, boolean doUpdate, boolean fromNotification) {
        // onThread and doUpdate are not used; a backward move goes through isDeviceReady.
        return forward ? goToNextTrack(true, zone, fromNotification) : isDeviceReady(zone);
    }

    /** Moves the zone to its previous track. Returns whether it started. */
    boolean isDeviceReady(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null || state.handler == null) {
            return false;
        }
        // Without a registered service player, nothing happens and false is returned.
        return state.handler.queueTrack(getCurrentSource(zone), false, zone);
    }

    /**
     * Plays the zone's last track again, under its source or, once stopped, its previous source.
     * Returns whether it started.
     */
    boolean updateZoneState(ZoneId zone, boolean fromStart) {
        ZoneState state = getState(zone);
        if (state == null || state.track == null) {
            return false;
        }
        // Without fromStart, a kept positionOffset makes the replay resume from it.
        if (fromStart) {
            state.positionOffset = 0;
        }
        MediaSourceType source = getCurrentSource(zone);
        // For example, a zone stopped through sendStopCommand has NO_MUSIC_SOURCE, so the track
        // replays under the source it had before the stop.
        if (source == MediaSourceType.NO_MUSIC_SOURCE) {
            source = state.previousSource;
        }
        return play(state.track, state.description, source, zone) == FileCheckError.NO_ERROR;
    }

    /** Whether a next track may be played: DefaultPlayer when it may. */
    PlayerBase getZonePlayer(ZoneId zone, boolean disableSkipLimits) {
        ZoneState state = getState(zone);
        if (state != null && state.handler != null) {
            return state.handler.prepareTrack(getCurrentSource(zone), disableSkipLimits, zone);
        }
        // Without a handler, or for an unknown zone, the registry's sessionInstance is the answer.
        return PlayerRegistry.sessionInstance;
    }

    /** Whether a previous track may be played: DefaultPlayer when it may. */
    PlayerBase getPlayingState(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null && state.handler != null) {
            return state.handler.getTrackInfo(getCurrentSource(zone), zone);
        }
        // Without a handler, or for an unknown zone, the registry's managerInstance is the answer.
        return PlayerRegistry.managerInstance;
    }

    boolean isSyncHandled(ZoneId zone) {
        ZoneState state = getState(zone);
        // True when no service player is registered, and also for zones outside the four.
        return state == null || state.handler == null;
    }

    /** The zone's repeat mode: its source's mode, else the zone's own repeat. */
    RepeatMode getRepeatMode(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null) {
            return RepeatMode.REPEAT_OFF;
        }
        // For example, REPEAT_ONE mapped for the current source wins even while the zone's own
        // repeat is off. With no mapping, a zone repeat of true gives REPEAT_ALL.
        RepeatMode mode = sourceRepeatModes.get(getCurrentSource(zone));
        if (mode != null) {
            return mode;
        }
        return state.repeat ? RepeatMode.REPEAT_ALL : RepeatMode.REPEAT_OFF;
    }

    boolean isRepeatEnabled(ZoneId zone) {
        return getRepeatMode(zone) != RepeatMode.REPEAT_OFF;
    }

    boolean isShuffling(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null) {
            return false;
        }
        Boolean shuffle = sourceShuffleModes.get(getCurrentSource(zone));
        // The conditional binds looser than ||, so this reads shuffle != null ? shuffle :
        // (state.shuffle || shuffleEnabled).
        return shuffle != null ? shuffle : state.shuffle || shuffleEnabled;
    }

    // --------------------------------------------------------------------------------------------
    // Zone state queries
    // --------------------------------------------------------------------------------------------

    void setSystemState(AlbumColumns.PlayerState playerState, boolean notify, ZoneId zone) {
        int index = indexOf(zone);
        if (index < 0) {
            return;
        }
        // State is stored first; the controller is then told only when the zone is still paired.
        zoneStates[index].state = playerState;
        int controllerState;
        switch (playerState) {
            case PAIRED_CURRENTLY_STREAMING_STATE:
                controllerState = 4;
                break;
            case PAIRED_STREAMING_PAUSED_STATE:
                controllerState = 5;
                break;
            default:
                controllerState = 3;
                break;
        }
        if (PlayFiController.getInstance().isZonePaired(zone)) {
            PlayFiController.getInstance().dispatchRaw(index, new Object[]{2500927, controllerState});
        }
        // With notify set, the notification refreshes only when this is the shown zone.
        if (notify) {
            refreshZoneState(false, zone);
        }
    }

    boolean isPairedStreaming(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.state == AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE;
    }

    /** A track was handed to the recorder but its stream has not started yet. */
    boolean isBuffering(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.track != null && state.isActive && !state.allDataSent
                && state.state == AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE && state.errorCode == 0;
    }

    boolean isPairedStreamingPaused(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.state == AlbumColumns.PlayerState.PAIRED_STREAMING_PAUSED_STATE;
    }

    /** Whether any zone plays. */
    boolean isRunning() {
        // Paused zones do not count as running.
        for (int i = 0; i < ZONE_COUNT; i++) {
            if (zoneStates[i].state == AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE) {
                return true;
            }
        }
        return false;
    }

    MediaSourceType getCurrentSource(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null) {
            return MediaSourceType.NO_MUSIC_SOURCE;
        }
        // Read once: the streaming thread clears audioContentSource while the UI thread asks.
        MediaSourceType content = state.audioContentSource;
        return content != null ? content : state.sourceType;
    }

    MediaSourceType getPreviousSource(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null ? state.previousSource : MediaSourceType.NO_MUSIC_SOURCE;
    }

    SongMetadata getPlayableSong(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null ? state.track : null;
    }

    SongMetadata getCurrentTrack(ZoneId zone) {
        return getPlayableSong(zone);
    }

    PlayFiSession getCurrentTrack() {
        return currentTrack;
    }

    /** Sets the now-playing metadata of the zone; null clears it. */
    void setSongMetadata(SongMetadata metadata, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state == null) {
            return;
        }
        state.track = metadata;
        if (metadata == null) {
            state.artwork = null;
            state.artworkUrl = null;
        } else {
            updateZoneMetadata(true, zone);
        }
        refreshZoneState(false, zone);
    }

    String getTrackIdentifier(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.track != null ? state.track.getSongURI() : null;
    }

    String getZoneDetails(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null ? state.description : null;
    }

    void setSourceInfo(String info, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.description = info;
        }
    }

    InputFormat getInputFormat(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null ? state.inputFormat : InputFormat.INPUT_FORMAT_UNKNOWN;
    }

    AlbumColumns.AudioFormat getAudioFormat(ZoneId zone) {
        // Formats with no matching AudioFormat, unknown included, give null.
        switch (getInputFormat(zone)) {
            case INPUT_FORMAT_MP3:
                return AlbumColumns.AudioFormat.MP3;
            case INPUT_FORMAT_M4A:
            case INPUT_FORMAT_M4A_ALAC:
                return AlbumColumns.AudioFormat.M4A;
            case INPUT_FORMAT_AAC:
            case INPUT_FORMAT_HIGH_RESOLUTION_AAC:
                return AlbumColumns.AudioFormat.AAC;
            case INPUT_FORMAT_WAV:
            case INPUT_FORMAT_PCM:
                return AlbumColumns.AudioFormat.WAV;
            case INPUT_FORMAT_FLAC:
                return AlbumColumns.AudioFormat.FLAC;
            default:
                return null;
        }
    }

    long getPlaybackPosition(ZoneId zone) {
        int index = indexOf(zone);
        // A stopped zone reports 0 even if the recorder still holds a position, and negative
        // recorder values are clamped to 0.
        if (index < 0 || zoneStates[index].recorder == null
                || zoneStates[index].state == AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE) {
            return 0;
        }
        return Math.max(0, zoneStates[index].recorder.getCurrentPosition(index));
    }

    int getPositionSeconds(ZoneId zone) {
        // Truncates, so 1999 ms gives 1.
        return (int) (getPlaybackPosition(zone) / 1000);
    }

    int getDurationSeconds(ZoneId zone) {
        int index = indexOf(zone);
        // Without a track the duration is 0. Otherwise the recorder's ms are clamped at 0 and
        // truncated to whole seconds.
        if (index < 0 || zoneStates[index].recorder == null || zoneStates[index].track == null) {
            return 0;
        }
        return Math.max(0, zoneStates[index].recorder.getDuration(index)) / 1000;
    }

    // --------------------------------------------------------------------------------------------
    // Speaker requests (through PlayerControllerImpl)
    // --------------------------------------------------------------------------------------------

    boolean isSeekable(ZoneId zone) {
        // These queries return ZoneState flags as the setters below leave them, and false for a
        // zone outside the four.
        ZoneState state = getState(zone);
        return state != null && state.allDataSent;
    }

    boolean isRepeating(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.seeking;
    }

    boolean isPreparing(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.handlingRequest;
    }

    boolean isTrackCached(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.streamingData;
    }

    boolean isReadyToPlay(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.track != null;
    }

    boolean isPlaybackStarted(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null && state.playbackStarted;
    }

    boolean isPowerOn(ZoneId zone) {
        ZoneState state = getState(zone);
        // Needs both the power flag and an actual stream; a paused zone reports false.
        return state != null && state.powerOn && state.state == AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE;
    }

    /** The speaker turned the zone on (true) or off: playback resumes or pauses. */
    boolean setPowerState(ZoneId zone, boolean on) {
        ZoneState state = getState(zone);
        if (state == null) {
            return false;
        }
        // powerOn is stored even when the pause or resume then finds nothing to do.
        state.powerOn = on;
        return on ? sendDeviceCommand2(zone) : sendDeviceCommand(zone);
    }

    void setZoneOption(boolean handling, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.handlingRequest = handling;
        }
    }

    /** The speaker asked for the metadata. */
    void setZoneFlag(boolean requested, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.metadataRequested = requested;
        }
    }

    /** The speaker asked for the next chunk of data (forced for a track's first chunk). */
    void setZoneFlag(ZoneId zone, boolean forceSend) {
        // Each request starts its own thread, and the zone is not checked here.
        new Thread(new ChunkSender(this, zone, forceSend)).start();
    }

    void setZoneEnabled(boolean enabled, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.isActive = enabled;
        }
    }

    /** The speaker switched repeat for the zone. */
    boolean setZoneEnabled(ZoneId zone, boolean repeat) {
        ZoneState state = getState(zone);
        if (state == null) {
            return false;
        }
        // The zone's own repeat only counts when its source has no mode in sourceRepeatModes.
        state.repeat = repeat;
        return true;
    }

    void setZoneShuffle(boolean shuffle, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.shuffle = shuffle;
        }
    }

    void setSessionEnabled(boolean pending, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.metadataPending = pending;
        }
    }

    void setZonePlaying(boolean started, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.playbackStarted = started;
        }
    }

    /** The speaker's volume level for the zone. */
    void setElapsedTime(int level, ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            state.volumeLevel = level;
        }
    }

    void notifyBufferUnderrun(int index) {
        // The index is taken as given, and listeners are told of each underrun.
        zoneStates[index].underrunCount++;
        notifyMetadataListeners(zoneAt(index), PlayerEvent.PLAYER_BUFFER_UNDERRUN);
    }

    int getUnderrunCount(ZoneId zone) {
        ZoneState state = getState(zone);
        return state != null ? state.underrunCount : 0;
    }

    /** The speaker confirmed a pause. */
    void markRequested(ZoneId zone) {
        ZoneState state = getState(zone);
        if (state != null) {
            cancelTimer(state);
        }
    }

    /** A confirmed pause is shown. */
    void selectSource(int index) {
        refreshZoneState(false, zoneAt(index));
    }

    /** The speaker confirmed a resume. */
    void restartZone(int index) {
        notifyMetadataListeners(zoneAt(index), PlayerEvent.RESUMED);
    }

    /** The speaker paused the zone from its own buttons. */
    void clearQueue(int index) {
        ZoneId zone = zoneAt(index);
        // EXTERNAL_PAUSE follows the PAUSED event that sendDeviceCommand already sent, and only
        // when the zone was actually paused.
        if (sendDeviceCommand(zone)) {
            notifyMetadataListeners(zone, PlayerEvent.EXTERNAL_PAUSE);
        }
    }

    /** The speaker started playing the zone's stream. */
    void releaseZone(int index) {
        zoneStates[index].playbackStarted = true;
    }

    /** The speaker is waiting for the zone's data after a track change. */
    void setTrackPending(int index) {
        zoneStates[index].trackPending = true;
    }

    int getPendingCountForZone(int index) {
        List<SongMetadata> list = zoneStates[index].metadataList;
        return list != null ? list.size() : 0;
    }

    int getPendingCount(int index) {
        // Returns the underrun count under this name.
        return zoneStates[index].underrunCount;
    }

    void handleExternalRepeat(ZoneId zone) {
        // Treated as a skip to the next track through the zone's service.
        goToNextTrack(true, zone, false);
    }

    void handleExternalShuffle(ZoneId zone) {
        // Forces a notification refresh whichever zone is shown.
        refreshZoneState(true, zone);
    }

    /**
     * The controller changed the zone's state: a zone that is no longer paired has no speaker to
     * stream to, so its stream stops.
     */
    void updatePairingState(ZoneId zone) {
        ZoneState state = getState(zone);
        // A stopped zone is left alone; only a streaming or paused zone that lost its pairing is
        // stopped.
        if (state != null && state.state != AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE
                && !PlayFiController.getInstance().isZonePaired(zone)) {
            stopPlayback(true, zone);
        }
    }

    /** A zone was paired again; its track restarts when auto-resume is on. */
    void registerCallbacksOnReconnect(ZoneId zone) {
        int index = indexOf(zone);
        if (index >= 0 && autoResumeEnabled) {
            // The restart runs on its own thread; with auto-resume off, a re-paired zone stays
            // stopped.
            new Thread(new RestartPlaybackTask(this, zone, index)).start();
        }
    }

    /**
     * The zone's speaker asks for a sign-in to a music service: the app is told through the
     * service login request broadcast.
     */
    boolean tryServiceLogin(int index, String userName, String serviceName, String comboDeviceId) {
        // A service name with no matching source gives no broadcast and false.
        MediaSourceType source = MediaSourceType.fromLabel(serviceName);
        if (localBroadcastManager == null || source == null) {
            return false;
        }
        Intent request = new Intent("com.solrovia.playfi.sdk.player.caprica_service_login_request");
        request.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
        request.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", userName);
        request.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zoneAt(index));
        request.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", comboDeviceId);
        // LocalBroadcastManager returns whether any receiver matched the action.
        return localBroadcastManager.sendBroadcast(request);
    }

    // --------------------------------------------------------------------------------------------
    // Listeners
    // --------------------------------------------------------------------------------------------

    void addListener(TrackCallback callback) {
        // Duplicates are detected with equals.
        if (!trackCallbacks.contains(callback)) {
            trackCallbacks.add(callback);
        }
    }

    void removeListener(TrackCallback callback) {
        trackCallbacks.remove(callback);
    }

    void addTrackListener(PlaybackProgressListener listener, ZoneId zone) {
        // The zone must be one of the four playable ones; for any other, getState returns null and
        // this throws. The same holds for the other add and remove methods here.
        addUnique(getState(zone).progressListeners, listener);
    }

    void removeTrackListener(PlaybackProgressListener listener, ZoneId zone) {
        getState(zone).progressListeners.remove(listener);
    }

    void addStatusListener(PlaybackMetadataListener listener, ZoneId zone) {
        addUnique(getState(zone).metadataListeners, listener);
    }

    void removeStatusListener(PlaybackMetadataListener listener, ZoneId zone) {
        getState(zone).metadataListeners.remove(listener);
    }

    void addMetadataListener(PlaybackStateListener listener, ZoneId zone) {
        addUnique(getState(zone).playbackListeners, listener);
    }

    void removeMetadataListener(PlaybackStateListener listener, ZoneId zone) {
        getState(zone).playbackListeners.remove(listener);
    }

    void addQueueListener(AlbumArtListener listener, ZoneId zone) {
        addUnique(getState(zone).artListeners, listener);
    }

    void removeQueueListener(AlbumArtListener listener, ZoneId zone) {
        getState(zone).artListeners.remove(listener);
    }

    private static <T> void addUnique(List<T> list, T item) {
        // Uniqueness uses equals on the list elements.
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    private void notifyMetadataListeners(ZoneId zone, PlayerEvent event) {
        ZoneState state = getState(zone);
        if (state == null) {
            return;
        }
        for (PlaybackMetadataListener listener : state.metadataListeners) {
            // Each listener gets its own post, carrying the zone's current source at the time of
            // the call.
            mainHandler.post(new MetadataUpdateTask(this, listener, zone, getCurrentSource(zone), event));
        }
    }

    /**
     * Commands of the music services for a zone. A player interface in the arguments becomes the
     * zone's player for its next and previous tracks; a SongMetadata updates the now-playing
     * metadata; the other codes stop the zone after a service error or a sign-out.
     *
     * @return 0 when the command was served, -1 otherwise
     */
    int dispatchZoneCommand(ZoneId zone, int cmdId, Object... params) {
        int index = indexOf(zone);
        if (index < 0) {
            return -1;
        }
        // The argument type wins over cmdId: a player or SongMetadata first argument is handled
        // whatever the command id is.
        if (params != null && params.length > 0 && params[0] instanceof PlayerBase3) {
            registerHandler(zoneStates[index], (PlayerBase3) params[0]);
            return 0;
        }
        if (params != null && params.length > 0 && params[0] instanceof SongMetadata) {
            setSongMetadata((SongMetadata) params[0], zone);
            return 0;
        }
        // Ids 9932677 through 9932697 inclusive, and the two other ids listed, all stop the zone;
        // every other id gives -1.
        if ((cmdId >= 9932677 && cmdId <= 9932697) || cmdId == 9132697 || cmdId == 391800) {
            sendStopCommand(zone);
            return 0;
        }
        return -1;
    }

    private static void registerHandler(ZoneState state, PlayerBase3 handler) {
        state.handler = handler;
        // A handler can implement several interfaces and so fill several fields; one implementing
        // LegacyPlaybackController fills two.
        if (handler instanceof LegacyPlaybackController) {
            state.nowPlayingHandler = (LegacyPlaybackController) handler;
            state.iHeartCustomRadio = (LegacyPlaybackController) handler;
        }
        if (handler instanceof LegacyPlayerFull) {
            state.pandora = (LegacyPlayerFull) handler;
        }
        if (handler instanceof LegacyDeviceListener) {
            state.siriusXm = (LegacyDeviceListener) handler;
        }
        if (handler instanceof LegacyPlaybackHandler2) {
            state.googlePlay = (LegacyPlaybackHandler2) handler;
        }
        if (handler instanceof PlayerLoadControl) {
            state.dropbox = (PlayerLoadControl) handler;
        }
        if (handler instanceof ExtendedPlayerControl) {
            state.amazon = (ExtendedPlayerControl) handler;
        }
        if (handler instanceof LegacyStreamHandler) {
            state.tuneIn = (LegacyStreamHandler) handler;
        }
        if (handler instanceof LegacyPlayerStatus) {
            state.soundMachine = (LegacyPlayerStatus) handler;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Remote sessions
    // --------------------------------------------------------------------------------------------

    String getActiveUdn() {
        // Null while a zone of this app is shown rather than a remote session.
        return currentTrack != null ? currentTrack.getUdn() : null;
    }

    void updateSession(PlayFiSession session) {
        // The session replaces any shown zone in the notification until setActiveZone or
        // resumeIfNeeded clears it.
        currentTrack = session;
        isSessionChanged = false;
        refreshNotification();
    }

    /** The shown remote session ended; the notification goes back to the current zone. */
    void resumeIfNeeded() {
        currentTrack = null;
        refreshNotification();
        // The remote-destroy broadcast goes out only when no zone of this app is streaming.
        if (context != null && !isRunning()) {
            localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.intent.action.PLAYFI_REMOTE_DESTROY_SERVICE"));
        }
    }

    static void applyPlaybackUpdate(PlayerSingleton player, PlayFiSession session) {
        // Posts to the main thread, so it can be called from any thread.
        player.mainHandler.post(new TrackEndRunnable(player, session));
    }

    /** Shows the first controllable session, when no zone of this app plays. */
    static void tryStartPlayback(PlayerSingleton player, List<PlayFiSession> sessions) {
        // Skipped while following remote sessions is off or a local zone streams; only the first
        // controllable session in list order is shown.
        if (!player.isPlaybackActive || player.isRunning() || sessions == null) {
            return;
        }
        for (PlayFiSession session : sessions) {
            if (session.isControllable()) {
                player.updateSession(session);
                return;
            }
        }
    }

    void stopRemoteMediaSession() {
        if (mediaSession != null) {
            mediaSession.setActive(false);
        }
    }

    void cleanupZone() {
        // The session is deactivated only when neither a local stream nor a remote session
        // remains.
        if (!isRunning() && currentTrack == null) {
            stopRemoteMediaSession();
        }
    }

    void registerTrackCallback(PlayFiController controller, VolumeProviderCompat volumeProvider, PlayFiSession session) {
        if (mediaSession != null && session != null) {
            // A new SessionVolumeProvider takes over remote volume for the session. Its starting
            // value is the controller's index for the session's UDN, or 0 when that index is
            // negative.
            mediaSession.setPlaybackToRemote(new SessionVolumeProvider(this, VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE,
                    100, Math.max(0, controller.getIndexOfName(session.getUdn())), controller, session.getUdn()));
        }
    }

    boolean isSkipNextAllowed(Object session) {
        // Decided from the current zone's source capability; a missing capability allows the skip,
        // and a non-session argument counts as a local session.
        PlayerFeatures capability = getCapability(getCurrentSource(currentZone));
        return capability == null || capability.isSessionAllowed(sessionTypeOf(session));
    }

    boolean isSkipPreviousAllowed(Object session) {
        PlayerFeatures capability = getCapability(getCurrentSource(currentZone));
        return capability == null || capability.isSessionSupported(sessionTypeOf(session));
    }

    private static SessionType sessionTypeOf(Object session) {
        // Anything that is not a PlayFiSession, null included, is treated as a local session.
        return session instanceof PlayFiSession ? ((PlayFiSession) session).getSessionType() : SessionType.PLAYFI_LOCAL_SESSION;
    }

    // --------------------------------------------------------------------------------------------
    // Notification
    // --------------------------------------------------------------------------------------------

    private void startStreamingService() {
        if (context == null || !notificationsEnabled) {
            return;
        }
        Intent service = new Intent(context, StreamingService.class);
        // From API 26, a service started from the background must be started as a foreground
        // service, and it must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
        // Set as soon as the start is requested, so refreshNotification broadcasts from now on.
        foregroundEnabled = true;
    }

    /** Asks the running StreamingService to show the notification again. */
    private void refreshNotification() {
        // Does nothing before initialize or before any service start.
        if (localBroadcastManager != null && foregroundEnabled) {
            localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.intent.action.PLAYFI_NOTIFICATION_UPDATE"));
        }
    }

    private PendingIntent buttonIntent(String suffix, int requestCode) {
        // The action is built the same way as in initialize, and setPackage keeps the broadcast
        // inside this app.
        Intent intent = new Intent(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_" + suffix);
        intent.setPackage(context.getPackageName());
        // Immutable intents with a separate request code for each button, from 1 to 4, so each
        // PendingIntent is kept apart.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The playback notification of the current zone, with previous, play/pause, next and close
     * buttons and the media session; null when notifications are off or nothing was played.
     */
    Notification getNotification() {
        if (context == null || !notificationsEnabled) {
            return null;
        }
        ZoneState state = getState(currentZone);
        // Nothing is shown without a local track or a remote session.
        if (state == null || (state.track == null && currentTrack == null)) {
            return null;
        }
        // Even while a remote session is shown, playing follows the current zone's own state.
        boolean playing = state.state == AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE;
        String appName = appNameId > 0 ? context.getString(appNameId) : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // A remote session supplies the title and name; otherwise the zone's song and artist are
        // used.
        String title = currentTrack != null ? currentTrack.getTitle() : state.track.getSongName();
        String text = currentTrack != null ? currentTrack.getName() : state.track.getArtistName();
        // For example, an empty title with a null description shows the app name.
        if (title == null || title.isEmpty()) {
            title = state.description != null ? state.description : appName;
        }

        Intent open = new Intent(context, DummyNotificationActivity.class);
        // The boolean extra tells the activity whether a remote session is shown.
        open.putExtra("solrovia.intent.action.PLAYFI_NOTIFICATION_SESSION_TYPE_EXTRA", currentTrack != null);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent content = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (mediaSession != null) {
            // Duration and position come from the current zone, in ms, even while a remote session
            // is shown.
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, text)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDurationSeconds(currentZone) * 1000L)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, state.artwork)
                    .build());
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                    .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                            getPlaybackPosition(currentZone), 1.0f)
                    .build());
            // The session is activated on every build.
            mediaSession.setActive(true);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "playback")
                .setSmallIcon(notificationIconId > 0 ? notificationIconId : android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(appName)
                .setLargeIcon(state.artwork)
                .setContentIntent(content)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(android.R.drawable.ic_media_previous, "Previous", buttonIntent("PREVIOUS_BUTTON", 1))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", buttonIntent("PLAYPAUSE_BUTTON", 2))
                .addAction(android.R.drawable.ic_media_next, "Next", buttonIntent("NEXT_BUTTON", 3))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", buttonIntent("CLOSE_BUTTON", 4));
        if (mediaSession != null) {
            builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2));
        }
        return builder.build();
    }
}
