package com.solrovia.playfi.sdk.soundmachine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.LegacyPlayerStatus;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.UserLoginBroadcaster;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.GenreDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MessageIdDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.MixDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * SoundMachine Track Provider Singleton.
 */
public class PlayFiSoundMachineSingleton extends UserLoginBroadcaster implements PlaybackStateListener, PlaybackMetadataListener, LegacyPlayerStatus {

    /**
     * Guards startPlayback, queueTrack and logout.
     */
    private final Object lock = new Object();

    private final PlayerManager playerManager = PlayerManager.getInstance();

    private boolean active;

    /**
     * Counts consecutive failed starts in queueTrack. Only a successful start clears it.
     */
    private int retryCount;

    private ZoneId controller;

    private Context context;

    /**
     * Message ids still to be played. It is null after a reset and refilled on demand by
     * nextMessageId.
     */
    private ArrayList<String> messageIds;

    private ContentType2 playbackType;

    private Object playbackSource;

    private ResponseCallback eventListener;

    Callback callback;

    private String stationName;

    private String stationId;

    private boolean genresLoaded;

    private PlaybackMetaData playbackMetaData;

    private GenreDataSet genres;

    private AccountDetails mAccountDetails;

    private SecureSharedPreferences mPreferences;

    private final SoundMachineClient apiClient = new SoundMachineClient();

    private AudioFormat format;

    /**
     * Bound to the main looper, so the posted cleanup runs on the main thread whatever thread
     * calls logout or reset.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PlayFiSoundMachineSingleton() {
    }

    /**
     * Gets the instance.
     * 
     * @return The instance
     */
    static PlayFiSoundMachineSingleton getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Gets the controller.
     * 
     * @return The controller, or the current zone if none was stored
     */
    ZoneId getController() {
        // A zone is stored only by a successful start. Before that, the current zone is used.
        return controller != null ? controller : PlayFiController.getInstance().getCurrentZone();
    }

    /**
     * Sets the controller.
     * 
     * @param controller The controller
     */
    private void setController(ZoneId controller) {
        this.controller = controller;
    }

    /**
     * Checks whether the current item is a message.
     * 
     * @return True if the current metadata is a message
     */
    @Override
    public boolean isActive() {
        // This reports whether the cached item is a message, not the active flag. That flag is
        // read through isActive2.
        return getPlaybackMetaData() != null && getPlaybackMetaData().isMessage();
    }

    /**
     * Checks for available skips.
     * 
     * @return True if there are skips remaining
     * @throws SoundMachineException If the server returns an error
     */
    boolean hasAvailableSkips() throws SoundMachineException {
        return apiClient.isAvailable();
    }

    /**
     * Checks if there is a skip limit remaining.
     * 
     * @return True if there is an aggregated skip limit remaining
     * @throws SoundMachineException If the server returns an error
     */
    boolean hasSkipLimitLeft() throws SoundMachineException {
        return apiClient.isConnected();
    }

    /**
     * Logs into the SoundMachine service. Refreshes account info and genre data.
     * 
     * @param username For the account
     * @param password For the account
     * @return The account details
     * @throws SoundMachineException If the login fails
     */
    AccountDetails login(String username, String password) throws SoundMachineException {
        // Call API login
        apiClient.login(username, password);
        // Get account details
        mAccountDetails = apiClient.getAccountDetails();
        // Not active yet
        setActive(false);
        // Store credentials
        if (getContext() != null) {
            // A non-null context means initialize ran and mPreferences exists. Without it, the
            // credentials are not stored.
            mPreferences.putString("com.solrovia.playfi.sdk.soundmachine.username", username);
            mPreferences.putString("com.solrovia.playfi.sdk.soundmachine.password", password);
        }
        // Pass the credentials to the player
        ZoneId zone = PlayFiController.getInstance().getCurrentZone();
        PlayerManager.getInstance().playSourceFlagged(zone, username, password, MediaSourceType.SOUNDMACHINE_MEDIA);
        // Until a start succeeds, playbackSource holds the source type rather than a Playlist or
        // Mix. startPlayback answers that item with INVALID_METADATA.
        setPlaybackSource(MediaSourceType.SOUNDMACHINE_MEDIA);
        // Get genre data set
        try {
            // A genre failure does not fail the login. genresLoaded simply stays false.
            genres = getGenres();
            // Check genres
            if (genres != null && genres.getGenres() != null) {
                genresLoaded = true;
            }
        } catch (SoundMachineException e) {
            // Genre loading failures are ignored
        }
        // Return account info
        return mAccountDetails;
    }

