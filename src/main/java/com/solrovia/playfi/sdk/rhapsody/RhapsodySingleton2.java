package com.solrovia.playfi.sdk.rhapsody;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.queue.PlayQueue;
import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.queue.PlayerEventListener;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackProgressListener;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.UserLoginBroadcaster;

import org.apache.commons.lang3.StringUtils;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class RhapsodySingleton2 extends UserLoginBroadcaster implements PlaybackStateListener, PlaybackMetadataListener, PlaybackProgressListener, PlayerEventListener {
    /**
     * The singleton instance.
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialized on first access, so the single instance is created
         * lazily and only once.
         */
        private static final RhapsodySingleton2 instance = new RhapsodySingleton2();
    }

    /**
     * Get the singleton instance.
     * @return the singleton instance.
     */
    static synchronized RhapsodySingleton2 getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Variable used to track the RHAPSODY service on/off state.
     */
    private boolean started;

    /**
     * Context object reference.
     */
    private Context context;

    /**
     * Indicates whether or not a track has been queued.
     */
    private boolean trackQueued;

    /**
     * Indicates whether or not a track has been requested to skip.
     */
    private boolean skipPending;

    /**
     * The ids of tracks that have been thumbed down.
     */
    private ArrayList<String> thumbedDownIds;

    /**
     * Skip records per station, used to enforce the user's skip limit.
     */
    private final Map<String, SkipRecord> skipRecords = new LinkedHashMap<>();

    /**
     * The current track playing for the RHAPSODY service.
     */
    RhapsodyTrack currentTrack;

    /**
     * The current user's details for streaming.
     */
    RhapsodyUserDetials userDetails;

    /**
     * The current station playing for the RHAPSODY service.
     */
    RhapsodyStation currentStation;

    /**
     * Handle to the API wrapper.
     */
    final RhapsodyApiWrapper api = new RhapsodyApiWrapper();

    /**
     * The player delegate object.
     */
    private PlayerManager playerDelegate = PlayerManager.getInstance();

    /**
     * List of previous tracks that have been queued...
     * ...only used for radio and when this list is > 0 a previous action should be available.
     */
    private ArrayList<RhapsodyTrack> previousTracks;

    /**
     * Lock object used for synchronization.
     */
    final Object queueLock = new Object();

    /**
     * Guards station and queue transitions: playStation, goToNextTrack, gotoPrevious,
     * playQueueItem, startPlayback and logout. It is an intrinsic monitor and so reentrant. The
     * retry recursion from playNextRadioTrack back into goToNextTrack re-enters it on the same
     * thread without blocking.
     */
    private final Object stateLock = new Object();

    /**
     * User's current play session
     */
    private RhapsodySession session;

    /**
     * The current source set for the RHAPSODY service.
     */
    private MediaSourceType audioSource;

    /**
     * List of track queue items.
     */
    private final PlayQueue trackQueue = new PlayQueue("Rhapsody", this);

    /**
     * The position saved when a new stream is started.
     */
    long savedPosition;

    /**
     * The most recently reported playback position for the current source.
     */
    long playbackPosition;

    /**
     * The current index of where we in the play queue.
     */
    private int trackIndex;

    /**
     * NTP client for syncing time with a network source.
     */
    private org.apache.commons.net.ntp.NTPUDPClient ntpClient;

    /**
     * The zone assigned to the current playing content.
     */
    private ZoneId zone;

    /**
     * Store of play reports that still have to be sent.
     */
    RhapsodyReportStore queueManager;

    /**
     * The last play report.
     */
    RhapsodyReport playStatus;

    /**
     * This is the number of times a tried attempt to play a piece of RHAPSODY content instance has failed.
     */
    private int failureCount;

    /**
     * Pending request, completed and dropped when playback starts or the service stops.
     */
    private RhapsodyCallback pendingRequest;

    /**
     * True if a previous track is available to play (for radio stations).
     */
    private boolean previousTrackAvailable;

    /**
     * Handler on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Current playback details.
     */
    RhapsodyPlayback currentPlayback;

    /**
     * The ids of tracks that have been thumbed up.
     */
    private ArrayList<String> thumbedUpIds;

    /**
     * Listener set by the user of this service.
     */
    RhapsodyCallback2 listener;

    private RhapsodySingleton2() {}

    /**
     * The entry report and the zone update are sent on every call. The block below runs only while
     * no context is held, which means once until shutdown clears it.
     */
    void initialize(Context context, Brand brand) {
        RhapsodyLog.log("sdk.rhapsody",
                "PlayFiRhapsodySingleton - reporting rhapsody entry ");
        PlayFiController
                .getInstance().setFourChannelGroup("Napster", "entry",
                        context != null ? context.getPackageName() : null, PlayFiController
                                .getInstance()
                                .getZoneSetting(PlayFiController.getInstance().getCurrentZone()));

        notifyUpdate(PlayFiController.getInstance().getCurrentZone());

        if (this.context == null) {
            started = true;
            this.context = context;

            String trunk = "NmRhOWVkMjEtM2FmMi00MjcyLThiNjctNzFhYzlkNjYxNDQy";
            String branch = "NWM2ZDFjNzItMDM5YS00MWE1LWE4Y2ItMTUyYjZmMmYyZjQ4";

            // Each listed brand selects its own pair of values; any other brand keeps the defaults
            // above.
            switch (brand) {
                case DEFINITIVE:
                    trunk = "N2ZiNjFlNGYtYjVkNS00MDc5LTlkNjAtMzk2YzIwNjQ3OGM4";
                    branch = "OTc0NDAxY2YtNGY5NC00YTI0LTgzZGUtYjhhOTRlYjA3ZGJj";
                    break;

                case DISH:
                    trunk = "MjFhOGJlZWEtMDM0MS00ODNlLTk0MjUtZjE4NWNjNDMyZmFl";
                    branch = "YzQyYzlmNjItMWFiYy00YTJmLWFkY2ItOGU1OGE3YjE4ZDI5";
                    break;

                case DTS:
                    trunk = "ZDJlYmQ5ZmEtOWUyZS00MjE2LTk1MjUtNmIwOTgzNTBlZWI0";
                    branch = "YWIxYzViNjctYmJlNy00NmIzLWI4YjctN2MyNjFlN2Y1MWJh";
                    break;

                case KLIPSCH:
                    trunk = "OGZmODBiYmYtYTJkMC00Mzc5LWE5YzItMzNiZWI0MmY0ZmQ5";
                    branch = "N2QxN2NjMTMtZjI2Yy00MWUyLTk2NTctZjdkZDg1Y2JmNzYx";
                    break;

                case POLK_OMNI:
                    trunk = "M2U4MzM4ZGEtMTczYS00ZWU3LTlmMDItNWI1N2FiNWEwZjc5";
                    branch = "NzRiMjViYjgtNzdiNi00YWRiLWFhNTgtNTM5OGZjYzQ0NjNm";
                    break;

                case WREN:
                    trunk = "Y2U0MDU2NWQtZmY5Yy00MTQ0LWI4YWItOTY2MjI2ZWVjMGY1";
                    branch = "MjI2ZGQ3MDktYTkwMy00OWM1LThiN2QtYjJlYjEwMWZjZjYz";
                    break;

                case ONKYO:
                    trunk = "OWQ5ZTRkODYtMDVjMC00NzlkLThjZjMtODFjNGJlMzc2ZWEy";
                    branch = "Mzg0OTEwOTctMGRjMS00NzlmLWEzNzItMmViMjU0OTM3MDdk";
                    break;

                case PIONEER:
                    trunk = "ODA3Y2Q1MzMtNmVlYy00ZmI5LWJhYzMtMjE3YTkwNWM5OGVj";
                    branch = "OTM1NTcxZGEtMDJjMy00ZmFiLWFlOWYtYmM0MTBlNWY3YzUy";
                    break;

                case INTEGRA:
                    trunk = "NTUyNTdkODQtOGQxNi00ZGQzLWE0Y2QtODViOWU4NDk2M2Iy";
                    branch = "M2NlMWIxZmEtN2MxZS00YzZmLThiYjAtMDVkMTVlOWIxNjQ5";
                    break;

                case PHILIPS:
                    trunk = "MDA0MDM1N2UtMWUxMi00ZDE0LWE3NGYtM2Q5MTA5Y2UwYjA1";
                    branch = "YWEwMjQwODktODM0Yy00ZjViLWI4ZTUtZGNjZjk3MGMwYzc1";
                    break;

                case PORSCHE:
                    trunk = "YjhjNDgzYzEtMDY0Yy00NTY4LWFjNzctMjA1OGU0OWFkMWI1";
                    branch = "OGExNjQxNmQtNThmMi00OWQ3LWIzZGQtZGEwYzlkNGYwNzgy";
                    break;

                default:
                    break;
            }
            RhapsodyApiWrapper.initialize(trunk, branch,
                    "FF3m3Ux0fES32FFvc08QMY1xRH6XGOgn");
            if (thumbedUpIds == null) {
                thumbedUpIds = new ArrayList<>();
            }
            if (thumbedDownIds == null) {
                thumbedDownIds = new ArrayList<>();
            }
        }
        // The report store is opened once and stays open across shutdown; only finalize closes it.
        if (queueManager == null) {
            queueManager = new RhapsodyReportStore(this.context);
            queueManager.open();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        RhapsodyReportStore store = queueManager;
        if (store != null) {
            store.close();
            queueManager = null;
        }
    }

    /**
     * Used to notify the player so the UI can be updated.
     */
    protected void notifyUpdate(ZoneId zone) {
        PlayerManager.getInstance().dispatchZoneCommand(zone, 391744,
                new Object[]{RhapsodyPlayer.getInstance()});
    }

    /**
     * Clear all credentials and streaming details that are not required.
     */
    void clearData() {
        api.cleanup();
    }

    /**
     * Shutdown the RHAPSODY service framework.
     */
    void shutdown() {
        // The stop report is sent before the session and user details are dropped.
        stopIfPlaying();
        started = false;
        // A waiting request is completed rather than left pending once the service stops.
        if (pendingRequest != null) {
            pendingRequest.onComplete();
            pendingRequest = null;
        }
        session = null;
        userDetails = null;
        trackQueue.clearPlayQueue(null);
        clearData();
        // Clearing the context lets a later initialize run the one-time setup again.
        context = null;
        synchronized (this) {
            skipRecords.clear();
        }
        postUpdate();
    }

    /**
     * Release the session and skip records, sending a stop report if content is still playing.
     */
    void stop() {
        if (pendingRequest != null) {
            pendingRequest.onComplete();
            pendingRequest = null;
        }
        // A stop report is sent only when the last report was a start, the zone still repeats or
        // is seekable, and the source is a service source.
        if (playStatus != null &&
                playStatus.getReportingType() == RhapsodyConstants.PlayEvent.PLAY_START && zone != null &&
                audioSource != null &&
                (PlayerManager.getInstance().isPaused(zone) ||
                        PlayerManager.getInstance().isPlaying(zone))) {
            // Send a stop report.
            if (audioSource == MediaSourceType.RHAPSODY_RADIO ||
                    audioSource == MediaSourceType.RHAPSODY_TRACK) {
                updatePlayState(audioSource, RhapsodyConstants.PlayEvent.PLAY_STOP);
            }
        }
        session = null;
        synchronized (this) {
            skipRecords.clear();
        }
    }

    /**
     * Set a new entry of the current zone if changed..
     */
    private void setZone(ZoneId zone) {
        this.zone = zone;
    }

    /**
     * Logout the existing user.
     */
    void logout() {
        // Runs under stateLock so that a logout cannot interleave with a station or queue
        // transition.
        synchronized (stateLock) {
            api.logout();
            skipRecords.clear();
            userDetails = null;
            if (playStatus != null &&
                    playStatus.getReportingType() == RhapsodyConstants.PlayEvent.PLAY_START && zone != null &&
                    audioSource != null &&
                    (PlayerManager.getInstance().isPaused(zone) ||
                            PlayerManager.getInstance().isPlaying(zone)) &&
                    (audioSource == MediaSourceType.RHAPSODY_RADIO ||
                            audioSource == MediaSourceType.RHAPSODY_TRACK)) {
                // Send a stop report.
                updatePlayState(audioSource, RhapsodyConstants.PlayEvent.PLAY_STOP);
            }
            postUpdate();
            trackQueue.clearPlayQueue(null);
            // Without a known zone the controller's current zone receives the event.
            PlayerManager.getInstance().dispatchZoneCommand(
                    (zone == null) ? PlayFiController.getInstance().getCurrentZone() : zone,
                    9932688, new Object[0]);
        }
    }

    /**
     * Post a stop task to the main thread.
     */
    private void postUpdate() {
        // Posted to the main looper, so the task runs after the caller returns.
        mainHandler.post(new StopTimerTask(this));
    }

    /**
     * Sends a stop report if a start report was the last one sent for a Rhapsody source.
     */
    private void stopIfPlaying() {
        // Unlike stop, this does not require the zone to be seekable or repeating. A start report
        // plus a service source is enough.
        RhapsodyReport report = this.playStatus;
        if (report != null && report.getReportingType() == RhapsodyConstants.PlayEvent.PLAY_START && zone != null) {
            MediaSourceType source = this.audioSource;
            if (source != null && (source == MediaSourceType.RHAPSODY_RADIO
                    || source == MediaSourceType.RHAPSODY_TRACK)) {
                updatePlayState(this.audioSource, RhapsodyConstants.PlayEvent.PLAY_STOP);
            }
        }
    }

    boolean addAlbumToPlaylist(String albumId, String playlistId) {
        return api.addAlbumToPlaylist(albumId, playlistId);
    }

    boolean addTrackToPlaylist(String playlistId, String trackId) {
        return api.addTrackToPlaylist(playlistId, trackId);
    }

    boolean renamePlaylist(String playlistId, String name) {
        return api.renamePlaylist(playlistId, name);
    }

    /**
     * Test to see if the current RHAPSODY service is connected.
     * @return True if connected, otherwise false.
     */
    boolean isConnected() {
        return api.isUserLoggedIn();
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Test to see if the session is missing or expired.
     * @return True if no usable session is available, otherwise false.
     */
    boolean isSessionExpired(ZoneId zoneId) {
        // A missing session counts as expired, and the zone argument does not affect the result.
        return session == null || session.getExpiredByClientType() != null;
    }

    /**
     * Get the context for the UserLoginBroadcaster.
     * @return The context object.
     */
    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * Gets the current logged in user's email address, or the stored user name.
     * @return The email address or user name, or an empty string.
     */
    String getUserEmail() {
        String email;
        // Falls back to the stored user name, then to an empty string, so the result is never
        // null.
        if (userDetails != null && StringUtils.isNotBlank(userDetails.getEmail())) {
            email = userDetails.getEmail();
        } else {
            String storedName = SecureSharedPreferences.getInstance(context).getString2(
                    "rhapsody_username", null);
            if (storedName != null) {
                return storedName;
            }
            email = "";
        }
        return email;
    }

    /**
     * Get the current logged in user.
     * @return The user id for the current logged in user.
     */
    String getUserId() {
        return (userDetails != null) ? userDetails.getId() : null;
    }

    /**
     * Gets the stored password if the given user is the stored user.
     * @param userid     The user name to match.
     * @param authSource The source type used to authenticate the current logged in user.
     * @return The stored password, otherwise null.
     */
    String getPassword(String userid, MediaSourceType authSource) {
        String password = null;

        SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(context);
        // The empty-string default keeps equals from failing when no name is stored. A null userid
        // never matches, and null is returned.
        String username = preferences.getString2("rhapsody_username", "");

        if (username.equals(userid)) {
            password = preferences.getString2("rhapsody_password", null);
        }
        return password;
    }

    /**
     * Get the current rhapsody user details object instance.
     * @return The current user details object instance.
     */
    RhapsodyUserDetials getUserDetails() {
        return api.getUserDetails();
    }

    boolean addAlbumToLibrary(String albumId) {
        return api.addAlbumToLibrary(albumId);
    }

    /**
     * Remove the album from the library.
     * @param albumId The album id.
     * @return True if removed, false otherwise.
     */
    boolean removeAlbumFromLibrary(String albumId) {
        if (api.removeAlbumFromLibrary(albumId)) {
            setSkipPending(true);
            return true;
        }
        return false;
    }

    boolean addTrackToFavorites(String trackId) {
        return api.addTrackToFavorites(trackId);
    }

    /**
     * Set the pending flag to skip
     * @param skipPending boolean indicating pending request.
     */
    private void setSkipPending(boolean skipPending) {
        this.skipPending = skipPending;
    }

    boolean removeTrackFromFavorites(String trackId) {
        if (api.removeTrackFromFavorites(trackId)) {
            setSkipPending(false);
            return true;
        }
        return false;
    }

    /**
     * Reorder the tracks of a playlist.
     * @param playlistId The playlist id.
     * @param tracksId The playlist's track ids in their new order.
     * @return True if reordered, false otherwise.
     */
    boolean reorderPlaylistTracks(String playlistId, String[] tracksId) {
        return api.reorderPlaylistTracks(playlistId, tracksId);
    }

    boolean removeStationFromLibrary(String stationId) {
        return api.removeStationFromLibrary(stationId);
    }

    /**
     * Thumb up a track on a premium radio station.
     * @param trackId The track id.
     */
    boolean thumbUp(String trackId, String nowPlayingRadioId) {
        // Thumbs are sent only for a premium radio station. Any other station, or a null id,
        // returns false without a request.
        if (nowPlayingRadioId != null && isPremiumRadio(nowPlayingRadioId)) {
            if (api.likeStationTrack(trackId, nowPlayingRadioId)) {
                // The two thumb lists are kept exclusive and free of duplicates. A thumb up
                // removes any thumb down for the same id.
                if (thumbedDownIds.contains(trackId)) {
                    thumbedDownIds.remove(trackId);
                }
                if (!thumbedUpIds.contains(trackId)) {
                    thumbedUpIds.add(trackId);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Thumb down a track on a premium radio station.
     * @param trackId The track id.
     */
    boolean thumbDown(String trackId, String nowPlayingRadioId) throws RhapsodyException {
        if (nowPlayingRadioId != null && isPremiumRadio(nowPlayingRadioId)) {
            if (api.dislikeStationTrack(trackId, nowPlayingRadioId)) {
                // A thumb down removes any thumb up, and the id is added at most once.
                if (thumbedUpIds.contains(trackId)) {
                    thumbedUpIds.remove(trackId);
                }
                if (!thumbedDownIds.contains(trackId)) {
                    thumbedDownIds.add(trackId);
                }

                // The thumb lists are already updated when the limit exception is thrown, so the
                // rating is kept even though the caller gets SKIP_LIMIT_REACHED.
                if (checkSkipLimit()) {
                    RhapsodyException exception = new RhapsodyException();
                    exception.setErrorEnum(RhapsodyErrorCode.SKIP_LIMIT_REACHED);
                    throw exception;
                }

                return PlayerManager.getInstance().skipToNext(getZone());
            }
        }

        return false;
    }

    /**
     * Remove the specified track from a playlist.
     * @param position   The position value.
     * @param playlistId The playlist id.
     * @param tid        The track id.
     * @return True if removed, false otherwise.
     */
    boolean removeTrackFromPlaylist(int position, String playlistId, String tid) {
        return api.removeTrackFromPlaylist(position, playlistId, tid);
    }

    RhapsodyPlaylistResultSet fetchPlaylists(int offset, int limit) {
        return api.getLibraryPlaylists(offset, limit);
    }

    /**
     * Authenticate the user, send stored reports of this user and hand the credentials to the player.
     */
    void login(String userName, String password) {
        api.login(userName, password);
        userDetails = api.getUserDetails();

        // Stored reports are resent only for the user just authenticated, compared
        // case-insensitively. Authentication must come first so that userDetails holds that user.
        List<RhapsodyReport> playsIds = queueManager.getAllReports();
        if (playsIds != null && userDetails != null) {
            for (RhapsodyReport item : playsIds) {
                if (item.getUserId().equalsIgnoreCase(userDetails.getId())) {
                    syncDownload(item);
                }
            }
        }

        ZoneId zoneId = PlayFiController.getInstance().getCurrentZone();
        PlayerManager.getInstance().playSourceFlagged(zoneId, userName, password,
                MediaSourceType.RHAPSODY_TRACK);

        audioSource = MediaSourceType.RHAPSODY_TRACK;
    }

    /**
     * Add a single track to the end of the current queue.
     * @param track The track object instance.
     */
    boolean addToQueue(RhapsodyTrack track) {
        // True only when the queue reports NO_ERROR.
        return trackQueue.addTrackToEndOfQueue(track, getCurrentZone()) == PlaybackError.NO_ERROR;
    }

    /**
     * Add mulitple tracks to the current queue.
     * @param tracks The tracks to add.
     */
    void enqueueTracks(List<RhapsodyTrack> tracks) {
        // The queue receives a copy, so later changes to the caller's list do not reach it.
        ArrayList<SongMetadata> baseTracks = new ArrayList<SongMetadata>(tracks);
        trackQueue.addTracksToQueue(baseTracks, getCurrentZone());
    }

    /**
     * Play multiple tracks.
     * @param selectedTracks The tracks to play.
     * @param index          The position of the track to start play back from.
     * @param enableShuffle  The flag to enable shuffle after playback is started.
     */
    FileCheckError playQueue(List<RhapsodyTrack> selectedTracks, int index,
                             ZoneId zoneId, boolean enableShuffle) {
        ArrayList<SongMetadata> baseClazzes = new ArrayList<>(selectedTracks);
        FileCheckError fileCheckError = FileCheckError.NO_ERROR;
        PlaybackError result = null;

        result = trackQueue.startTracks(baseClazzes, index, true, zoneId);
        fileCheckError = toPlayerResult(result);
        if (fileCheckError == FileCheckError.NO_ERROR) {
            // Shuffle is re-applied when it was already on, so the new queue is shuffled as well.
            // The station is cleared only after the queue started without error.
            if (enableShuffle || isShuffleOn()) {
                setShuffleEnabled(true);
            }
            setCurrentStation(null);
        }
        return fileCheckError;
    }

    /**
     * Remove the track object instance at the specified index.
     * @param index The position of the track to remove from the current queue list.
     * @return True if remove track from list, otherwise false.
     */
    boolean removeFromQueue(int index) {
        return (Boolean) trackQueue.removeTrackFromQueue2(index, getCurrentZone()).second;
    }

    /**
     * Check to see if the specified track has been thumbed up.
     * @param tid The track id to query.
     */
    boolean isThumbedUp(String tid) {
        return thumbedUpIds != null && thumbedUpIds.contains(tid);
    }

    /**
     * Check to see if the specified track has been thumbed down.
     * @param tid The track id to query.
     */
    boolean isThumbedDown(String tid) {
        return thumbedDownIds != null && thumbedDownIds.contains(tid);
    }

    /**
     * Returns true if the give station is of premium type.
     * @return boolean : True if it is a premium radio else returns false.
     */
    boolean isPremiumRadio(String stationID) {
        if (stationID != null) {
            // Same prefix rule as resolveServiceType: everything up to and including the first
            // dot. A null id is never premium.
            String stationIdPrefix =
                    stationID.substring(0, stationID.indexOf(".") + 1);
            return Arrays.asList(RhapsodyConstants.allIdPrefixes).contains(stationIdPrefix);
        }
        return false;
    }

    boolean removeTrackFromLibrary(String trackId) {
        return api.removeTrackFromLibrary(trackId);
    }

    boolean addTrackToLibrary(String trackId) {
        return api.addTrackToLibrary(trackId);
    }

    boolean addStationToLibrary(String stationId) {
        return api.addStationToLibrary(stationId);
    }

    boolean deletePlaylist(String playlistId) {
        return api.deletePlaylist(playlistId);
    }

    /**
     * Gets the name of the current station.
     */
    String getStationName() {
        return currentStation != null ? currentStation.getName() : null;
    }

    /**
     * Gets the id of the current station.
     */
    String getStationId() {
        return currentStation != null ? currentStation.getId() : null;
    }

    /**
     * Gets the content type description of the current track.
     */
    String getCurrentContentType() {
        return getCurrentTrack() == null ? "" : getCurrentTrack().getServiceContentTypeDescription();
    }

    MediaSourceType getAudioSource() {
        return audioSource;
    }

    synchronized void setListener(RhapsodyCallback2 listener) {
        this.listener = listener;
    }

    /**
     * Sets the request to complete when playback starts or the service stops.
     */
    synchronized void setPendingRequest(RhapsodyCallback pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    /**
     * Builds the image url for the given id.
     */
    String buildImageUrl(String id) {
        return "http://direct.rhapsody.com/imageserver/images/" + id + "/500x500";
    }

    String getForgotPasswordUrl() {
        return "https://account.napster.com/myacct/forgotpassworddefault.html";
    }

    String getTermsUrl() {
        return "http://www.napster.com/terms/mobile";
    }

    String getAccountUrl() {
        return "http://account.napster.com";
    }

    String getPartnerUrl() {
        return "http://www.napster.com?ocode=genpartnermktg&pcode=genpartnermktg&cpath=partner&rsrc=cedevice";
    }

    String getPrivacyPolicyUrl() {
        return "http://www.napster.com/privacy_policy";
    }

    RhapsodyArtistResultSet fetchTopArtists(int offset, int limit) {
        return api.getTopArtists(offset, limit);
    }

    RhapsodyArtistResultSet fetchLibraryArtists(int offset, int limit) {
        return api.getLibraryArtists(offset, limit);
    }

    RhapsodyAlbumResultSet fetchGenreNewReleases(String genreId, int offset, int limit) {
        return api.getGenreNewReleases(genreId, offset, limit);
    }

    RhapsodyTrackResultSet fetchAlbumTracks(String albumId, int offset, int limit) {
        return api.getAlbumTracks(albumId, offset, limit);
    }

    RhapsodyTrackResultSet fetchLibraryAlbumTracks(int offset, int limit, String albumId) {
        return api.getLibraryAlbumTracks(offset, limit, albumId);
    }

    RhapsodyGenreResultSet fetchGenres(int offset, int limit) {
        return api.getGenres(offset, limit);
    }

    RhapsodyStationResultSet fetchLibraryStations(int offset, int limit) {
        return api.getLibraryStations(offset, limit);
    }

    RhapsodyAlbumResultSet fetchLibraryAlbums(int offset, int limit) {
        return api.getLibraryAlbums(offset, limit);
    }

    RhapsodyAlbumResultSet fetchNewReleases(int offset, int limit) {
        return api.getNewReleases(offset, limit);
    }

    RhapsodyAlbumResultSet fetchTopAlbums(int offset, int limit) {
        return api.getTopAlbums(offset, limit);
    }

    RhapsodyTrackResultSet fetchTopTracks(int offset, int limit) {
        return api.getTopTracks(offset, limit);
    }

    RhapsodyTrackResultSet fetchLibraryTracks(int offset, int limit) {
        return api.getLibraryTracks(offset, limit);
    }

    /**
     * Get the tracks of the current play queue.
     */
    RhapsodyTrackResultSet getQueueTracks() {
        RhapsodyTrackResultSet set = new RhapsodyTrackResultSet();
        // Returns a snapshot array; later queue changes do not alter it.
        set.setTracks(trackQueue.getDisplayQueue().toArray(new RhapsodyTrack[trackQueue.getDisplayQueue().size()]));
        return set;
    }

    RhapsodyStationResultSet fetchGenreStations(String genreId, int offset, int limit) {
        return api.getGenreStations(genreId, offset, limit);
    }

    RhapsodyAlbumResultSet fetchArtistDiscography(String artistId, int offset, int limit) {
        return api.getArtistDiscography(artistId, offset, limit);
    }

    RhapsodyPostsResultSet fetchGenrePosts(String genreId, int offset, int limit) {
        return api.getGenrePosts(genreId, offset, limit);
    }

    RhapsodyPostsResultSet fetchArtistPosts(String artistId, int offset, int limit) {
        return api.getArtistPosts(artistId, offset, limit);
    }

    RhapsodyAlbumResultSet fetchLibraryAlbumsByArtist(int offset, int limit, String artistId) {
        return api.getLibraryAlbumsByArtist(offset, limit, artistId);
    }

    RhapsodyArtistResultSet searchArtists(String search, int offset, int limit) {
        return api.searchArtists(search, offset, limit);
    }

    RhapsodyAlbumResultSet fetchGenreTopAlbums(String genreId, int offset, int limit) {
        return api.getGenreTopAlbums(genreId, offset, limit);
    }

    RhapsodyAlbumResultSet searchAlbums(String query, int offset, int limit) {
        return api.searchAlbums(query, offset, limit);
    }

    RhapsodyTrackResultSet fetchPlaylistTracks(String playlistId, int offset, int limit) {
        return api.getPlaylistTracks(playlistId, offset, limit);
    }

    RhapsodyTrackResultSet fetchGenreTopTracks(String genreId, int offset, int limit) {
        return api.getGenreTopTracks(genreId, offset, limit);
    }

    RhapsodyTrackResultSet searchTracks(String query, int offset, int limit) {
        return api.searchTracks(query, offset, limit);
    }

    RhapsodyTrackResultSet fetchArtistTopTracks(String artistId, int offset, int limit) {
        return api.getArtistTopTracks(artistId, offset, limit);
    }

    RhapsodyTrackResultSet fetchFavoriteTracks(int offset, int limit) {
        return api.getFavoriteTracks(offset, limit);
    }

    RhapsodyArtistResultSet fetchGenreTopArtists(String genreId, int offset, int limit) {
        return api.getGenreTopArtists(genreId, offset, limit);
    }

    RhapsodySimilarArtist fetchSimilarArtists(String artistId) {
        return api.getSimilarArtist(artistId);
    }

    RhapsodyPlaylist createPlaylist(String name) {
        return api.createPlaylist(name);
    }

    RhapsodyPostsResultSet fetchPosts(int offset, int limit) {
        return api.getPosts(offset, limit);
    }

    RhapsodyPosts fetchPost(String postId) {
        return api.getPost(postId);
    }

    /**
     * Test to see that this player is playing a track from the rhapsody service.
     * @param zoneId The id for the zone.
     */
    @Override
    public boolean isBusy(ZoneId zoneId) {
        // Busy only while the zone plays queued tracks; radio does not count.
        return playerDelegate.getSourceKind(zoneId) == MediaSourceType.RHAPSODY_TRACK;
    }

    @Override
    public boolean isSupported(ZoneId zoneId) {
        return playerDelegate.isShuffling(zoneId);
    }

    @Override
    public boolean isConnected(ZoneId zoneId) {
        // Active when the zone repeats or is seekable, the same test used before sending stop
        // reports.
        return playerDelegate.isPlaying(zoneId) || playerDelegate.isPaused(zoneId);
    }

    @Override
    public int getDeviceCapacity(ZoneId zoneId) {
        return playerDelegate.getDuration(zoneId);
    }

    /**
     * Cycle through the repeat modes.
     */
    synchronized void cycleRepeatMode() {
        // The cycle is OFF to ALL, ALL to ONE, ONE to OFF. Entering ONE switches shuffle off, just
        // as enabling shuffle moves ONE to ALL, so these two methods never leave shuffle and
        // repeat-one on together.
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                trackQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ONE:
                trackQueue.setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
            case REPEAT_ALL:
                trackQueue.setRepeatMode(RepeatMode.REPEAT_ONE);
                if (isShuffleOn()) {
                    setShuffleEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Get the current repeat mode state.
     * @return The mode to repeat behavior for the player.
     */
    RepeatMode getRepeatMode() {
        return trackQueue.getRepeatMode();
    }

    /**
     * Set the repeat mode state.
     * @param repeatMode The mode to repeat behavior for the player.
     */
    public synchronized void setRepeatMode(RepeatMode repeatMode) {
        // Applies only while the zone plays queued tracks. For radio the call is ignored.
        if (playerDelegate.getSourceKind(getZone()) == MediaSourceType.RHAPSODY_TRACK) {
            trackQueue.setRepeatMode(repeatMode);
            playerDelegate.setSourceSettings(MediaSourceType.RHAPSODY_TRACK, repeatMode);
        }
    }

    /**
     * Return the shuffle mode.
     * @return True if enabled, otherwise false.
     */
    boolean isShuffleOn() {
        return trackQueue.isShuffle();
    }

    /**
     * Set shuffle mode on or off.
     * @param shuffleMode True to enable shuffle, otherwise disabled.
     */
    void setShuffleEnabled(boolean shuffleMode) {
        trackQueue.setShuffle(shuffleMode);
        PlayerManager.getInstance().setSourceEnabled(MediaSourceType.RHAPSODY_TRACK, shuffleMode);

        // Shuffle and repeat-one are kept exclusive: turning shuffle on raises repeat-one to
        // repeat-all.
        if (shuffleMode && trackQueue.getRepeatMode() == RepeatMode.REPEAT_ONE) {
            trackQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
        }
    }

    /**
     * Get the position of the current playing track
     */
    int getTrackIndex() {
        return trackIndex;
    }

    /**
     * Set the position of the current playing track
     */
    private void setTrackIndex(int index) {
        this.trackIndex = index;
    }

    /**
     * Get the current track details.
     * @return The current track object (if any).
     */
    RhapsodyTrack getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Get the current zone for controlling the player.
     * @return The current zone id.
     */
    private ZoneId getZone() {
        return zone;
    }

    /**
     * Set the current track details.
     * @param track The current track object instance .
     */
    private void setCurrentTrack(RhapsodyTrack track) {
        setSkipPending(false);
        currentTrack = track;
    }

    /**
     * Get the current station details.
     */
    RhapsodyStation getCurrentStation() {
        return currentStation;
    }

    /**
     * Set the current station details.
     * @param station The current station instance .
     */
    private void setCurrentStation(RhapsodyStation station) {
        currentStation = station;
    }

    /**
     * Reset the track playing states.
     */
    void resetPlayback(ZoneId zoneId) {
        // Without a known zone the reset goes to ZONE_0. The track index -1 marks that nothing is
        // queued.
        PlayerManager.getInstance().startStream(null, null, null, null, null, audioSource,
                (zone == null) ? ZoneId.ZONE_0 : zone);
        setCurrentTrack(null);
        setCurrentStation(null);
        setTrackIndex(-1);
        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932688, new Object[0]);
    }

    /**
     * Reload the session and go to the next track.
     */
    public void reloadCurrentTrack() {
        try {
            // A session failure ends the reload without advancing and without any report.
            loadSession();
            goToNextTrack(false, getCurrentZone());
        } catch (RhapsodyException e) {
        }
    }

    /**
     * Start playing the given station.
     * @return The status if the radio station has played successfully.
     * @throws RhapsodyException
     */
    FileCheckError playStation(RhapsodyStation station, ZoneId zoneId) throws RhapsodyException {
        synchronized (stateLock) {
            if (station != null) {
                // The same station, still active in this zone as a radio source, is left playing
                // and NO_ERROR is returned without a new request. Any other case restarts the
                // station.
                if (getCurrentStation() != null &&
                        getCurrentStation().getId().equals(station.getId()) &&
                        (PlayerManager.getInstance().isPlaying(zoneId) ||
                                PlayerManager.getInstance().isPaused(zoneId)) &&
                        PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.RHAPSODY_RADIO) {
                    return FileCheckError.NO_ERROR;
                }
            } else {
                return FileCheckError.INVALID_METADATA;
            }
            updateSourceState(true, zoneId);

            RhapsodyLog.log("sdk.rhapsody",
                    "PlayFiRhapsodySingleton - RHAPSODY Nowplaying RADIO : Radio Id = " +
                            station.getId());

            RhapsodyStationPlayback radioPlayback = fetchStationPlayback(station.getId());

            if (radioPlayback == null || radioPlayback.getTracks() == null ||
                    radioPlayback.getTracks().length <= 0) {
                RhapsodyLog.log("sdk.rhapsody",
                        "PlayFiRhapsodySingleton - RHAPSODY Nowplaying RADIO : Radio trackList is NULL  ");
                return FileCheckError.INVALID_METADATA;
            }

            // Only the first track of the station playback is used. An empty or missing track list
            // was rejected above with INVALID_METADATA.
            RhapsodyTrack radioTrack = Arrays.asList(radioPlayback.getTracks()).get(0);
            if (radioTrack != null) {
                loadSession();

                // Make the track playback request.
                RhapsodyPlayback trackPlayback = fetchTrackPlayback(radioTrack.getId());
                if (trackPlayback == null) {
                    RhapsodyLog.log("sdk.rhapsody",
                            "PlayFiRhapsodySingleton - RHAPSODY Nowplaying RADIO : getPlayback returned NULL ");
                    return FileCheckError.INVALID_URL;
                }
                String currentTrackCoverUrl = buildImageUrl(radioTrack.getId());

                RhapsodyLog
                        .log("sdk.rhapsody",
                                "PlayFiRhapsodySingleton - RHAPSODY Nowplaying RADIO after getTracksDetails : Track Id = " +
                                        radioTrack.getId() +
                                        " Url = " +
                                        trackPlayback.getUrl() +
                                        " and ArtistName = " +
                                        radioTrack.getArtist().getName() +
                                        "Album Name = " +
                                        radioTrack.getAlbum().getName() +
                                        " CoverUrl = " +
                                        currentTrackCoverUrl);
                updateSourceState(true, zoneId);

                // Metadata and progress listeners are added before the stream starts, so the first
                // PLAY_STARTED and position events are not missed.
                registerListener(zoneId);
                registerRadioListener(zoneId);
                // Change the player's current play source.
                FileCheckError error =
                        startStream(trackPlayback.getUrl(), station.getName(), station.getId(),
                                radioTrack.getName(), radioTrack.getArtist().getName(),
                                radioTrack.getAlbum().getName(), currentTrackCoverUrl,
                                station.getName(), station.getId(), ContentType2.RADIO,
                                MediaSourceType.RHAPSODY_RADIO, zoneId);
                // The waiting request is completed only after the stream has started.
                if (error == FileCheckError.NO_ERROR) {
                    if (pendingRequest != null) {
                        pendingRequest.onComplete();
                        pendingRequest = null;
                    }
                    // stopIfPlaying must run while audioSource still holds the previous source.
                    // The stop report is then sent for what was playing, before audioSource is
                    // switched to radio.
                    stopIfPlaying();
                    currentPlayback = trackPlayback;
                    audioSource = MediaSourceType.RHAPSODY_RADIO;

                    resetFailures();
                    previousTrackAvailable = false;
                    // The station takes the id returned by the station playback. Later skips and
                    // skip records use that id, not the one passed in.
                    station.setId(radioPlayback.getId());
                    setCurrentStation(station);
                    // Radio play has no queue position, so the index is -1. setTrackIndex(0) in
                    // playTrack marks a replayed previous track.
                    setTrackIndex(-1);
                    setCurrentTrack(radioTrack);
                    RhapsodyTrack track = radioTrack;

                    track.setContainerId(station.getId());
                    track.setContainerName(station.getName());
                    track.setContainerImageUrl(buildImageUrl(station.getId()));
                    track.setContentTypeString(ContentType2.RADIO.getValue());

                    // This has an effect only while the zone's source kind is a track, because
                    // setRepeatMode checks that first.
                    setRepeatMode(RepeatMode.REPEAT_OFF);
                    setTrackQueued(true);
                    setZone(zoneId);

                } else {
                    RhapsodyLog.log("sdk.rhapsody",
                            "PlayFiRhapsodySingleton -   RHAPSODY Nowplaying RADIO : " +
                                    " CHECKTYPE ERROR  = " + error);
                }
                return error;
            } else {
                return FileCheckError.INVALID_METADATA;
            }
        }
    }

    /**
     * Gets the next logical action whether that be a track or station.
     * @param audioQueue The audio queue type for this service.
     * @return The player instance based on the type.
     */
    PlayerBase getNextAction(MediaSourceType audioQueue, boolean isUserAction, ZoneId zoneId) {
        if (audioQueue == MediaSourceType.RHAPSODY_RADIO && isUserAction) {
            // For radio, only a user action checks the skip limit, and that check can open a new
            // skip record.
            if (checkSkipLimit()) {
                return PlayerRegistry.listenerInstance;
            }
        } else if (audioQueue == MediaSourceType.RHAPSODY_TRACK) {
            if (isUserAction) {
                int queueSize = trackQueue.getDisplayQueue().size();
                // For a user skip on tracks, the last queue position returns sessionInstance
                // unless repeat-all is on, or shuffle is on with more than one track. For example,
                // a queue of 5 at position 4 with repeat off returns sessionInstance.
                return trackQueue.getPlayingPosition() == queueSize - 1 &&
                        getRepeatMode() != RepeatMode.REPEAT_ALL &&
                        (!trackQueue.isShuffle() || queueSize == 1)
                        ? PlayerRegistry.sessionInstance : PlayerRegistry.playerInstance;
            }
        }
        return PlayerRegistry.playerInstance;
    }

    /**
     * Gets the previous logical action whether that be a track or station.
     * @param audioQueue The audio queue type for this service.
     * @return The player instance based on the type.
     */
    PlayerBase getPreviousAction(MediaSourceType audioQueue, ZoneId zoneId) {
        if (audioQueue == MediaSourceType.RHAPSODY_RADIO) {
            // Radio can go back only while a previous track is stored, and at most one is kept.
            return (previousTrackAvailable) ? PlayerRegistry.playerInstance : PlayerRegistry.managerInstance;
        } else if (audioQueue == MediaSourceType.RHAPSODY_TRACK) {
            // At position 0 the queue goes back to the end only with repeat-all and more than one
            // track. Otherwise managerInstance is returned.
            return trackQueue.getPlayingPosition() == 0 &&
                    (getRepeatMode() != RepeatMode.REPEAT_ALL || trackQueue.getDisplayQueue().size() == 1)
                    ? PlayerRegistry.managerInstance : PlayerRegistry.playerInstance;
        }
        return PlayerRegistry.playerInstance;
    }

    /**
     * Advance to the next track; for radio a user skip is refused once the skip limit is reached.
     * @param userAction The user action.
     * @return <code>true</code> if the next track was started.
     */
    boolean goToNextTrack(boolean userAction, ZoneId zoneId) {
        if (!isConnected()) {
            return false;
        }

        if (audioSource == MediaSourceType.RHAPSODY_TRACK) {
            PlaybackError result = PlaybackError.END_OF_PLAY_QUEUE;
            synchronized (stateLock) {
                result = trackQueue.goToNextTrack(userAction, zoneId);

                RhapsodyLog.log("sdk.rhapsody",
                        "PlayFiQobuzSingleton - goToNextTrack: " + result);
            }
            if (result == PlaybackError.NO_ERROR) {
                return true;
            }
            stopIfPlaying();
            return false;
        } else {
            synchronized (stateLock) {
                if (getCurrentStation() != null) {
                    if (userAction) {
                        // The limit is checked before the skip is recorded. A refused skip
                        // therefore never raises the count, and an allowed one is recorded before
                        // the next track is fetched.
                        if (checkSkipLimit()) {
                            return false;
                        }
                        recordSkip();
                    }
                } else {
                    RhapsodyLog.log("sdk.rhapsody",
                            "PlayFiRhapsodySingleton - RHAPSODY gotoNext RADIO : getting NowplayingRadio as NULL ");
                    return false;
                }
                try {
                    RhapsodyLog.log("sdk.rhapsody",
                            "PlayFiRhapsodySingleton - RHAPSODY gotoNext RADIO : Radio Id = " +
                                    getCurrentStation().getId());

                    RhapsodyStationPlayback nowPlayingRadioPlayback =
                            fetchStationPlayback(getCurrentStation().getId());
                    if (nowPlayingRadioPlayback == null ||
                            nowPlayingRadioPlayback.getTracks() == null ||
                            nowPlayingRadioPlayback.getTracks().length <= 0) {
                        RhapsodyLog
                                .log("sdk.rhapsody",
                                        "PlayFiRhapsodySingleton - RHAPSODY Nowplaying RADIO : Radio trackList is NULL  ");
                        return false;
                    }

                    RhapsodyTrack radioTrack =
                            Arrays.asList(nowPlayingRadioPlayback.getTracks()).get(0);

                    // A radio track is accepted only if both its duration and its playback seconds
                    // are either unknown (0 or less) or over 5. A track with a duration of 3 is
                    // rejected and counted as a failure. Duration 0 with playback seconds 200
                    // passes.
                    if (radioTrack != null &&
                            ((radioTrack.getDuration() <= 0 || radioTrack.getDuration() > 5) &&
                                    (radioTrack.getPlaybackSeconds() <= 0 || radioTrack
                                            .getPlaybackSeconds() > 5))) {
                        radioTrack.setContainerId(getCurrentStation().getId());
                        radioTrack.setContainerName(getCurrentStation().getName());
                        radioTrack.setContainerImageUrl(buildImageUrl(getCurrentStation().getId()));
                        radioTrack.setContentTypeString(ContentType2.RADIO.getValue());

                        return playNextRadioTrack(userAction, radioTrack, zoneId);
                    } else {
                        // A rejected track counts toward the failure limit. Each retry fetches a
                        // fresh station playback through a nested call, so at most 10 levels deep
                        // before canRetry gives up.
                        incrementFailures();
                        if (canRetry(zoneId)) {
                            return goToNextTrack(false, zoneId);
                        }
                        stopIfPlaying();
                        return false;
                    }
                } catch (RhapsodyException e) {
                    e.printStackTrace();
                    stopIfPlaying();
                    handlePlaybackError(e, zoneId);
                }
            }
        }
        return false;
    }

    /**
     * Play the next track for RHAPSODY radio (if available).
     * @param userAction The user action requested.
     * @param radioTrack The track object instance.
     * @return True if next radio track is about to play, otherwise false.
     */
    private boolean playNextRadioTrack(boolean userAction,
                                       RhapsodyTrack radioTrack,
                                       ZoneId zoneId) {
        try {
            if (session != null) {
                String serviceContentType =
                        resolveServiceType(getCurrentStation() != null ? getCurrentStation()
                                .getId() : (radioTrack.getSource() != null ? radioTrack
                                .getSource() : radioTrack.getAlbum().getId()));
                try {
                    session = api.validatePlaybackSession(session.getId(), radioTrack.getId(),
                            serviceContentType);

                    // On an expired session, a user action gets a new session and continues. An
                    // automatic advance stops, drops the session and reports MULTI_LOGIN_ERROR. It
                    // returns true so that callers do not start a retry.
                    if (session.getExpiredByClientType() != null) {
                        if (userAction) {
                            loadSession();
                        } else {
                            stopIfPlaying();
                            session = null;
                            RhapsodyStatusNotifier.getInstance().updateStatus(
                                    RhapsodyErrorCode.MULTI_LOGIN_ERROR,
                                    zoneId);
                            return true;
                        }
                    }
                } catch (RhapsodyException e) {
                    e.printStackTrace();
                    loadSession();
                }
            } else {
                // Without a session only a user action may open a new one. An automatic advance
                // stops reporting and returns false.
                if (!userAction) {
                    stopIfPlaying();
                    return false;
                }
                loadSession();
            }

            // Make the track playback request.
            RhapsodyPlayback trackPlayback = fetchTrackPlayback(radioTrack.getId());

            String currentTrackCoverUrl = buildImageUrl(radioTrack.getId());
            String trackName = radioTrack.getName();
            String trackArtistName =
                    (radioTrack.getArtist() != null) ? radioTrack.getArtist().getName() : "";
            String trackAlbumName =
                    (radioTrack.getAlbum() != null) ? radioTrack.getAlbum().getName() : "";
            String serviceContentDescription = radioTrack.getContainerName();
            String serviceContentId = radioTrack.getContainerId();
            // ContentType2.valueOf throws IllegalArgumentException for a description with no
            // matching constant. Here the final catch turns that into a stop report and false.
            ContentType2 serviceContentType =
                    StringUtils.isNotBlank(radioTrack.getServiceContentTypeDescription())
                            ? ContentType2.valueOf(radioTrack.getServiceContentTypeDescription().toUpperCase())
                            : ContentType2.NO_CONTENT;

            // Change the player's current play source.
            FileCheckError error =
                    startStream(trackPlayback.getUrl(), getStationName(), getStationId(),
                            trackName, trackArtistName, trackAlbumName, currentTrackCoverUrl,
                            serviceContentDescription, serviceContentId, serviceContentType,
                            audioSource, zoneId);
            if (error == FileCheckError.NO_ERROR) {
                // The outgoing track becomes the single stored previous track before the new one
                // replaces it.
                stopIfPlaying();
                currentPlayback = trackPlayback;
                pushPreviousTrack(getCurrentTrack());
                setCurrentTrack(radioTrack);
                setTrackQueued(true);
                return true;
            } else {
                incrementFailures();
                if (canRetry(zoneId)) {
                    return goToNextTrack(false, zoneId);
                }
                stopIfPlaying();
            }
        } catch (RhapsodyException e) {
            // Network failures stop the player service rather than retrying. All other service
            // errors count as failures and retry until canRetry refuses.
            if (e.getErrorEnum() == RhapsodyErrorCode.NETWORK_TIMEOUT ||
                    e.getErrorEnum() == RhapsodyErrorCode.COULDNOT_RESOLVE_HOST) {
                stopIfPlaying();
                handlePlaybackError(e, zoneId);
                stopIfPlaying();
            } else {
                incrementFailures();
                if (canRetry(zoneId)) {
                    return goToNextTrack(false, zoneId);
                }
                stopIfPlaying();
            }
        } catch (Exception e) {
            stopIfPlaying();
        }
        return false;
    }

    /**
     * Go back to the previous track.
     * @return True if song was returned, otherwise false.
     */
    boolean gotoPrevious(ZoneId zoneId) {

        if (isConnected()) {
            if (audioSource == MediaSourceType.RHAPSODY_TRACK) {
                PlaybackError result =
                        trackQueue.goToPreviousTrack(zoneId);
                if (result == PlaybackError.END_OF_PLAY_QUEUE) {
                    // Going back from the start wraps the queue to its last track, but the call
                    // still reports false.
                    trackQueue.goToIndex(trackQueue.getPlayQueue().size() - 1, zoneId);
                }
                return result == PlaybackError.NO_ERROR;
            } else {
                synchronized (stateLock) {
                    RhapsodyLog.log(
                            "sdk.rhapsody",
                            "PlayFiRhapsodySingleton - RHAPSODY gotoPrevious RADIO : mbPreviousTrackIsAvailable = " +
                                    previousTrackAvailable);
                    // The stored previous track is taken out before playing, so a second back
                    // press finds nothing.
                    if (previousTrackAvailable) {
                        return playTrack(pollPreviousTrack(), zoneId);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pushes a track into the list of previous tracks...
     * ...currently this list cannot be greater then 1 ...
     * ...only used for Radio.
     * @param track The track object instance to queue into a list when a station is played.
     */
    private void pushPreviousTrack(RhapsodyTrack track) {
        if (previousTracks == null) {
            previousTracks = new ArrayList<>();
        }
        // At most one previous track is kept. A new push replaces the old one, and the list never
        // grows past 1.
        if (previousTracks.size() == 0) {
            previousTracks.add(track);
            previousTrackAvailable = true;
        } else if (previousTracks.size() == 1) {
            previousTracks.remove(0);
            previousTracks.add(track);
            previousTrackAvailable = true;
        }
    }

    /**
     * Takes the stored previous track out of the list...
     * ...currently this list cannot be greater then 1 ...
     * ...only used for Radio.
     */
    private RhapsodyTrack pollPreviousTrack() {
        RhapsodyTrack returnTrack = null;
        // Returns null unless exactly one track is stored and the flag is set. The flag is cleared
        // on every successful poll.
        if (previousTracks != null && previousTracks.size() == 1 && previousTrackAvailable) {
            previousTrackAvailable = false;
            returnTrack = previousTracks.remove(0);
        }
        return returnTrack;
    }

    /**
     * Check for a specific track and forward to the start method for streaming.
     * @param track The track object instance.
     * @return True if track started, false otherwise.
     */
    private boolean playTrack(RhapsodyTrack track, ZoneId zoneId) {
        // The index is set to 0 before any check. A failed replay leaves it at 0 rather than -1.
        setTrackIndex(0);
        if (track == null) {
            incrementFailures();
            // A null track counts as a failure and is retried through gotoPrevious. gotoPrevious
            // replays only while a previous track is still stored.
            if (canRetry(zoneId)) {
                return gotoPrevious(zoneId);
            }
            stopIfPlaying();
            return false;
        } else if ((track.getDuration() > 0 && track.getDuration() <= 5) ||
                (track.getPlaybackSeconds() > 0 && track.getPlaybackSeconds() <= 5)) {
            // Tracks of five seconds or less are skipped.
            return gotoPrevious(zoneId);
        } else {
            try {
                if (session != null) {
                    String serviceContentType = null;
                    serviceContentType =
                            (audioSource == MediaSourceType.RHAPSODY_TRACK)
                                    ? resolveServiceType(track.getSource() != null ? track.getSource() : track.getAlbum().getId())
                                    : resolveServiceType(currentStation != null ? currentStation.getId() : (track
                                    .getSource() != null ? track.getSource() : track.getAlbum()
                                    .getId()));
                    // Login with an existing session to continue RHAPSODY service streaming.
                    try {
                        session =
                                api.validatePlaybackSession(session.getId(), track.getId(),
                                        serviceContentType);
                        // An expired session is replaced by a new one before the playback request,
                        // whether or not the user asked.
                        if (session.getExpiredByClientType() != null) {
                            loadSession();
                        }
                    } catch (RhapsodyException e) {
                        e.printStackTrace();
                        loadSession();
                    }
                } else {
                    loadSession();
                }

                // Make the track playback request.
                RhapsodyPlayback trackPlayback = fetchTrackPlayback(track.getId());

                updateSourceState(true, zoneId);

                registerListener(zoneId);
                registerRadioListener(zoneId);

                String currentTrackName = track.getName();
                String currentTrackCoverUrl = buildImageUrl(track.getId());
                String trackArtistName =
                        (track.getArtist() != null) ? track.getArtist().getName() : "";
                String trackAlbumName =
                        (track.getAlbum() != null) ? track.getAlbum().getName() : "";
                String serviceContentDescription = track.getContainerName();
                String serviceContentId = track.getContainerId();
                ContentType2 serviceContentType =
                        StringUtils.isNotBlank(track.getServiceContentTypeDescription())
                                ? ContentType2.valueOf(track.getServiceContentTypeDescription().toUpperCase())
                                : ContentType2.NO_CONTENT;

                FileCheckError error =
                        startStream(trackPlayback.getUrl(), getStationName(), getStationId(),
                                currentTrackName, trackArtistName, trackAlbumName, currentTrackCoverUrl, serviceContentDescription, serviceContentId, serviceContentType,
                                audioSource, zoneId);
                if (error == FileCheckError.NO_ERROR) {
                    stopIfPlaying();
                    currentPlayback = trackPlayback;
                    setCurrentTrack(track);
                    // Replaying a track drops its thumb-down mark. A thumb-up mark is left as it
                    // is.
                    if (thumbedDownIds.contains(track.getId())) {
                        thumbedDownIds.remove(track.getId());
                    }
                    return true;
                }
                // If it got here then possible failed and try again.
                incrementFailures();
                if (canRetry(zoneId)) {
                    return gotoPrevious(zoneId);
                }
            } catch (RhapsodyException e) {
                handlePlaybackError(e, zoneId);
            } catch (Exception e) {
                stopIfPlaying();
            }
            return false;
        }
    }

    /**
     * Send a play event report on a background thread.
     * @param sourceType The source the event belongs to.
     * @param playEvent  The start or stop event.
     */
    private void updatePlayState(final MediaSourceType sourceType,
                                 final RhapsodyConstants.PlayEvent playEvent) {
        // Each report runs on its own new thread. A start report and a later stop report may
        // complete in either order.
        Thread syncThread = new Thread(new PlaybackEventTask(this, playEvent, sourceType));
        syncThread.start();
    }

    private void incrementFailures() {
        // Reset only by resetFailures, after a stream starts.
        failureCount += 1;
    }

    private void resetFailures() {
        failureCount = 0;
    }

    private boolean canRetry(ZoneId zoneId) {
        // failureCount is reset only when a stream starts. Up to 9 failures retry and the 10th
        // stops retrying. Giving up also resumes the zone and, for track sources, starts a
        // SyncTask through updateSourceState(false).
        final int retryTolerance = 10;
        if (failureCount < retryTolerance) {
            return true;
        }
        PlayerManager.getInstance().resume(zoneId);
        updateSourceState(false, zoneId);
        return false;
    }

    /**
     * Fetch the playback details for a track, retrying when the host cannot be resolved.
     * @param trackId The track id.
     * @return The playback information available for this track.
     */
    RhapsodyPlayback fetchTrackPlayback(String trackId) throws RhapsodyException {
        // Only a host-resolution failure is retried: at most 5 retries, 6 attempts in all, with a
        // 100 ms pause between them, about 500 ms of waiting. Any other RhapsodyException, or a
        // 6th resolution failure, is rethrown to the caller.
        int takeStep = 0;
        final int retryCount = 5;
        RhapsodyPlayback playback = null;
        // When the id does not pass the StringUtils.isNotBlank check, no request is made and null is returned.
        // Callers must handle null.
        if (StringUtils.isNotBlank(trackId)) {
            do {
                try {
                    playback = api.getPlayback(trackId);
                } catch (RhapsodyException e) {
                    // if the host could not be resolved, try again
                    if (e.getErrorEnum() == RhapsodyErrorCode.COULDNOT_RESOLVE_HOST &&
                            takeStep < retryCount) {
                        takeStep += 1;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {

                        }
                    }
                    // else, we're done trying
                    else {
                        throw e;
                    }
                }
            } while (playback == null);
        }
        return playback;
    }

    /**
     * Fetch the playback details for a station, retrying when the host cannot be resolved.
     * @param stationId The station id.
     * @return The playback information available for this station.
     */
    RhapsodyStationPlayback fetchStationPlayback(String stationId) throws RhapsodyException {
        int takeStep = 0;
        final int retryCount = 5;
        RhapsodyStationPlayback playback = null;
        // Same retry rule as fetchTrackPlayback: up to 5 retries 100 ms apart on host-resolution
        // failure only. An id that does not pass the StringUtils.isNotBlank check returns null without a request.
        if (StringUtils.isNotBlank(stationId)) {
            do {
                try {
                    playback = api.getStationPlayback(stationId);
                } catch (RhapsodyException e) {
                    // if the host could not be resolved, try again
                    if (e.getErrorEnum() == RhapsodyErrorCode.COULDNOT_RESOLVE_HOST &&
                            takeStep < retryCount) {
                        takeStep += 1;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {

                        }
                    }
                    // else, we're done trying
                    else {
                        throw e;
                    }
                }
            } while (playback == null);
        }
        return playback;
    }

    /**
     * Resolve the service tier based on the prefix of the id.
     * @param id The associated id of the service id.
     * @return The service tier name, or null for a null id.
     */
    private String resolveServiceType(String id) {
        String serviceTier = null;
        if (id != null) {
            // The prefix keeps the dot, so "xx.123" gives "xx.". An id without a dot yields an
            // empty prefix.
            String trackIdPrefix = id.substring(0, id.indexOf(".") + 1);
            // Playlist prefixes are tested before the full prefix list. A prefix present in both
            // lists resolves to BASICRADIO. Ids matching neither list are ON_DEMAND, and a null id
            // yields null.
            if (Arrays.asList(RhapsodyConstants.playlistIdPrefixes).contains(trackIdPrefix)) {
                serviceTier = RhapsodyConstants.ServiceTier.BASICRADIO.toString();
            } else if (Arrays.asList(RhapsodyConstants.allIdPrefixes).contains(trackIdPrefix)) {
                serviceTier = RhapsodyConstants.ServiceTier.PREM_RADIO.toString();
            } else {
                serviceTier = RhapsodyConstants.ServiceTier.ON_DEMAND.toString();
            }
        }
        return serviceTier;
    }

    /**
     * Restart the play queue or the current station.
     * @return True if the request was successful, otherwise false.
     */
    boolean startPlayback(MediaSourceType source, ZoneId zoneId, boolean skipCurrent) {
        // Tracks restart the queue under stateLock. Radio replays the current station, which
        // returns at once if that station is still active.
        if (source == MediaSourceType.RHAPSODY_TRACK) {
            PlaybackError result = PlaybackError.END_OF_PLAY_QUEUE;
            synchronized (stateLock) {
                result = trackQueue.restartPlayQueue(skipCurrent, zoneId);
            }
            return (result == PlaybackError.NO_ERROR) ? true : false;
        } else if (source == MediaSourceType.RHAPSODY_RADIO) {
            if (currentStation != null) {
                try {
                    FileCheckError result = playStation(currentStation, zoneId);
                    return (result == FileCheckError.NO_ERROR) ? true : false;
                } catch (RhapsodyException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Maps a queue result to the player result with the same ordinal.
     */
    private PlaybackError toQueueResult(FileCheckError result) {
        // This mapping relies on PlaybackError and FileCheckError declaring matching constants in
        // the same order. Reordering either enum changes every mapped result. An ordinal past the
        // end falls back to INVALID_METADATA.
        int ordinal = result.ordinal();
        PlaybackError[] values = PlaybackError.values();
        return values.length > ordinal ? values[ordinal] : PlaybackError.INVALID_METADATA;
    }

    /**
     * Maps a player result to the queue result with the same ordinal.
     */
    private FileCheckError toPlayerResult(PlaybackError result) {
        // This is the reverse mapping and has the same ordering rule. An out-of-range ordinal
        // becomes FileCheckError.INVALID_METADATA.
        int ordinal = result.ordinal();
        FileCheckError[] values = FileCheckError.values();
        return values.length > ordinal ? values[ordinal] : FileCheckError.INVALID_METADATA;
    }

    /**
     * Start the given queue item on the player.
     * @param item   The track to play.
     * @param zoneId The zone to play in.
     * @return The result of the start request.
     */
    @Override
    public PlaybackError checkFileFormat(SongMetadata item, ZoneId zoneId) {
        synchronized (stateLock) {
            try {
                // item must be a RhapsodyTrack; any other SongMetadata fails the cast. Only
                // RhapsodyException is mapped to INVALID_METADATA, so other exceptions reach the
                // queue.
                RhapsodyTrack track = (RhapsodyTrack) item;
                // The playback is fetched before the session is loaded. Both can throw
                // RhapsodyException, and either ends in INVALID_METADATA.
                RhapsodyPlayback trackPlayback = fetchTrackPlayback(track.getId());
                loadSession();
                if (trackPlayback == null) {
                    RhapsodyLog.log("sdk.rhapsody",
                            "PlayFiRhapsodySingleton - RHAPSODY Nowplaying : getPlayback returned NULL ");
                    return toQueueResult(FileCheckError.INVALID_URL);
                }
                String currentTrackCoverUrl = buildImageUrl(track.getId());
                RhapsodyLog.log("sdk.rhapsody",
                        "PlayFiRhapsodySingleton - RHAPSODY Nowplaying after getTracksDetails : Track Id = " +
                                track.getId() +
                                " Url = " +
                                trackPlayback.getUrl() +
                                " and ArtistName = " +
                                track.getArtist().getName() +
                                "Album Name = " +
                                track.getAlbum().getName() +
                                " CoverUrl = " +
                                currentTrackCoverUrl);
                updateSourceState(true, zoneId);
                registerListener(zoneId);
                registerRadioListener(zoneId);
                String trackName = track.getName();
                String trackAlbumName = track.getAlbum().getName();
                String trackArtistName = track.getArtist().getName();
                String serviceContentDescription = track.getContainerName();
                String serviceContentId = track.getContainerId();
                String streamUrl = trackPlayback.getUrl();
                ContentType2 serviceContentType =
                        StringUtils.isNotBlank(track.getServiceContentTypeDescription())
                                ? ContentType2.valueOf(track.getServiceContentTypeDescription().toUpperCase())
                                : ContentType2.NO_CONTENT;
                FileCheckError error =
                        playerDelegate.startStream(streamUrl, serviceContentDescription, serviceContentId,
                                getUserEmail(), trackName, trackArtistName, trackAlbumName,
                                buildImageUrl(track.getId()), MediaSourceType.RHAPSODY_TRACK,
                                serviceContentType, zoneId);
                if (error == FileCheckError.NO_ERROR) {
                    if (pendingRequest != null) {
                        pendingRequest.onComplete();
                        pendingRequest = null;
                    }
                    // The stop report goes out before audioSource and the current track change, so
                    // it describes the content that is ending.
                    stopIfPlaying();
                    currentPlayback = trackPlayback;
                    audioSource = MediaSourceType.RHAPSODY_TRACK;
                    resetFailures();
                    setCurrentStation(null);
                    setCurrentTrack(track);
                    // The index mirrors the queue's playing position so that getTrackIndex matches
                    // the queue.
                    setTrackIndex(trackQueue.getPlayingPosition());
                    setTrackQueued(true);
                    setZone(zoneId);
                }
                return toQueueResult(error);
            } catch (RhapsodyException e) {
                return PlaybackError.INVALID_METADATA;
            }
        }
    }

    /**
     * Start a radio stream; for other sources nothing is sent to the player.
     * @param streamUrl   The track streaming url.
     * @param stationName The station name.
     * @param stationId   The station id.
     * @param trackName   The name of the track.
     * @param artistName  The name of the artist.
     * @param albumName   The name of the album.
     * @param coverUrl    The cover art url for this track.
     * @return The result of the start request.
     */
    private FileCheckError startStream(String streamUrl, String stationName, String stationId,
                                       String trackName, String artistName, String albumName, String coverUrl,
                                       String contentDescription, String contentId, ContentType2 contentType,
                                       MediaSourceType source, ZoneId zoneId) {
        // The queued flag stays false on any failure and is set true only after a successful
        // start.
        setTrackQueued(false);
        if (streamUrl == null) {
            return FileCheckError.INVALID_URL;
        }

        // The last reported position is kept as savedPosition before the new stream replaces it.
        savedPosition = playbackPosition;

        FileCheckError error = FileCheckError.NO_ERROR;

        RhapsodyLog.log(
                "sdk.rhapsody",
                "Trackname : " +
                        trackName +
                        " : StationName : " +
                        stationName +
                        " : StationId : " +
                        stationId +
                        " : ContainerName : " +
                        contentDescription +
                        " : ContainerId : " +
                        contentId +
                        " : ServiceContentEnum : " +
                        contentType +
                        " : UserName : " +
                        getUserEmail() +
                        " : AudioContentSource : " +
                        source);

        // Only radio streams are sent to the player here. For any other source this returns
        // NO_ERROR without contacting the player; queued tracks start through startTrackStream in
        // playQueueItem.
        if (source == MediaSourceType.RHAPSODY_RADIO) {
            error =
                    PlayerManager.getInstance().startStream(streamUrl, stationName, stationId,
                            getUserEmail(), trackName, artistName, albumName, coverUrl, source,
                            zoneId);
        }

        if (error != FileCheckError.NO_ERROR) {
            return error;
        }
        resetFailures();

        setTrackQueued(true);

        return FileCheckError.NO_ERROR;
    }

    @Override
    public void onPlaybackStarted(ZoneId zoneId) {
        playerDelegate.stop(zoneId);
    }

    @Override
    public void onPlaybackStopped(ZoneId zoneId) {
        playerDelegate.pause(zoneId);
    }

    @Override
    public void onPlaybackError(final ZoneId zoneId) {
        playerDelegate.resume(zoneId);
    }

    private void setTrackQueued(boolean enqueued) {
        trackQueued = enqueued;
    }

    private void registerListener(ZoneId zoneId) {
        PlayerManager.getInstance().addStatusListener(this, zoneId);
    }

    private void registerRadioListener(ZoneId zoneId) {
        PlayerManager.getInstance().addTrackListener(this, zoneId);
    }

    /**
     * Registers as state listener, or for tracks starts a sync task when the update is disabled.
     * @param enableUpdate True to register as state listener.
     */
    private void updateSourceState(boolean enableUpdate, ZoneId zoneId) {
        // Disabling does not unregister the state listener. For track sources it only starts a
        // SyncTask on a new thread, and for radio it does nothing.
        if (!enableUpdate) {
            if (audioSource == MediaSourceType.RHAPSODY_TRACK) {
                SyncTask syncTask = new SyncTask(this, zoneId);
                Thread syncThread = new Thread(syncTask);
                syncThread.start();
            }

        } else {
            PlayerManager.getInstance().addMetadataListener(this, zoneId);
        }
    }

    @Override
    public void onStateChanged(ZoneId zoneId, MediaSourceType source, MediaErrorCode errorCode) {
        // Every state change, whatever the error code, goes through the disable path.
        updateSourceState(false, zoneId);
    }

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType source, PlayerEvent playEvent) {
        if (source == MediaSourceType.RHAPSODY_RADIO || source == MediaSourceType.RHAPSODY_TRACK) {
            switch (playEvent) {
                case PLAY_STARTED:
                    // Only PLAY_STARTED produces a report, and only for the two service sources.
                    // Stop reports come from stopIfPlaying, stop and logout.
                    updatePlayState(source, RhapsodyConstants.PlayEvent.PLAY_START);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Store the position reported for the current source.
     */
    @Override
    public void onPositionChanged(ZoneId zoneId,
                                  MediaSourceType source,
                                  long currentTime,
                                  long totalTime) {
        // Positions from other sources are ignored, so playbackPosition always belongs to
        // audioSource.
        if (source == audioSource) {
            playbackPosition = currentTime;
        }
    }

    /**
     * Store a skip record by station.
     */
    private void recordSkip() {
        RhapsodyStation station = getCurrentStation();
        // Skips are counted only for a current station and a user whose skip limit is above 0. In
        // every other case the map is left untouched.
        if (station != null && userDetails != null && userDetails.getSkipLimit() > 0) {
            SkipRecord record = skipRecords.get(station.getId());
            if (record != null) {
                int skips = record.getSkipCount() + 1;
                record.setSkipCount(skips);
                RhapsodyLog.log("sdk.rhapsody",
                        "RHAPSODY SKIP LIMIT : incrementing skips to : " + skips + " for station : " +
                                station.getId());
                skipRecords.put(station.getId(), record);
            } else {
                // This branch is reached only when no check ran first. The new record already
                // holds one skip.
                skipRecords.put(station.getId(), new SkipRecord(fetchNetworkTime()));
            }
        }
    }

    /**
     * Returns true if the limit has been reached; starts a new record when none is running.
     */
    private boolean checkSkipLimit() {
        boolean reachedSkipLimit = false;
        RhapsodyStation nowplayingRadio = getCurrentStation();
        if (nowplayingRadio != null && userDetails != null && userDetails.getSkipLimit() > 0) {
            String stationId = nowplayingRadio.getId();
            SkipRecord record = skipRecords.get(stationId);
            // A failed time fetch returns 0. A record stamped 0 is treated as expired by the next
            // successful fetch, which starts a new window.
            long currentTime = fetchNetworkTime();
            // The window is the user's skip-limit minutes in milliseconds. For example, 60 minutes
            // gives 60 * 60 * 1000 = 3,600,000 ms. A record older than that is replaced by a fresh
            // one stamped with the current time.
            if (record != null &&
                    currentTime - record.timestamp <= userDetails.getSkipLimitMinutes() * 60 * 1000) {
                // The comparison is strict, and a new record starts at 1 before recordSkip adds to
                // it. With a limit of 6, the first user skip leaves a count of 2 and the sixth
                // leaves 7. The seventh skip inside the window is then refused.
                reachedSkipLimit = record.getSkipCount() > userDetails.getSkipLimit();
                RhapsodyLog
                        .log("sdk.rhapsody",
                                "RHAPSODY SKIP LIMIT : current skips : " +
                                        record.getSkipCount() +
                                        " skips allowed : " +
                                        userDetails.getSkipLimit() +
                                        " reachedSkipLimit : " +
                                        reachedSkipLimit +
                                        " for station : " +
                                        stationId);
            } else {
                // No record, or an expired one, means this check itself opens a record with a
                // count of 1. So a check counts toward the limit even when no skip follows, as in
                // thumbDown and getNextAction.
                skipRecords.put(stationId, new SkipRecord(currentTime));
            }
        }
        return reachedSkipLimit;
    }

    /**
     * Used internally to keep track on skip records.
     */
    private class SkipRecord {

        private final long timestamp;

        private int skipCount;

        /**
         * Creates a record with one skip.
         * @param timestamp The time of the first skip.
         */
        public SkipRecord(long timestamp) {
            this.timestamp = timestamp;
            this.skipCount = 1;
        }

        /**
         * Get the skip count assoiciated with this record.
         */
        public int getSkipCount() {
            return skipCount;
        }

        /**
         * Set the skip count associated with this record.
         */
        public void setSkipCount(int skipCount) {
            this.skipCount = skipCount;
        }
    }

    /**
     * Stops the player service on network errors.
     * @param e The exception object instance to handle.
     */
    private void handlePlaybackError(RhapsodyException e, ZoneId zoneId) {
        // Only network errors stop the player service; all other service errors are ignored here.
        if (e.getErrorEnum() == RhapsodyErrorCode.COULDNOT_RESOLVE_HOST ||
                e.getErrorEnum() == RhapsodyErrorCode.NETWORK_TIMEOUT) {
            PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932688, new Object[0]);
            PlayFiController.getInstance().stopPlayerService();
        }
    }

    /**
     * Load the user details if needed and start a new session.
     * @throws RhapsodyException Exception for when RHAPSODY session request fails.
     */
    private void loadSession() throws RhapsodyException {
        // User details are fetched only when none are held. The new session always replaces the
        // old one.
        userDetails = userDetails != null ? userDetails : api.getUserDetails();
        session = api.createPlaybackSession(userDetails.getId());
    }

    /**
     * Send a stored report on a background thread.
     * @param report The report to send.
     */
    void syncDownload(final RhapsodyReport report) {

        // One thread per stored report, with no ordering between them.
        final Thread syncThread = new Thread(new NotifyEventTask(this, report));
        syncThread.start();
    }

    /**
     * Fetch the current network time in milli seconds.
     * @return Current time, or 0 when it could not be fetched.
     */
    private long fetchNetworkTime() {
        try {
            InetAddress inetAddress = InetAddress.getByName("2.android.pool.ntp.org");
            // One client is created and reused by both network-time methods.
            if (ntpClient == null) {
                ntpClient = new org.apache.commons.net.ntp.NTPUDPClient();
            }

            ntpClient.open();
            ntpClient.setSoTimeout(10000);
            return ntpClient.getTime(inetAddress).getMessage().getTransmitTimeStamp().getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // 0 signals failure to the skip-limit code, which stores it as a record timestamp.
            return 0L;
        } finally {
            if (ntpClient != null) {
                ntpClient.close();
            }
        }
    }

    /**
     * Get a formatted time from an NTP time source.
     * @return The formatted network time, or the local time if the network time could not be fetched.
     */
    final String getNtpTimestamp() {
        SimpleDateFormat ntpFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            InetAddress inetAddress = InetAddress.getByName("2.android.pool.ntp.org");
            if (ntpClient == null) {
                ntpClient = new org.apache.commons.net.ntp.NTPUDPClient();
            }

            ntpClient.open();
            ntpClient.setSoTimeout(10000);
            long currentTimeStamp = ntpClient.getTime(inetAddress).getMessage().getTransmitTimeStamp().getTime();
            return ntpFormat.format(new Date(currentTimeStamp));
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the device clock whenever the network time cannot be fetched.
            return ntpFormat.format(new Date());
        } finally {
            if (ntpClient != null) {
                ntpClient.close();
            }
        }
    }

    /**
     * Returns the zone of the current content, or the controller's current zone.
     * @return The zone id.
     */
    ZoneId getCurrentZone() {
        // The zone is set on a successful start. Until then the controller's current zone is used.
        return (zone != null) ? zone : PlayFiController.getInstance().getCurrentZone();
    }

    /**
     * Returns true if the loaded user is suspended or expired, or may not stream on any device;
     * false when no user details are loaded.
     */
    boolean isStreamingAllowed() {
        // Without user details the result is false. When the user may stream on neither device the
        // result stays true. Otherwise it is true when the user is suspended or the state is
        // EXPIRED, in any letter case.
        boolean restricted = true;
        if (userDetails != null) {
            boolean suspended = userDetails.isSuspended();
            if (userDetails.getState() != null &&
                    userDetails.getState().equalsIgnoreCase("EXPIRED")) {
                suspended = true;
            }
            if (userDetails.isCanStreamOnHomeDevice() || userDetails.isCanStreamOnMobile()) {
                restricted = suspended;
            }
        } else {
            restricted = false;
        }
        return restricted;
    }

}
