/*
 * Keeps one shared TIDAL session for the app: the login tokens, the user name, the sound-quality
 * settings, the genre lists and a play queue, and forwards catalog, favorites and playlist
 * requests to a single TidalApi instance. initialize must run first so that the Android context is
 * set and the API is set up; login, loginWithToken and restoreLogin all finish in onLoggedIn,
 * which saves the tokens to secure preferences and loads quality and genres. playTrackAtIndex
 * loads tracks into the play queue. The queue then calls back into checkFileFormat, which resolves
 * a stream URL and starts it through PlayerManager. Login-state and exit notifications are posted
 * to the main thread.
 */
package com.solrovia.playfi.sdk.tidal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.solrovia.playfi.queue.PlaybackError;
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
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the login broadcaster so onLoggedIn can announce a login, and implements the
 * playback-state and player-event interfaces so PlayerManager and the play queue can call back
 * into this instance; the queue below is built with this instance as its listener.
 */
class PlayFiTidalSingleton extends com.solrovia.playfi.sdk.player.UserLoginBroadcaster
        implements com.solrovia.playfi.sdk.player.PlaybackStateListener, com.solrovia.playfi.queue.PlayerEventListener {
    private final Object lock = new Object();
    private final TidalApi api = new TidalApi();
    /**
     * Set by onLoggedIn and cleared by logout; isLoggedIn treats it as a login only when both its
     * access and refresh tokens are non-blank.
     */
    private LoginData loginData;
    TidalListener listener;
    private Context context;
    /**
     * These three genre sets are filled once per login by onLoggedIn, and the getters only return
     * the cached result.
     */
    private GenreResultSet risingGenres;
    private GenreResultSet featuredGenres;
    private GenreResultSet discoveryGenres;
    private String userName;
    /**
     * The single queue behind every queue, shuffle and repeat operation; logout, stopPlayback and
     * pauseAndReset empty it.
     */
    private com.solrovia.playfi.queue.PlayQueue playQueue = new com.solrovia.playfi.queue.PlayQueue("Tidal_Play_Queue", this);
    private PlayerManager playerManager = PlayerManager.getInstance();
    /**
     * Both quality fields are lazy caches of secure-preference values; logout sets them to null so
     * the next read loads them from storage again.
     */
    private AudioQuality soundQuality;
    private AudioQuality highestSoundQuality;
    /**
     * Zone of the last stream started by checkFileFormat; getCurrentSource falls back to the
     * controller's current zone while this is null.
     */
    private ZoneId currentSource;
    /**
     * Bound to the main looper, so the notifier runnables posted by postUpdate and postStateChange
     * run on the UI thread whatever thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * PKCE verifier made by buildAuthorizationUrl and read back through getCodeVerifier;
     * clearCodeVerifier sets it to an empty string, not null.
     */
    private String codeVerifier;
    /**
     * One-shot callback: playTrackAtIndex calls it after the first queue start that succeeds and
     * then sets it to null.
     */
    TidalCallback nowPlayingListener;
    /**
     * Set to true by the first initialize call that supplies the context, and set to false by
     * pauseAndReset.
     */
    private boolean entered;

    private Session getSession() {
        return api.getSession();
    }

    /**
     * The highest quality from the subscription must be stored first, because changeSoundQuality
     * compares against it through getSoundQualityFromStorage. A stored choice that is blank, or
     * below that limit in enum order, is replaced by the highest quality.
     */
    private void restoreSoundQuality() {
        setHighestSoundQuality(AudioQuality.fromValue(api.getSubscriptions().getHighestSoundQuality()));
        String storedQuality = SecureSharedPreferences.getInstance(context)
                .getString2("com.solrovia.playfi.sdk.tidal.sound_quality", (String) null);
        if (org.apache.commons.lang3.StringUtils.isBlank(storedQuality)
                || !changeSoundQuality(AudioQuality.fromValue(storedQuality))) {
            setSoundQuality(highestSoundQuality);
        }
    }

    /**
     * Returns the API's ignore-simultaneous-playback flag, set through setEntered; resolvePlayback
     * uses it to decide whether a playing-on-another-client error is retried.
     */
    private boolean isSessionValid() {
        return api.getIgnoreSimultaneousPlaybackError();
    }

    private void postUpdate() {
        handler.post(new ExitNotifier(this));
    }

    private void postStateChange() {
        handler.post(new LoginStateNotifier(this));
    }

    /**
     * INSTANCE is created when InstanceHolder is first loaded, which happens on the first call
     * here.
     */
    static synchronized PlayFiTidalSingleton getInstance() {
        return PlayFiTidalSingleton.InstanceHolder.INSTANCE;
    }

    boolean isEntered() {
        return entered;
    }

    /**
     * Both tokens must be non-blank; a loginData holding only an access token still counts as
     * logged out.
     */
    boolean isLoggedIn() {
        return loginData != null &&
                org.apache.commons.lang3.StringUtils.isNotBlank(loginData.getAccessToken()) &&
                org.apache.commons.lang3.StringUtils.isNotBlank(loginData.getRefreshToken());
    }

    /**
     * Ends the API session, empties the queue and blanks every stored TIDAL key, including the
     * refresh token, so restoreLogin has nothing to reuse afterwards.
     */
    void logout() {
        api.logout();
        loginData = null;
        userName = null;
        playQueue.clearPlayQueue((ZoneId) null);

        SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(context);
        preferences.putString("tidal_access_token", null);
        preferences.putString("tidal_refresh_token", null);
        preferences.putString("com.solrovia.playfi.sdk.tidal.sound_quality", null);
        preferences.putString("com.solrovia.playfi.sdk.tidal.highest_sound_quality", null);
        preferences.putString("tidal_username", null);

        // Clearing the caches makes getSoundQuality and getSoundQualityFromStorage read
        // preferences again on their next call.
        soundQuality = null;
        highestSoundQuality = null;
        postStateChange();
        PlayerManager.getInstance().dispatchZoneCommand(
                getCurrentSource(), 9932690, new Object[0]);
    }

    boolean isShuffleOn() {
        return playQueue.isShuffle();
    }

    /**
     * Cycles OFF to ALL to ONE and back to OFF. Each step goes through setRepeatMode, so nothing
     * changes while the current zone's source kind is not TIDAL.
     */
    synchronized void cycleRepeatMode() {
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ALL);
                break;

            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;

            // Shuffle is turned off when entering REPEAT_ONE, and setShuffle(true) turns
            // REPEAT_ONE into REPEAT_ALL, so the two settings are never both active through these
            // methods.
            case REPEAT_ALL:
                setRepeatMode(RepeatMode.REPEAT_ONE);
                if (isShuffleOn()) {
                    setShuffle(false);
                }
                break;
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * onLoggedIn reads the result at once, so the API must return a non-null LoginData here.
     */
    LoginData loginWithToken(String token) {
        LoginData response = api.loginWithRefreshToken(token);
        onLoggedIn(response);
        return response;
    }

    void clearCodeVerifier() {
        codeVerifier = "";
    }

    boolean isFavoriteArtist(long artistId) {
        return api.isFavoriteArtistId(artistId);
    }

    String getCodeVerifier() {
        return codeVerifier;
    }

    /**
     * Sends zone command 391746 with the TIDAL player instance to the given zone; initialize calls
     * this on every call, even after the context is already set.
     */
    protected void notifySoundQuality(ZoneId zoneId) {
        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 391746,
                new Object[]{TidalPlayerImpl.getInstance()});
    }

    GenreResultSet getRisingGenres() {
        return risingGenres;
    }

    /**
     * Private so that the only instance is the one held by InstanceHolder.
     */
    private PlayFiTidalSingleton() {
    }

    GenreResultSet getFeaturedGenres() {
        return featuredGenres;
    }

    /**
     * Loads the highest allowed quality lazily and falls back to LOW's value when no highest
     * quality is stored; changeSoundQuality uses the result as its lower bound.
     */
    AudioQuality getSoundQualityFromStorage() {
        if (highestSoundQuality == null)
            highestSoundQuality = AudioQuality.fromValue(SecureSharedPreferences.getInstance(context)
                    .getString2("com.solrovia.playfi.sdk.tidal.highest_sound_quality", AudioQuality.LOW.getValue()));
        return highestSoundQuality;
    }

    // Retries on host resolution failures and on recoverable session errors.
    private Playback resolvePlayback(int trackId) throws TidalException {
        Playback playback = null;

        // One counter is shared by both retry kinds. For example, after three host-resolution
        // failures a session error already fails the below-3 check and is rethrown.
        int numRetries = 0;
        do {
            try {
                playback = api.getStreamPlayback(trackId, getSoundQuality());
            } catch (TidalException tidalException) {
                if (tidalException.getErrorEnum() == TidalErrorCode.COULDNT_RESOLVE_HOST &&
                        numRetries < 5) {
                    ++numRetries;
                    try {
                        // A 100 ms pause between host-resolution attempts, so at most five retries
                        // add about half a second.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and gives up with the original TIDAL
                        // exception rather than the interruption.
                        Thread.currentThread().interrupt();
                        throw tidalException;
                    }
                } else if ((tidalException.getErrorEnum() ==
                        TidalErrorCode.PLAYFI_TIDAL_LOGGED_OUT_SESSIONID_NOT_VALID ||
                        tidalException.getErrorEnum() ==
                                TidalErrorCode.PLAYFI_TIDAL_USER_PLAYING_ON_ANOTHER_CLIENT &&
                                isSessionValid()) && numRetries < 3) {
                    // Because && binds tighter than ||, a logged-out-session error is retried
                    // whatever isSessionValid returns, while a playing-on-another-client error is
                    // retried only when it returns true. These retries run again at once, with no
                    // pause.
                    ++numRetries;
                } else {
                    throw tidalException;
                }
            }
        } while (playback == null);

        return playback;
    }

    /**
     * Only Track entries are kept, so the total count is the number of tracks and not the size of
     * the display queue.
     */
    TrackResultSet getQueueTracks() {
        TrackResultSet queueTracksResultSet = new TrackResultSet();
        List<SongMetadata> queueItems = playQueue.getDisplayQueue();
        List<Track> trackList = new ArrayList<>();
        for (SongMetadata song : queueItems) {
            if (song instanceof Track) {
                trackList.add((Track) song);
            }
        }
        queueTracksResultSet.setTracks(trackList.toArray(new Track[trackList.size()]));
        queueTracksResultSet.setTotalNumberOfItems(trackList.size());
        return queueTracksResultSet;
    }

    /**
     * Returns null whenever the queue's current item is missing or is not a Track.
     */
    Track getCurrentTrack() {
        if (playQueue.getCurrentMetaData() instanceof Track) {
            return (Track) playQueue.getCurrentMetaData();
        }
        return null;
    }

    int getQueuePosition() {
        return playQueue.getPlayingPosition();
    }

    /**
     * Sends an all-null TIDAL stream to the current source, not to zoneId, and then empties the
     * queue, sends command 9932690 to zoneId and pauses that zone.
     */
    void stopPlayback(ZoneId zoneId) {
        PlayerManager.getInstance().startStream(
                null, null, null, null, null, MediaSourceType.TIDAL_MEDIA, getCurrentSource());
        playQueue.clearPlayQueue((ZoneId) null);
        PlayerManager.getInstance().dispatchZoneCommand(
                zoneId, 9932690, new Object[0]);
        PlayerManager.getInstance().pause(zoneId);
    }

    void setCurrentSource(ZoneId zoneId) {
        currentSource = zoneId;
    }

    ArtistResultSet searchArtists(String searchedString, int pageSize, int offset) {
        return api.searchArtists(searchedString, pageSize, offset);
    }

    /**
     * Reads the stored token directly and returns an empty string when none has been saved.
     */
    String getRefreshToken() {
        return SecureSharedPreferences.getInstance(context).getString2("tidal_refresh_token", "");
    }

    LoginData login(String userName_, String password) {
        LoginData response = api.login(userName_, password);
        onLoggedIn(response);
        return response;
    }

    TrackResultSet searchTracks(String searchedString, int pageSize, int offset) {
        return api.searchTracks(searchedString, pageSize, offset);
    }

    /**
     * The manager is resumed both when playback starts and when it fails, as onPlaybackError below
     * does too.
     */
    @Override
    public void onPlaybackStarted(ZoneId zoneId) {
        playerManager.resume(zoneId);
    }

    PlaylistResultSet getPlaylistsByType(String searchedString, ExploreCategory filter, int pageSize, int offset) {
        return api.searchPlaylists(searchedString, filter, pageSize, offset);
    }

    RepeatMode getRepeatMode() {
        return playQueue.getRepeatMode();
    }

    GenreResultSet getDiscoveryGenres() {
        return discoveryGenres;
    }

    PlaylistResultSet getUserPlaylists(String userId, int pageSize, int offset) {
        return api.getUserPlaylists(userId, pageSize, offset);
    }

    /**
     * Sends the stored refresh token, or an empty string when none exists, to the API; onLoggedIn
     * has already set loginData to the same object before this assignment.
     */
    LoginData restoreLogin() {
        loginData = loginWithToken(SecureSharedPreferences.getInstance(context).getString2(
                "tidal_refresh_token", ""));
        return loginData;
    }

    boolean removeFavoriteTrack(int trackId) {
        return api.removeFavoriteTrack(trackId);
    }

    /**
     * The entry report and the sound-quality command run on every call. Only a call made while no
     * context is stored sets entered, keeps the context and sets up the API against the production
     * server; if a first call passes null, a later call does this again.
     */
    void initialize(Context context, Brand brand) {
        TidalLogger.logTag("sdk.tidal", "PlayFiTidalSingleton - reporting TIDAL entry ");
        PlayFiController.getInstance().setFourChannelGroup("Tidal", "entry",
                (context != null) ? context.getPackageName() : null,
                PlayFiController.getInstance().getZoneSetting(
                        PlayFiController.getInstance().getCurrentZone()));
        notifySoundQuality(PlayFiController.getInstance().getCurrentZone());
        if (this.context == null) {
            this.entered = true;
            this.context = context;
            ServerType2 serverType2 = ServerType2.PRODUCTION_SERVER;
            this.api.initialize(this.context, serverType2.ordinal(), brand);
        }
    }

    Playlist getPlaylist(String playlistId) {
        return this.api.getPlaylist(playlistId);
    }

    SearchAutoCompleteResultSet autocompleteSearch(String searchedString, int searchLimit, int offset) {
        return this.api.autocompleteSearch(searchedString, searchLimit, offset);
    }

    boolean isFavoriteAlbum(long albumId) {
        return this.api.isFavoriteAlbumId(albumId);
    }

    /**
     * The container getters return an empty string, never null, when no TIDAL track is current.
     */
    String getContainerImageUrl() {
        return getCurrentTrack() != null ? getCurrentTrack().getContainerImageUrl() : "";
    }

    Track getTrack(int trackId) {
        return this.api.getTrack(trackId);
    }

    TrackResultSet getFilteredTracks(String searchedString, ExploreCategory filter, int pageSize, int offset) {
        return this.api.getTracksByGenre(searchedString, filter, pageSize, offset);
    }

    boolean removeFavoritePlaylist(String playlistId) {
        return this.api.removePlaylist(playlistId);
    }

    TrackResultSet getTracksByTrackId(int trackId, int pageSize, int offset) {
        return this.api.getTracksByAlbumId(trackId, pageSize, offset);
    }

    boolean isPlaylistInFavorites(String playlistId) {
        return this.api.isFavoritePlaylist(playlistId);
    }

    @Override
    public void onPlaybackError(ZoneId zoneId) {
        this.playerManager.resume(zoneId);
    }

    TrackResultSet getTracksByAlbumId(long albumId, int pageSize, int offset) {
        return this.api.getTracksByPlaylistId(albumId, pageSize, offset);
    }

    boolean addFavoriteAlbum(long albumId) {
        return this.api.addFavoriteAlbum(albumId);
    }

    boolean isFavoriteTrack(long id) {
        return this.api.isFavoriteTrackId((int) id);
    }

    boolean isTrackInFavorites(int trackId) {
        return this.api.isFavoriteTrackId(trackId);
    }

    boolean removeFavoriteAlbum(long albumId) {
        return this.api.removeFavoriteAlbum(albumId);
    }

    @Override
    public void onPlaybackStopped(ZoneId zoneId) {
        this.playerManager.pause(zoneId);
    }

    /**
     * Returns an empty string when logged out, otherwise the numeric user id as text.
     */
    String getUserId() {
        LoginData login = this.loginData;
        return login != null ? String.valueOf(login.getUserId()) : "";
    }

    /**
     * Prefers the in-memory name from the last login, then the stored name, then an empty string.
     */
    String getUserName() {
        String name = this.userName;
        return name != null ? name : SecureSharedPreferences.getInstance(
                this.context).getString2("tidal_username", "");
    }

    /**
     * Loaded lazily from preferences; LOW's value is the fallback when nothing is stored.
     */
    AudioQuality getSoundQuality() {
        if (this.soundQuality == null) {
            this.soundQuality = AudioQuality.fromValue(SecureSharedPreferences.getInstance(this.context)
                    .getString2("com.solrovia.playfi.sdk.tidal.sound_quality", AudioQuality.LOW.getValue()));
        }

        return this.soundQuality;
    }

    boolean deletePlaylist(String playlistId, String etag) {
        return this.api.isFavoriteArtist(playlistId, etag);
    }

    /**
     * Prefers the zone where checkFileFormat last started a stream, and otherwise the controller's
     * current zone.
     */
    ZoneId getCurrentSource() {
        ZoneId zoneId = this.currentSource;
        return zoneId == null ? PlayFiController.getInstance().getCurrentZone() : zoneId;
    }

    boolean renamePlaylist(String playlistId, String title, String description) {
        return this.api.isFavoriteVideo(playlistId, title, description);
    }

    /**
     * Passes the raw currentSource, which may be null, not getCurrentSource; the Boolean is
     * unboxed from the second element of the queue's result pair.
     */
    boolean removeFromQueue(int position) {
        return (Boolean) this.playQueue.removeTrackFromQueue2(position, this.currentSource).second;
    }

    /**
     * NO_CONTENT when no TIDAL track is current, otherwise the track's content-type string mapped
     * through ContentType2.fromValue.
     */
    ContentType2 getContentType() {
        com.solrovia.playfi.sdk.player.ContentType2 contentType;
        if (this.getCurrentTrack() != null) {
            contentType = com.solrovia.playfi.sdk.player.ContentType2.fromValue(this.getCurrentTrack().getContentType());
        } else {
            contentType = com.solrovia.playfi.sdk.player.ContentType2.NO_CONTENT;
        }

        return contentType;
    }

    String getContainerName() {
        String containerName;
        if (this.getCurrentTrack() != null) {
            containerName = this.getCurrentTrack().getContainerName();
        } else {
            containerName = "";
        }

        return containerName;
    }

    /**
     * Updates the cache and persists the value, so the choice survives restarts until logout
     * blanks it.
     */
    private void setSoundQuality(AudioQuality quality) {
        this.soundQuality = quality;
        SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(this.context);
        String key = "com.solrovia.playfi.sdk.tidal.sound_quality";
        preferences.putString(key, quality.getValue());
    }

    /**
     * A zone counts as connected when its player is playing or paused, whatever the source.
     */
    @Override
    public boolean isConnected(ZoneId zoneId) {
        boolean active;
        if (!this.playerManager.isPlaying(zoneId) && !this.playerManager.isPaused(zoneId)) {
            active = false;
        } else {
            active = true;
        }

        return active;
    }

    private void setHighestSoundQuality(AudioQuality quality) {
        this.highestSoundQuality = quality;
        SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(this.context);
        String key = "com.solrovia.playfi.sdk.tidal.highest_sound_quality";
        preferences.putString(key, quality.getValue());
    }

    /**
     * Attaching registers this instance as the zone's metadata listener; detaching does not remove
     * a listener but stops playback completely through stopPlayback.
     */
    private void updateNowPlaying(boolean attach, ZoneId zoneId) {
        if (!attach) {
            this.stopPlayback(zoneId);
        } else {
            PlayerManager.getInstance().addMetadataListener(this, zoneId);
        }

    }

    /**
     * pauseAndReset posts the exit notifier, empties the queue and clears entered. Since
     * initialize sets entered only while no context is stored, a later initialize call does not
     * set it back to true.
     */
    void pauseAndReset() {
        this.postUpdate();
        this.playQueue.clearPlayQueue((ZoneId) null);
        this.entered = false;
    }

    String getContainerId() {
        String containerId;
        if (this.getCurrentTrack() != null) {
            containerId = this.getCurrentTrack().getContainerId();
        } else {
            containerId = "";
        }

        return containerId;
    }

    /**
     * Busy means the zone's current source kind is TIDAL, whether or not it is playing.
     */
    @Override
    public boolean isBusy(ZoneId zoneId) {
        boolean busy;
        if (this.playerManager.getSourceKind(zoneId) == MediaSourceType.TIDAL_MEDIA) {
            busy = true;
        } else {
            busy = false;
        }

        return busy;
    }

    /**
     * data must be non-null. The order matters: the quality restore reads the subscription from
     * the freshly logged-in API, and the login broadcast goes out only after the tokens and the
     * user name are saved.
     */
    private void onLoggedIn(LoginData data) {
        this.loginData = data;
        this.userName = this.loginData.getUserName();
        this.getSession();
        this.restoreSoundQuality();
        // getGenres takes offset before page size, so these calls ask for the first page of 20
        // genres in each category.
        this.risingGenres = this.getGenres(ExploreCategory.RISING, 0, 20);
        this.featuredGenres = this.getGenres(ExploreCategory.FEATURED, 0, 20);
        this.discoveryGenres = this.getGenres(ExploreCategory.DISCOVERY, 0, 20);
        PlayFiController.getInstance().getCurrentZone();
        SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(this.context);
        preferences.putString("tidal_access_token", this.loginData.getAccessToken());
        // An existing stored refresh token takes priority: it replaces the one in loginData
        // instead of being overwritten, and only an empty slot is filled from the new login.
        if (preferences.getString2(
                "tidal_refresh_token", "").isEmpty()) {
            preferences.putString("tidal_refresh_token", this.loginData.getRefreshToken());
        } else {
            this.loginData.setRefreshToken(
                    preferences.getString2("tidal_refresh_token", ""));
        }

        preferences.putString("tidal_username", this.loginData.getUserName());
        this.notifyUserLoggedIn(MediaSourceType.TIDAL_MEDIA);
    }

    /**
     * Lists match only when the sizes are equal and, at each index, a Track entry has the same id.
     * Non-Track entries are not compared, so a queue of [Track 7, other] matches tracks [7, 9]; a
     * null list never matches.
     */
    private boolean isSameQueue(List<Track> tracks) {
        if (tracks != null && this.playQueue.getDisplayQueue().size() == tracks.size()) {
            for (int index = 0; index < this.playQueue.getDisplayQueue().size(); index++) {
                if (this.playQueue.getDisplayQueue().get(index) instanceof Track
                        && ((Track) this.playQueue.getDisplayQueue().get(index)).getId() != tracks.get(index).getId()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * At the last position, without REPEAT_ALL, and with shuffle off or a single item, the session
     * player is returned, otherwise the regular one. For example, a size of 5 at position 4 with
     * repeat off selects sessionInstance, but the same state with REPEAT_ALL selects
     * playerInstance.
     */
    PlayerBase getPlaybackPolicy(MediaSourceType mediaSource, boolean checkQueueEnd, ZoneId zoneId) {
        if (checkQueueEnd && this.playQueue.getDisplayQueue() != null) {
            int size = this.playQueue.getDisplayQueue().size();
            return this.playQueue.getPlayingPosition() == size - 1 && this.getRepeatMode() != RepeatMode.REPEAT_ALL
                    && (!this.playQueue.isShuffle() || size == 1)
                    ? PlayerRegistry.sessionInstance : PlayerRegistry.playerInstance;
        }
        return PlayerRegistry.playerInstance;
    }

    /**
     * Fails without touching the queue when logged out; otherwise succeeds only when the queue
     * reports NO_ERROR, and fromUser is not used.
     */
    boolean goToPreviousTrack(boolean fromUser, ZoneId zoneId) {
        boolean loggedIn = this.isLoggedIn();
        boolean result = false;
        if (!loggedIn) {
            return false;
        } else {
            PlaybackError error = this.playQueue.goToPreviousTrack(zoneId);
            TidalLogger.logTag("sdk.tidal", "PlayFiTidalSingleton -  goToPreviousTrack: " + error);
            if (error == PlaybackError.NO_ERROR) {
                result = true;
            }

            return result;
        }
    }

    /**
     * Only sets the API's ignore-simultaneous-playback flag, which isSessionValid returns; the
     * entered field is not changed.
     */
    public void setEntered(boolean ignore) {
        this.api.setIgnoreSimultaneousPlaybackError(ignore);
    }

    /**
     * Builds a PKCE authorization URL and keeps the verifier in codeVerifier, so the token
     * exchange must use getCodeVerifier from the same instance before another call here replaces
     * it.
     */
    String buildAuthorizationUrl(Brand brand) throws NoSuchAlgorithmException {
        SecureRandom random = new SecureRandom();
        byte[] verifierBytes = new byte[32];
        random.nextBytes(verifierBytes);
        // Android Base64 flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING, so the 32 random bytes
        // become a 43-character verifier.
        this.codeVerifier = Base64.encodeToString(verifierBytes, 11);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The 32-byte SHA-256 digest of the ASCII verifier also encodes to 43 URL-safe characters
        // without padding.
        byte[] challengeBytes = digest.digest(this.codeVerifier.getBytes(StandardCharsets.US_ASCII));
        String codeChallenge;
        // Both branches produce the same unpadded URL-safe text; java.util.Base64 is used only
        // from API level 26.
        if (Build.VERSION.SDK_INT >= 26) {
            java.util.Base64.Encoder encoder = java.util.Base64.getUrlEncoder().withoutPadding();
            codeChallenge = encoder.encodeToString(challengeBytes);
        } else {
            codeChallenge = Base64.encodeToString(challengeBytes, 11);
        }

        StringBuilder url = new StringBuilder();
        // The base login URL can be overridden through a JVM system property, and the default
        // TIDAL authorize endpoint is used otherwise.
        url.append(System.getProperty("playfi.tidal.login_url", "https://login.tidal.com/authorize"));
        url.append("?lang=en&response_type=code");
        url.append("&redirect_uri=app://player.example/tidal/");
        url.append("&client_id=");
        url.append(TidalAuthConfig.forDevice(brand).getClientId());
        url.append("&code_challenge=");
        url.append(codeChallenge);
        url.append("&code_challenge_method=S256&state=12345");
        return url.toString();
    }

    void addTrackToNextInQueue(Track track, ZoneId zoneId) {
        this.playQueue.addTrackToNextInQueue(track, zoneId);
    }

    /**
     * Turning shuffle on moves REPEAT_ONE to REPEAT_ALL straight on the queue, without the
     * TIDAL-source check that setRepeatMode applies.
     */
    void setShuffle(boolean enabled) {
        this.playQueue.setShuffle(enabled);
        if (enabled && this.playQueue.getRepeatMode() == RepeatMode.REPEAT_ONE) {
            this.playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
        }

        // Passes the shuffle flag to the manager for the TIDAL source whether it was turned on or
        // off.
        this.playerManager.setSourceEnabled(
                MediaSourceType.TIDAL_MEDIA, enabled);
    }

    /**
     * Returns exactly what the manager's skipToNext reports for the zone.
     */
    @Override
    public boolean isSupported(ZoneId zoneId) {
        boolean supported;
        if (this.playerManager.skipToNext(zoneId)) {
            supported = true;
        } else {
            supported = false;
        }

        return supported;
    }

    /**
     * Returns the stored password only when name equals the stored user name, and null otherwise
     * or when none is stored; mediaSource is not read.
     */
    String getPasswordFor(String name, MediaSourceType mediaSource) {
        SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(this.context);
        if (preferences.getString2("tidal_username", "").equals(name)) {
            return preferences.getString2("tidal_password", (String) null);
        }
        return null;
    }

    void setNowPlayingListener(TidalCallback callback) {
        this.nowPlayingListener = callback;
    }

    /**
     * Accepts a quality only when its enum ordinal is not below the stored highest quality's
     * ordinal. For example, if the highest is ordinal 2, ordinal 3 is saved and returns true,
     * while ordinal 1 returns false and leaves the setting unchanged.
     */
    boolean changeSoundQuality(AudioQuality quality) {
        if (quality.ordinal() >= getSoundQualityFromStorage().ordinal()) {
            setSoundQuality(quality);
            return true;
        }
        return false;
    }

    ArtistResultSet getCollectionArtists(SortOrder collection, ArtistSortField order, SortDirection direction,
                                         int pageSize, int offset) {
        return api.getArtists(collection, order, direction, pageSize, offset);
    }

    AlbumResultSet getCollectionAlbums(SortOrder collection, AlbumSortField order, SortDirection direction,
                                       int pageSize, int offset) {
        return api.getAlbums(collection, order, direction, pageSize, offset);
    }

    TrackResultSet getCollectionTracks(SortOrder collection, TrackSortField order, SortDirection direction,
                                       int pageSize, int offset) {
        return api.getTracksByFilter(collection, order, direction, pageSize, offset);
    }

    PlaylistResultSet getCollectionPlaylists(SortOrder collection, SortOrder2 order,
                                             SortDirection direction, int pageSize, int offset) {
        return api.getPlaylistsByFilter(collection, order, direction, pageSize, offset);
    }

    PlaylistResultSet getAllCollectionPlaylists(SortOrder collection, SortOrder2 order,
                                                int pageSize, int offset) {
        return api.getPlaylistsPage(collection, order, pageSize, offset);
    }

    AlbumResultSet searchAlbums(String searchedString, int pageSize, int offset) {
        return api.searchAlbums(searchedString, pageSize, offset);
    }

    /**
     * The parameter order differs from the API's: offset comes first here but is passed last,
     * after pageSize.
     */
    GenreResultSet getGenres(ExploreCategory filter, int offset, int pageSize) {
        return api.getGenres(filter, pageSize, offset);
    }

    AlbumResultSet getFilteredAlbums(String searchedString, ExploreCategory filter, int pageSize, int offset) {
        return api.getAlbumForType(searchedString, filter, pageSize, offset);
    }

    TrackResultSet getPlaylistTracks(String playlistId, SortOrder collection, TrackSortField order,
                                     int pageSize, int offset) {
        return api.getTrackByFilterPage(playlistId, collection, order, pageSize, offset);
    }

    ContributorResultSet getContributors(int trackId, int pageSize, int offset) {
        return api.getContributors(trackId, pageSize, offset);
    }

    AlbumResultSet getArtistAlbums(long artistId, AlbumFilterType albumType, int pageSize, int offset) {
        return api.getAlbumsByFilter(artistId, albumType, pageSize, offset);
    }

    TrackResultSet getTracksByArtistId(long artistId, int pageSize, int offset) {
        return api.getTracksByStringPage(artistId, pageSize, offset);
    }

    boolean addFavoriteTrack(int trackId) {
        return api.addFavoriteTrack(trackId);
    }

    boolean addFavoriteArtist(long artistId) {
        return api.addFavoriteArtist(artistId);
    }

    boolean removeFavoriteArtist(long artistId) {
        return api.removeFavoriteArtist(artistId);
    }

    boolean addFavoritePlaylist(String playlistId) {
        return api.addFavoritePlaylist(playlistId);
    }

    Playlist createPlaylist(String title, String description) {
        return api.createPlaylist(title, description);
    }

    String addTracksToPlaylist(String playlistId, int trackId, int index, String etag) {
        return api.getStringWithRange(playlistId, trackId, index, etag);
    }

    String removeTrackFromPlaylist(String playlistId, int index, String etag) {
        return api.getStringWithType(playlistId, index, etag);
    }

    String addAlbumToPlaylist(long albumId, String playlistId, String etag) {
        return api.getStringForId(albumId, playlistId, etag);
    }

    String addPlaylistToPlaylist(String fromPlaylistId, String playlistId, String etag) {
        return api.getStringForQuery(fromPlaylistId, playlistId, etag);
    }

    String moveTrackInPlaylist(String playlistId, int fromIndex, int toIndex, String etag) {
        return api.getStringForRequest(playlistId, String.valueOf(fromIndex), String.valueOf(toIndex), etag);
    }

    void notifyStateChanged() {
        postStateChange();
    }

    /**
     * Every state change reported here detaches through updateNowPlaying(false), which stops the
     * stream and empties the queue, whatever the error code is.
     */
    @Override
    public void onStateChanged(ZoneId zoneId, MediaSourceType mediaSourceType, MediaErrorCode mediaErrorCode) {
        updateNowPlaying(false, zoneId);
    }

    synchronized void setListener(final TidalListener l) {
        listener = l;
    }

    /**
     * Rejects a null or empty list, or an index past its end, as INVALID_METADATA; a negative
     * index is not checked here.
     */
    FileCheckError playTrackAtIndex(
            List<Track> tracks, int currentTrack, ZoneId zoneId) {
        FileCheckError error;
        // Verify if tracks list exists or not.
        if (tracks != null && tracks.size() > 0 &&
                currentTrack < tracks.size()) {
            int trackId = tracks.get(currentTrack).getId();
            // If track to be played is not already being played.
            if (getCurrentTrack() ==  null ||
                    (getCurrentTrack().getId() != trackId ||
                            !(PlayerManager.getInstance().isPlaying(zoneId) ||
                                    PlayerManager.getInstance().isPaused(zoneId)) ||
                            PlayerManager.getInstance().getSourceKind(
                                    zoneId) != MediaSourceType.TIDAL_MEDIA ||
                            !isSameQueue(tracks) || getQueuePosition() != currentTrack)) {
                List<SongMetadata> queueTracks = new ArrayList<>();
                // Copied into a SongMetadata list because the queue takes that element type.
                queueTracks.addAll(tracks);
                updateNowPlaying(true, zoneId);
                PlaybackError playbackError = playQueue.startTracks(queueTracks, currentTrack,
                        true, zoneId);
                if (playbackError == PlaybackError.NO_ERROR) {
                    // The callback runs once and is then cleared, so later successful starts do
                    // not fire it again.
                    if (nowPlayingListener != null) {
                        nowPlayingListener.onComplete();
                        nowPlayingListener = null;
                    }
                    // Applies shuffle again over the freshly loaded tracks; this also turns
                    // REPEAT_ONE into REPEAT_ALL and tells the manager.
                    if (isShuffleOn()) {
                        setShuffle(true);
                    }
                    TidalLogger.logTag("sdk.tidal", "PlayFiTidalSingleton -   TIDAL Nowplaying :  POSITION set to = " + currentTrack);
                }
                error = toFileCheckError(playbackError);
            } else {
                error = FileCheckError.NO_ERROR;
            }
        } else {
            error = FileCheckError.INVALID_METADATA;
        }
        return error;
    }

    /**
     * A null URL gives INVALID_URL without reaching the player; otherwise the player manager's
     * result is returned unchanged.
     */
    private FileCheckError playTidalTrack(String audioURL, String title,
                                          String artistName, String albumName, String albumUrl,
                                          String containerName, String containerId, ContentType2 contentType,
                                          ZoneId zoneId) {
        FileCheckError error;
        if (audioURL != null) {
            TidalLogger.logTag("sdk.tidal",
                    "PlayFiTidalSingleton - TIDAL to Caprica : containerName = " +
                            containerName + " containerId = " + containerId +
                            " ContentType = " + contentType + " userName = " + getUserName());
            error = PlayerManager.getInstance().startStream(audioURL,
                    containerName, containerId, getUserName(), title, artistName, albumName,
                    albumUrl, MediaSourceType.TIDAL_MEDIA, contentType, zoneId);
            if (error != FileCheckError.NO_ERROR) {
                return error;
            }
        } else {
            error = FileCheckError.INVALID_URL;
        }
        return error;
    }

    /**
     * For example, position 0 with repeat OFF selects managerInstance, as does position 0 with
     * REPEAT_ALL on a one-item queue; position 0 with REPEAT_ALL on three items selects
     * playerInstance.
     */
    PlayerBase getQueuePolicy(MediaSourceType mediaSource, ZoneId zoneId) {
        PlayerBase playerBase;
        // If play queue displays items and the current track index in list is not start or the
        // repeat mode is REPEAT ALL, it's safe to go back.
        if (playQueue.getDisplayQueue() == null || (playQueue.getPlayingPosition() == 0 &&
                (getRepeatMode() != RepeatMode.REPEAT_ALL ||
                        playQueue.getDisplayQueue().size() == 1))) {
            playerBase = PlayerRegistry.managerInstance;
        } else {
            playerBase = PlayerRegistry.playerInstance;
        }

        return playerBase;
    }

    /**
     * Fails without touching the queue when logged out; fromUser is passed on to the queue.
     */
    boolean goToNextTrack(boolean fromUser, ZoneId zoneId) {
        if (!isLoggedIn()) {
            return false;
        }
        return (playQueue.goToNextTrack(fromUser, zoneId) == PlaybackError.NO_ERROR);
    }

    /**
     * Restarts only for the TIDAL source; any other source returns false without touching the
     * queue.
     */
    boolean restartTidalQueue(MediaSourceType mediaSourceType, ZoneId zoneId,
                              boolean clearQueue) {
        return (mediaSourceType == MediaSourceType.TIDAL_MEDIA &&
                playQueue.restartPlayQueue(clearQueue, zoneId) == PlaybackError.NO_ERROR);
    }

    void addTrackToEndOfQueue(Track selectedTrack, ZoneId zoneId) {
        playQueue.addTrackToEndOfQueue(selectedTrack, zoneId);
    }

    /**
     * Appends to the queue for the raw currentSource, and broadcasts the downloaded-tracks intent
     * locally only when the append succeeds and a context exists.
     */
    void queueDownloadedTracks(List<Track> downloadedTracks) {
        List<SongMetadata> downloadedTrackList = new ArrayList<>();
        downloadedTrackList.addAll(downloadedTracks);
        PlaybackError error = playQueue.addTracksToQueue(downloadedTrackList,
                currentSource);
        if (error == PlaybackError.NO_ERROR && context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.solrovia.playfi.sdk.tidal.now_playing_queue_queue_tracks_downloaded"));
        }
    }

    void addTracksToNextInQueue(List<Track> selectedTracks,
                                ZoneId zoneId){
        List<SongMetadata> trackList = new ArrayList<>();
        trackList.addAll(selectedTracks);
        playQueue.addTracksToNextInQueue(trackList, zoneId);
    }

    /**
     * Ignored entirely unless the current source zone is playing TIDAL; when it applies, the queue
     * and the manager's TIDAL setting are updated together.
     */
    public synchronized void setRepeatMode(RepeatMode mode){
        if(playerManager.getSourceKind(getCurrentSource()) == MediaSourceType.TIDAL_MEDIA) {
            playQueue.setRepeatMode(mode);
            playerManager.setSourceSettings(MediaSourceType.TIDAL_MEDIA, mode);
        }
    }

    /**
     * Maps by ordinal position, so constant n of one enum becomes constant n of the other; any
     * ordinal past the end becomes INVALID_METADATA. toFileCheckError below works the same way in
     * the other direction.
     */
    private PlaybackError toPlaybackError(FileCheckError error) {
        int ordinal = error.ordinal();
        PlaybackError[] errors = PlaybackError.values();
        PlaybackError result;
        if (errors.length > ordinal) {
            result = errors[ordinal];
        } else {
            result = PlaybackError.INVALID_METADATA;
        }
        return result;
    }

    private FileCheckError toFileCheckError(PlaybackError error) {
        int ordinal = error.ordinal();
        FileCheckError[] errors = FileCheckError.values();
        FileCheckError result;
        if (errors.length > ordinal) {
            result = errors[ordinal];
        } else {
            result = FileCheckError.INVALID_METADATA;
        }
        return result;
    }

    /**
     * The queue's per-track check, which also starts the stream: it resolves a playable URL with
     * retries, attaches this instance as listener and starts the stream in the zone; non-Track
     * metadata and resolve failures give INVALID_METADATA.
     */
    @Override
    public PlaybackError checkFileFormat(SongMetadata metadata, ZoneId zoneId) {
        if (metadata instanceof Track) {
            Track track = (Track) metadata;
            // Durations from 1 to 5 are rejected; a duration of 0 or below is treated as unknown
            // and passes.
            if (track.getDuration() <= 5L && track.getDuration() > 0L) {
                return PlaybackError.AUDIO_DURATION_TOO_SHORT;
            }

            if (!track.isAllowStreaming()) {
                return PlaybackError.UNSUPPORTED;
            }

            Playback playback;
            try {
                playback = this.resolvePlayback(track.getId());
            } catch (TidalException tidalException) {
                TidalLogger.logTag("sdk.tidal", "PlayFiTidalSingleton - TIDAL Nowplaying : Invalid track Url");
                tidalException.printStackTrace();
                return PlaybackError.INVALID_METADATA;
            }

            if (playback != null) {
                this.updateNowPlaying(true, zoneId);
                String title = track.getTitle();
                Album album = track.getAlbum();
                String albumName = album.getName();
                String artistsName = track.getArtistsName();
                String imageUrl = ImageUrlBuilder.buildImageUrl(album.getCover(),
                        ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_LARGE);
                // Only the first URL of the playback is streamed.
                String audioUrl = playback.getUrl()[0];
                ContentType2 noContent = ContentType2.NO_CONTENT;
                ContentType2 contentType = org.apache.commons.lang3.StringUtils.isNotBlank(track.getContentType())
                        ? ContentType2.fromValue(track.getContentType()) : noContent;

                FileCheckError error = this.playTidalTrack(audioUrl, title, artistsName, albumName, imageUrl,
                        track.getContainerName(), track.getContainerId(), contentType, zoneId);
                if (error == FileCheckError.NO_ERROR) {
                    TidalLogger.logTag("sdk.tidal", "PlayFiTidalSingleton - TIDAL Nowplaying : track Playback started.. ");
                    // Recording the zone here makes later getCurrentSource, stopPlayback and queue
                    // calls target the zone that is really playing.
                    this.setCurrentSource(zoneId);
                } else {
                    // A failed start detaches, which also empties the queue through stopPlayback
                    // before the error is converted and returned.
                    this.updateNowPlaying(false, zoneId);
                }

                return this.toPlaybackError(error);
            }
        } else {
            TidalLogger.logTag("sdk.tidal", "PlayFiTidalSingleton - TIDAL Nowplaying : track metadata is NULL ");
        }

        return PlaybackError.INVALID_METADATA;
    }

    /**
     * Returns the manager's duration value for the zone.
     */
    @Override
    public int getDeviceCapacity(ZoneId zoneId) {
        return playerManager.getDuration(zoneId);
    }

    String getAccountUrl() {
        return "https://my.tidal.com/account";
    }

    /**
     * Holder class; the JVM creates INSTANCE when this class is first initialized, which happens
     * on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final PlayFiTidalSingleton INSTANCE = new PlayFiTidalSingleton();
    }
}