    /**
     * Resets account info, credentials, and logs out active sessions.
     */
    void logout() {
        // Held on lock so logout cannot interleave with a start or a skip. The client session is
        // reset first, then the cached account, station and metadata. The cleanup is posted to the
        // main thread, and only then are the credentials wiped and the event dispatched.
        synchronized (lock) {
            // Log out of any active sessions
            apiClient.reset();
            // Reset account information
            resetSession();
            // Release actively monitored items
            release();
            // Remove source and notify Now Playing
            scheduleUpdate();
            setActive(false);
            // Remove any stored credentials
            SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(context);
            preferences.putString("com.solrovia.playfi.sdk.soundmachine.username", null);
            preferences.putString("com.solrovia.playfi.sdk.soundmachine.password", null);
            // Dispatch player event to notify NowPlaying
            playerManager.dispatchZoneCommand(getController(), 9932697, new Object[0]);
        }
    }

    /**
     * Checks for account information.
     * 
     * @return True if account details are cached
     */
    boolean hasAccountDetails() {
        return mAccountDetails != null;
    }

    /**
     * Gets the user name.
     * 
     * @return The user name
     */
    String getUserName() {
        if (mAccountDetails != null) {
            return mAccountDetails.getUsername();
        } else {
            if (StringUtils.isNotBlank(mPreferences.getString2("com.solrovia.playfi.sdk.soundmachine.username", ""))) {
                return mPreferences.getString2("com.solrovia.playfi.sdk.soundmachine.username", "");
            } else {
                return "";
            }
        }
    }

    /**
     * Gets the account name.
     * 
     * @return The account name
     */
    String getAccountName() {
        if (mAccountDetails != null) {
            return mAccountDetails.getName();
        }
        return "";
    }

    /**
     * Gets the station id.
     * 
     * @return The station id
     */
    String getStationId() {
        return stationId;
    }

    /**
     * Sets the station id.
     * 
     * @param stationId The station id
     */
    private void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /**
     * Gets the station name.
     * 
     * @return The station name
     */
    String getStationName() {
        return stationName;
    }

    /**
     * Sets the station name.
     * 
     * @param stationName The station name
     */
    private void setStationName(String stationName) {
        this.stationName = stationName;
    }

    /**
     * Gets the genre list.
     * 
     * @return The genres
     * @throws SoundMachineException If the server returns an error
     */
    GenreDataSet getGenres() throws SoundMachineException {
        // The cache is returned only when it holds a genre list. Otherwise every call hits the
        // server, and the result is not stored here.
        if (genres != null && genres.getGenres() != null) {
            return genres;
        } else {
            return apiClient.getGenres();
        }
    }

    MixDataSet getMixes() throws SoundMachineException {
        return apiClient.getSchedules();
    }

    /**
     * Gets the toggle status of the Station Item.
     * 
     * @param itemId The Id of the Station Item
     * @return The ToggleStatus of the Station Item
     * @throws SoundMachineException If the server returns an error
     */
    ToggleStatus toggleStation(String itemId) throws SoundMachineException {
        return apiClient.toggleRepeat(itemId);
    }

    /**
     * Toggles a favorite.
     * 
     * @param songId For the item
     * @return The resulting ToggleStatus
     * @throws SoundMachineException If the server returns an error
     */
    ToggleStatus toggleFavorite(String songId) throws SoundMachineException {
        return apiClient.toggleShuffle(songId);
    }

    /**
     * Gets the meta data.
     * 
     * @param item The item
     * @param type The type
     * @return The PlaybackMetaData
     * @throws SoundMachineException If the server returns an error
     */
    PlaybackMetaData getPlaybackMetaData(String item, SoundMachineItemType type) throws SoundMachineException {
        return apiClient.getPlaybackMetaData(item, type);
    }

    /**
     * Gets the meta data.
     * 
     * @return The metadata
     */
    PlaybackMetaData getPlaybackMetaData() {
        return playbackMetaData;
    }

    /**
     * Sets the metadata.
     * 
     * @param metaData The metadata
     */
    private void setPlaybackMetaData(PlaybackMetaData metaData) {
        this.playbackMetaData = metaData;
    }

    /**
     * Gets the audio format.
     * 
     * @return The format
     */
    private AudioFormat getPlaybackFormat() {
        return format;
    }

    /**
     * Sets the preferred format.
     * 
     * @param format The format
     */
    private void setPlaybackFormat(AudioFormat format) {
        this.format = format;
    }

    /**
     * Gets the playback type.
     * 
     * @return The type
     */
    ContentType2 getPlaybackType() {
        return playbackType;
    }

    /**
     * Gets the user preferences.
     * 
     * @return The preferences
     */
    SecureSharedPreferences getPreferences() {
        return mPreferences;
    }

    /**
     * Gets the current playback source.
     * 
     * @return The playback source
     */
    Object getPlaybackSource() {
        return playbackSource;
    }

    /**
     * Sets the playback type.
     * 
     * @param playbackType The type
     */
    void setPlaybackType(ContentType2 playbackType) {
        this.playbackType = playbackType;
    }

    /**
     * Sets the playback source.
     * 
     * @param source The source
     */
    private void setPlaybackSource(Object source) {
        this.playbackSource = source;
    }

    /**
     * Gets the response listener.
     * 
     * @return The listener
     */
    ResponseCallback getListener() {
        return eventListener;
    }

    /**
     * Sets the response listener.
     * 
     * @param eventListener The listener
     */
    void setEventListener(ResponseCallback eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Sets the callback.
     * 
     * @param callback The callback
     */
    synchronized void setCallback(Callback callback) {
        // This synchronises on the instance, not on lock, so it does not serialise with
        // startPlayback, queueTrack or logout.
        this.callback = callback;
    }

    /**
     * Gets the playback information.
     * 
     * @param zoneId Current playback zoneID
     * @return The PlayerBase which contains information about the request
     */
    @Override
    public PlayerBase getTrackInfo(MediaSourceType mediaSourceType, ZoneId zoneId) {
        return PlayerRegistry.eventInstance;
    }

    /**
     * A SoundMachine stream cannot go back to an earlier track.
     */
    @Override
    public boolean queueTrack(MediaSourceType mediaSourceType, boolean waitForRelease, ZoneId zoneId) {
        return false;
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType mediaSourceType, boolean isEventBased, ZoneId zoneId) {
        if (isEventBased) {
            // An event-based request uses the event player only while a message is cached. Every
            // other case uses the regular player.
            return isActive() ? PlayerRegistry.eventInstance : PlayerRegistry.playerInstance;
        }
        return PlayerRegistry.playerInstance;
    }

    /**
     * Gets the stored password when the given id matches the stored username.
     * 
     * @param id The username to match
     * @param type The MediaSource
     * @return The stored password, or null if the username does not match
     */
    @Override
    public String getStreamUrl(String id, MediaSourceType type) {
        SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(context);
        String username = preferences.getString2("com.solrovia.playfi.sdk.soundmachine.username", "");
        String password = null;
        // The password is returned only for an exact match with the stored username.
        if (username.equals(id)) {
            password = preferences.getString2("com.solrovia.playfi.sdk.soundmachine.password", null);
        }
        return password;
    }

    /**
     * Starts playback.
     * 
     * @param item Any item object
     * @param playbackContentType The playback type
     * @param isUpdate True if the progress of the current track should be reported
     * @param zoneId The zone to start playback on.
     * @return The {@link FileCheckError}
     * @throws SoundMachineException If the server returns a general error
     */
    FileCheckError startPlayback(Object item,
            ContentType2 playbackContentType,
            boolean isUpdate,
            ZoneId zoneId) throws SoundMachineException {
        // Serialised on lock with queueTrack and logout, so credentials, cached metadata and the
        // message cache change as one unit.
        synchronized (lock) {
            SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(context);
            String username = preferences.getString2("com.solrovia.playfi.sdk.soundmachine.username", null);
            String password = preferences.getString2("com.solrovia.playfi.sdk.soundmachine.password", null);
            // The client logs in again with the stored credentials before every start. Only
            // BAD_REQUEST aborts, as UNSUPPORTED. Any other login failure is swallowed, and the
            // start goes on with whatever session the client holds.
            try {
                apiClient.login(username, password);
            } catch (SoundMachineException exception) {
                SoundMachineErrorCode errorEnum = exception.getErrorEnum();
                if (errorEnum == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST) {
                    return FileCheckError.UNSUPPORTED;
                }
            }
            try {
                // Only a Playlist or a Mix supplies a station id and name. Any other item leaves
                // both empty, and the check below then returns INVALID_METADATA.
                String stationId = "";
                String stationName = "";
                if (item instanceof Playlist) {
                    Playlist playlist = (Playlist) item;
                    stationId = playlist.getId();
                    stationName = playlist.getName();
                } else if (item instanceof Mix) {
                    Mix mix = (Mix) item;
                    stationId = mix.getId();
                    stationName = mix.getName();
                }
                String message = "";
                // Progress reporting and message selection happen only while this zone already
                // plays the SoundMachine source and metadata is cached. Otherwise the message id
                // stays empty and the station is requested directly.
                if (playerManager.getSourceKind(zoneId) == MediaSourceType.SOUNDMACHINE_MEDIA && getPlaybackMetaData() != null) {
                    if (isUpdate) {
                        // Get play position and duration
                        int position = playerManager.getDuration(zoneId);
                        int duration = playerManager.getState(zoneId);
                        // Progress is an integer percentage. The integer division truncates before
                        // Math.round, so the round has no effect: position 45000 and duration
                        // 180000 give 4500000 / 180000 = 25. A zero duration yields 0 instead of
                        // dividing by zero. The int product stays exact only while position is at
                        // most 21,474,836.
                        int progress = duration != 0 ? Math.round(position * 100 / duration) : 0;
                        // Update play progress
                        updatePlayProgress(getPlaybackMetaData().getPlayInstanceAccessKey(), progress);
                    } else {
                        // Get the next message from the cache
                        if (messageIds == null || messageIds.isEmpty()) {
                            message = nextMessageId();
                        } else {
                            message = messageIds.remove(0);
                        }
                    }
                }
                PlaybackMetaData metaData = null;
                if (StringUtils.isNotBlank(stationId)) {
                    if (StringUtils.isBlank(message)) {
                        metaData = getPlaybackMetaData(stationId, toItemType(playbackContentType));
                    } else {
                        metaData = getPlaybackMetaData(message, SoundMachineItemType.MESSAGE);
                    }
                    // Check reference
                    if (metaData != null) {
                        // Attempt to get the MP3 format
                        String streamUrl = metaData.getPlaybackUrlMp3();
                        // MP3 is preferred, and the chosen format is recorded. onStateChanged
                        // swaps to the OGG URL only while the recorded format is MP3.
                        setPlaybackFormat(AudioFormat.MP3);
                        // No MP3, try gathering the OGG format
                        if (StringUtils.isEmpty(streamUrl)) {
                            setPlaybackFormat(AudioFormat.OGG);
                            streamUrl = metaData.getPlaybackUrlOgg();
                        }
                        // Verify a usable URL was found
                        if (StringUtils.isNotEmpty(streamUrl)) {
                            // Start audio
                            registerListener(zoneId);
                            endPlayback(true, zoneId);
                            String trackName = metaData.getTitle();
                            String artistName = metaData.getArtist();
                            String albumName = metaData.getAlbum();
                            SoundMachineLogger.logMessage("SOUNDMACHINE : PlayFiSoundMachineSingleton", "SongName : " + trackName + " : SongId : " + metaData.getId() + " : PlaybackUrl : " + streamUrl);
                            FileCheckError errorEnum = startPlaybackUrl(streamUrl,
                                    stationName,
                                    stationId,
                                    trackName,
                                    artistName,
                                    albumName,
                                    playbackContentType,
                                    zoneId);
                            SoundMachineLogger.logMessage("SOUNDMACHINE : PlayFiSoundMachineSingleton", "AudioFormatErrorEnum in start() : " + errorEnum);
                            // Cache the started item
                            if (errorEnum == FileCheckError.NO_ERROR) {
                                setPlaybackSource(item);
                                setStationName(stationName);
                                setPlaybackType(playbackContentType);
                                setController(zoneId);
                                setStationId(stationId);
                                setPlaybackMetaData(metaData);
                            }
                            return errorEnum;
                        } else {
                            // No usable URL to play
                            return FileCheckError.INVALID_URL;
                        }
                    } else {
                        // Valid metadata not found for stationId
                        return FileCheckError.INVALID_METADATA;
                    }
                } else {
                    // Not a valid item for playback
                    return FileCheckError.INVALID_METADATA;
                }
            } catch (SoundMachineException exception) {
                // Only PLAYFI_SOUND_MACHINE_ERROR propagates, so queueTrack can broadcast its
                // message. Every other server code becomes UNSUPPORTED.
                SoundMachineErrorCode exceptionEnum = exception.getErrorEnum();
                if (exceptionEnum == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_ERROR) {
                    throw exception;
                } else {
                    return FileCheckError.UNSUPPORTED;
                }
            }
        }
    }

    /**
     * Resumes playback.
     * 
     * @return True on success
     */
    boolean resumePlayback() {
        boolean success = false;
        // Check playback source
        if (playbackSource != null) {
            // Resume URL
            try {
                // Passing isUpdate true reports the current progress. No message id is taken, so
                // the station's own metadata is fetched again.
                FileCheckError result = startPlayback(getPlaybackSource(), getPlaybackType(), true, getController());
                success = result == FileCheckError.NO_ERROR;
            } catch (SoundMachineException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Maps a player content type to the SoundMachine item type.
     * 
     * @param contentType The {@link ContentType2}
     * @return The matching {@link SoundMachineItemType}, PLAYLIST by default
     */
    private SoundMachineItemType toItemType(ContentType2 contentType) {
        // contentType must not be null, because switching on a null enum throws
        // NullPointerException. Unmapped types fall back to PLAYLIST.
        switch (contentType) {
            case PLAYLIST:
                return SoundMachineItemType.PLAYLIST;
            case SCHEDULE:
                return SoundMachineItemType.SCHEDULE;
            case MIX:
                return SoundMachineItemType.MIX;
            case SONG:
                return SoundMachineItemType.SONG;
            default:
                return SoundMachineItemType.PLAYLIST;
        }
    }

    /**
     * Starts streaming playback of the given URL.
     * 
     * @param url The url
     * @param stationName The stationName
     * @param stationId The stationId
     * @param songName The song name
     * @param artistName The artist name
     * @param albumName The album name
     * @param contentType The {@link ContentType2}
     * @param zoneId The {@link ZoneId}
     * @return {@link FileCheckError} indicating the result of PlayerManager's check on the streaming
     *         URL
     */
    private FileCheckError startPlaybackUrl(String url,
            String stationName,
            String stationId,
            String songName,
            String artistName,
            String albumName,
            ContentType2 contentType,
            ZoneId zoneId) {
        // The account name, or the stored username when no account is cached, is sent as the user.
        return playerManager.startStream(url, stationName, stationId, getUserName(), songName, artistName, albumName, "", MediaSourceType.SOUNDMACHINE_MEDIA, contentType, zoneId);
    }

    /**
     * Skips to a new track.
     *
     * @return {@code true} if the playback request was accepted to be handled asynchronously.
     *
     *         {@code false}: if the playback request was not handled properly
     */
    @Override
    public boolean startPlayback(MediaSourceType nextMediaSourceType, boolean waitForRelease, ZoneId zoneId) {
        synchronized (lock) {
            // Check current source
            if (nextMediaSourceType != MediaSourceType.SOUNDMACHINE_MEDIA) {
                return true;
            }
            // Check we have a valid source
            if (getPlaybackMetaData() == null) {
                return true;
            }
            // Check skips are available
            boolean hasAvailableSkips;
            try {
                hasAvailableSkips = hasAvailableSkips();
            } catch (SoundMachineException e) {
                return true;
            }
            if (!hasAvailableSkips) {
                return true;
            }
            // Call next, check next state, update current position, and get track info
            try {
                // Default to a fully played track
                int progress = 100;
                // Check if this is a user initiated skip
                if (waitForRelease) {
                    // Check skip limit
                    boolean hasSkipLimitLeft = hasSkipLimitLeft();
                    // With the limit reached, the error goes to the zone and the now-playing
                    // progress is hidden. Returning false means no new track was started.
                    if (!hasSkipLimitLeft) {
                        // Cap skips
                        SoundMachineException exception = new SoundMachineException();
                        exception.setErrorEnum(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED);
                        ErrorDispatcher.getInstance().dispatch(exception, zoneId);
                        if (context != null) {
                            Intent refreshIntent = new Intent("com.solrovia.playfi.soundmachine.now_playing_hide_progress");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
                        }
                        return false;
                    }
                    // Get last played time of the current track
                    getPlayProgress(getPlaybackMetaData().getPlayInstanceAccessKey());
                    // Get the position and duration of the current playback track
                    int playerPosition = playerManager.getDuration(zoneId);
                    int playerDuration = playerManager.getState(zoneId);
                    // Same integer percentage as in startPlayback: position 90000 of duration
                    // 120000 gives 9000000 / 120000 = 75, and a zero duration gives 0. The int
                    // product stays exact only while position is at most 21,474,836.
                    progress = playerDuration != 0 ? Math.round((playerPosition * 100) / playerDuration) : 0;
                }
                // Update time
                updatePlayProgress(getPlaybackMetaData().getPlayInstanceAccessKey(), progress);
                // Start next track
                FileCheckError result = startPlayback(getPlaybackSource(), getPlaybackType(), false, zoneId);
                SoundMachineLogger.logMessage("SOUNDMACHINE : PlayFiSoundMachineSingleton", "goToNext returned : " + result);
                // Verify playback started
                if (result == FileCheckError.NO_ERROR) {
                    // Only a successful start clears the retry count.
                    resetRetry();
                    return true;
                } else {
                    // Check for a retry
                    SoundMachineLogger.logMessage("SOUNDMACHINE : PlayFiSoundMachineSingleton", "Retrying on failure..... for stationName : " + getStationName() + " : StationId : " + getStationId());
                    // Retries are bounded by retryCount, which only a successful start clears. The
                    // first failure raises it to 1, and the fifth failure raises it to 5, when
                    // shouldRetry ends playback. That allows five attempts in all. Later failures
                    // before a success stop at once.
                    incrementRetry();
                    if (shouldRetry(zoneId)) {
                        // The retry passes waitForRelease false, so it skips the skip-limit check
                        // and reports the current track as fully played (100).
                        return startPlayback(nextMediaSourceType, false, zoneId);
                    }
                }
            } catch (SoundMachineException e) {
                SoundMachineLogger.logMessage("SOUNDMACHINE : PlayFiSoundMachineSingleton", "Inside exception : " + e.getErrorEnum() + " Retrying on failure..... ");
                SoundMachineErrorCode errorEnum = e.getErrorEnum();
                // DEVICE_IN_USE is ignored. It neither retries nor counts toward the retry limit.
                if (errorEnum == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_DEVICE_IN_USE) {
                    // Disregard error.
                    return true;
                } else if (getContext() != null && errorEnum == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_ERROR) {
                    // Broadcast error with more details message for error
                    Intent errorIntent = new Intent("com.solrovia.playfi.soundmachine.schedules_playback_failed");
                    errorIntent.putExtra("com.solrovia.playfi.soundmachine.error_message", e.getErrors().getErrorMessage());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(errorIntent);
                } else {
                    // Check for a retry
                    incrementRetry();
                    if (shouldRetry(zoneId)) {
                        return startPlayback(nextMediaSourceType, false, zoneId);
                    }
                }
                // Inside the catch, broadcasting or exhausting retries still returns true. Only
                // the skip-limit case and exhausted retries after a non-exception failure return
                // false.
                return true;
            }
            return false;
        }
    }

    /**
     * Passes the id to {@link SoundMachineClient#removeStation(String)}.
     * 
     * @param songId The id
     * @throws SoundMachineException If the server returns an error
     */
    void setUserSession(String songId) throws SoundMachineException {
        apiClient.removeStation(songId);
    }

    /**
     * Observable callback on player status and error messages. Falls back to the OGG stream when
     * the MP3 stream was playing, otherwise ends playback.
     * 
     * @param zone Associated playback zone
     * @param sourceType {@link MediaSourceType}
     * @param error {@link MediaErrorCode} type
     */
    @Override
    public void onStateChanged(ZoneId zone, MediaSourceType sourceType, MediaErrorCode error) {
        // Every state change is handled, whatever the error code. While MP3 is recorded and an OGG
        // URL exists, the OGG stream is tried in the same zone. In every other case playback is
        // reset.
        if (getPlaybackFormat() == AudioFormat.MP3 && getPlaybackMetaData() != null && StringUtils.isNotBlank(getPlaybackMetaData().getPlaybackUrlOgg())) {
            setPlaybackFormat(AudioFormat.OGG);
            FileCheckError fileCheckError = startPlaybackUrl(getPlaybackMetaData().getPlaybackUrlOgg(),
                    getStationName(),
                    getStationId(),
                    getPlaybackMetaData().getTitle(),
                    getPlaybackMetaData().getArtist(),
                    getPlaybackMetaData().getAlbum(),
                    getPlaybackType(),
                    zone);
            // A failed OGG start ends playback with a full reset.
            if (fileCheckError != FileCheckError.NO_ERROR) {
                endPlayback(false, zone);
            }
        } else {
            endPlayback(false, zone);
        }
    }

    /**
     * Callback for metadata changes.
     * 
     * @param zone {@link ZoneId}
     * @param mediaSourceType {@link MediaSourceType}
     * @param event {@link PlayerEvent}
     */
    @Override
    public void onMetadataChanged(ZoneId zone, MediaSourceType mediaSourceType, PlayerEvent event) {

    }

    /**
     * Callback indicating player status updated.
     * 
     * @return Always false
     */
    @Override
    public boolean onStatusUpdated(MediaSourceType mediaSourceType, ZoneId zoneId, boolean processable) {
        return false;
    }

    /**
     * Gets the progress.
     * 
     * @param songId The playInstanceAccessKey
     * @return The progress
     * @throws SoundMachineException If the server returns an error
     */
    int getPlayProgress(String songId) throws SoundMachineException {
        return apiClient.getPlaybackOption(songId);
    }

    /**
     * Sets the progress.
     * 
     * @param songId The playInstanceAccessKey
     * @param progress The progress
     * @throws SoundMachineException If the server returns an error
     */
    void updatePlayProgress(String songId, int progress) throws SoundMachineException {
        apiClient.setPlaybackOption(songId, progress);
    }

    /**
     * Returns true if we are below our retry count, otherwise ends playback.
     * 
     * @param zone Playback ZoneId
     * @return true If retry is allowed
     */
    private boolean shouldRetry(ZoneId zone) {
        // The cap is 5. Reaching it ends playback with a full reset before returning false.
        if (retryCount < 5) {
            return true;
        } else {
            endPlayback(false, zone);
            return false;
        }
    }

    /**
     * Gets the recommended mixes.
     * 
     * @return The recommendation
     * @throws SoundMachineException If the server returns an error
     */
    MixDataSet getRecommendedMixes() throws SoundMachineException {
        return apiClient.getMixes();
    }

    /**
     * Gets the playlists.
     * 
     * @return The playlists
     * @throws SoundMachineException If the server returns an error
     */
    PlaylistDataSet getPlaylists() throws SoundMachineException {
        return apiClient.getStations();
    }

    /**
     * Fetches the playlists.
     * 
     * @param genreId The id
     * @param offset The offset
     * @return The playlists
     * @throws SoundMachineException If the server returns an error
     */
    PlaylistDataSet fetchPlaylists(String genreId, String offset) throws SoundMachineException {
        return apiClient.getGenrePlaylist(genreId, offset);
    }

    /**
     * Used to determine whether or not the genre list has been loaded or not.
     * 
     * @return the genresLoaded
     */
    boolean isGenresLoaded() {
        return genresLoaded;
    }

    /**
     * Fetches the available message Ids and caches the remaining ones.
     * 
     * @return The next message id, or null if none is available
     */
    private String nextMessageId() {
        try {
            MessageIdDataSet ids = apiClient.getMessageIds();
            // Each refill replaces the whole cache. The first id is returned and the rest kept. An
            // empty or missing list, or a server failure, returns null without throwing.
            if (ids != null && ids.getMessageIds() != null && ids.getMessageIds().length > 0) {
                messageIds = new ArrayList<String>(Arrays.asList(ids.getMessageIds()));
                return messageIds.remove(0);
            }
        } catch (SoundMachineException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Schedules an update for the station.
     */
    private void scheduleUpdate() {
        // Switch to main thread looper
        handler.post(new CleanupRunnable(this));
    }

    /**
     * Sets the context.
     * 
     * @param context The context
     */
    void initialize(Context context) {
        // A null context passes a null package name. The context and preferences are stored after
        // the group setting.
        PlayFiController.getInstance().logAnalyticsEvent("SoundMachine", "entry", context != null ? context.getPackageName() : null, PlayFiController.getInstance().getZoneSetting(PlayFiController.getInstance().getCurrentZone()));
        this.context = context;
        mPreferences = SecureSharedPreferences.getInstance(context);
    }

    /**
     * Gets the context.
     * 
     * @return The context
     */
    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * Gets the stored credentials.
     * 
     * @return The stored username and password
     */
    HashMap<String, String> getStoredCredentials() {
        HashMap<String, String> credentials = new HashMap<String, String>();
        credentials.put("com.solrovia.playfi.sdk.soundmachine.username", mPreferences.getString2("com.solrovia.playfi.sdk.soundmachine.username", ""));
        credentials.put("com.solrovia.playfi.sdk.soundmachine.password", mPreferences.getString2("com.solrovia.playfi.sdk.soundmachine.password", ""));
        return credentials;
    }

    /**
     * Called when playback is cancelled or completed.
     * 
     * @param release True indicates there is another item to play and should keep listeners
     * @param zoneId The {@link ZoneId}
     */
    private void endPlayback(boolean release, ZoneId zoneId) {
        // true keeps listeners by re-registering the state listener. false clears the now-playing
        // info, metadata and message cache, and notifies the zone.
        if (!release) {
            resetPlayback(zoneId);
        } else {
            playerManager.addMetadataListener(this, zoneId);
        }
    }

    /**
     * Clears the current station and metadata.
     */
    @Override
    public void release() {
        // Clears only the station and metadata. The message cache, playback source and type stay
        // as they were.
        stationId = null;
        stationName = null;
        setPlaybackMetaData(null);
    }

    /**
     * Clean up cached data and notify that playback ended.
     * 
     * @param zoneId The {@link ZoneId}
     */
    private void resetPlayback(ZoneId zoneId) {
        // Clean up metadata
        playerManager.startStream(null, null, null, null, null, MediaSourceType.SOUNDMACHINE_MEDIA, zoneId);
        // Remove residual item data
        setPlaybackMetaData(null);
        messageIds = null;
        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932697, new Object[0]);
    }

    /**
     * Registers a metadata listener.
     * 
     * @param zoneId The {@link ZoneId}
     */
    private void registerListener(ZoneId zoneId) {
        playerManager.addStatusListener(this, zoneId);
    }

    /**
     * Schedules an update and clears the response listener.
     */
    @Override
    public void reset() {
        // The update is posted before the listener is cleared. The listener clear runs at once,
        // while the update runs later on the main thread.
        scheduleUpdate();
        clearListener();
    }

    /**
     * Dispatches a player event carrying this instance.
     * 
     * @param zoneId The {@link ZoneId}
     */
    protected void notifyStatusChanged(ZoneId zoneId) {
        playerManager.dispatchZoneCommand(zoneId, 391752, new Object[]{this});
    }

    /**
     * Sets if there is an active SoundMachine Source.
     * 
     * @param isSoundMachineSourceActive Set to true if SoundMachine Source is active.
     */
    void setActive(boolean isSoundMachineSourceActive) {
        this.active = isSoundMachineSourceActive;
    }

    /**
     * Gets the SoundMachine Source active variable.
     * 
     * @return The boolean VALUE.
     */
    boolean isActive2() {
        return active;
    }

    /**
     * Clears any active listeners.
     */
    void clearListener() {
        eventListener = null;
    }

    /**
     * Increments the current retry count.
     */
    private void incrementRetry() {
        retryCount++;
    }

    /**
     * Resets the retry count
     */
    private void resetRetry() {
        retryCount = 0;
    }

    /**
     * Clears the cached account details and genres.
     */
    private void resetSession() {
        // Clearing genres also clears genresLoaded, so the next getGenres call goes to the server.
        mAccountDetails = null;
        genres = null;
        genresLoaded = false;
    }

    /**
     * Holds a reference to the instance.
     */
    private static class SingletonHolder {
        /**
         * Class initialisation of the holder creates the instance once, on first use, and the JVM
         * makes this thread-safe without explicit locking.
         */
        private static final PlayFiSoundMachineSingleton instance = new PlayFiSoundMachineSingleton();
    }
}
