/*
 * Holds the single Deezer session of the PlayFi SDK. It logs in and keeps the credentials and
 * access token in secure preferences. It wraps the Deezer API client for browsing, search and
 * favorites, and sends playback to zones through PlayerManager. Track lists go through the shared
 * PlayQueue, with checkFileFormat (this object is handed to PlayQueue as its listener) resolving
 * each queued track to a stream. Radio, artist radio and Flow instead keep their own trackQueue,
 * which pickRadioTrack consumes from the front as goToNextTrack moves on. initialize must run
 * first because it creates the config, API client and preferences, and release undoes that setup
 * so a later initialize can redo it.
 */
package com.solrovia.playfi.sdk.deezer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solrovia.playfi.queue.PlayQueue;
import com.solrovia.playfi.queue.PlayerEventListener;
import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Editorial;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.LoginData;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.deezer.models.User;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.UserLoginBroadcaster;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Extends UserLoginBroadcaster so login can be announced through notifyUserLoggedIn. It implements
 * the player listeners so it receives playback callbacks from PlayerManager and PlayQueue. Shared
 * fields such as currentSource, radioType, containerInfo and the current track, artist and radio
 * decide which path the play and skip methods take.
 */
class PlayFiDeezerSingleton extends UserLoginBroadcaster implements PlaybackStateListener, PlayerEventListener {

    private static String logPrefix = "PlayFiDeezerSingleton - ";

    private static String TAG = "sdk.deezer";
    private DeezerApi apiClient;
    private Context context;
    private User user;
    private Track currentTrack;
    private Artist currentArtist;
    private Radio currentRadio;
    private List<RadioCategory> radioCategories;
    private ContainerInfo containerInfo;
    /**
     * retryCount counts failed starts in a row and canRetry allows up to ten; playTrack resets it
     * on each success. skipCount counts user skips on radio and feeds isSkipLimitReached; only the
     * radio start methods reset it.
     */
    private int retryCount, skipCount;
    /**
     * Set by playTracks; checkFileFormat uses it to start queued tracks as DEEZER_ARTIST or
     * DEEZER_TRACK, and playTracks uses it to choose currentSource.
     */
    private boolean isArtistMode = false;
    /**
     * Private copy of the radio or track list. Radio playback takes tracks from its front through
     * pickRadioTrack and refills it from the API when it runs empty.
     */
    private List<Track> trackQueue;

    /**
     * Passing this makes this object the queue's event listener, so queue moves reach
     * checkFileFormat.
     */
    private PlayQueue playQueue = new PlayQueue("Deezer", this);

    private PlayerManager playerManager = PlayerManager.getInstance();

    /**
     * Monitor for logout, goToNextTrack, skipToNextTrack and the queue restart in stepTrack. The
     * synchronized methods setShuffle, setRepeatMode and cycleRepeatMode lock the instance
     * instead, a separate monitor.
     */
    private final Object lock = new Object();
    private DeezerConfig config;
    DeezerCache userDataStore;
    /**
     * Cached copy of the stored token; getAccessToken fills it lazily from preferences when null.
     */
    private String accessToken;
    private List<Editorial> editorials;

    private DeezerRadioMode radioType;
    private MediaSourceType currentSource;
    /**
     * Zone of the last successful start; while null, getSession falls back to the controller's
     * current zone.
     */
    private ZoneId session;
    private TimerTask refreshTask;
    private Timer refreshTimer;

    private SecureSharedPreferences preferences;

    /**
     * Playing position recorded after a successful start; logout and release set it to -1.
     */
    private int queueIndex;
    /**
     * Bound to the main looper, so the session-closing tasks posted by stop and release run on the
     * UI thread whatever thread calls them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Pending request for updating
     */
    DeezerRefreshable pendingRequest;

    /**
     * The JVM initializes this holder class only on first access, so INSTANCE is built once,
     * lazily, when getInstance is first called.
     */
    static class InstanceHolder {
        private final static PlayFiDeezerSingleton INSTANCE = new PlayFiDeezerSingleton();
    }

    static synchronized PlayFiDeezerSingleton getInstance() {
        return PlayFiDeezerSingleton.InstanceHolder.INSTANCE;
    }

    /**
     * Rebuilds the config and API client and reports analytics and state on every call, while the
     * context-bound setup below runs only once per lifetime. That setup can run again after
     * release, because release clears both context and userDataStore.
     */
    void initialize(Context context, Brand serviceSecrets) {
        DeezerLog.log(TAG, logPrefix + "reporting deezer entry ");
        config = new DeezerConfig(serviceSecrets);
        apiClient = new DeezerApi();
        apiClient.storeSession(config.getAppId(), config.getAppSecret());


        // A null context is tolerated here; analytics then gets a null package name.
        String packageName = context != null ? context.getPackageName() : null;
        PlayFiController.getInstance().logAnalyticsEvent("Deezer", "entry", packageName, PlayFiController.getInstance().getZoneSetting(PlayFiController
                .getInstance().getCurrentZone()));

        reportState(PlayFiController.getInstance().getCurrentZone());

        // Guarded by context, which release sets back to null, so a released instance is set up
        // again on the next initialize.
        if (this.context == null) {
            this.context = context;
            currentSource = MediaSourceType.DEEZER_TRACK;
            playQueue.setRepeatMode(RepeatMode.REPEAT_OFF);

            // Placeholder timer; radio starts replace it through stopRefreshTimer and
            // startRefreshTimer.
            refreshTimer = new Timer();

            preferences = SecureSharedPreferences.getInstance(this.context);

            new ThumbDiskCache(this.context).expireDiskCache();

        }

        // Checked apart from context because release closes and nulls the store, and the database
        // must be opened before any cache read.
        if (userDataStore == null) {
            userDataStore = new DeezerCache(context);
            userDataStore.openDatabase();
        }
    }

    /**
     * Sends the SDK report data to the zone as a numeric player command.
     */
    protected void reportState(ZoneId session) {
        playerManager.dispatchZoneCommand(session, 3917402, new Object[]{DeezerSdkInfo.getReportData()});
    }

    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * -1 when nobody is logged in; callers use String.valueOf of this as the search-history key,
     * so logged-out history is stored under "-1".
     */
    long getUserId() {
        return user != null ? user.getUserId() : -1;
    }

    /**
     * Returns null without touching state if the client gives no login data. On success it saves
     * the token, then loads the user and editorials with it (the order matters because both calls
     * need the token), stores the credentials, and announces the login.
     */
    LoginData login(String user, String password) throws DeezerException {

        LoginData pItem = null;


        try {
            pItem = apiClient.login(user, password);

            if (pItem != null) {
                saveSession(pItem);
                this.user = apiClient.getUser(pItem.getAccessToken());
                editorials = getEditorials();

                preferences.putString("com.solrovia.playfi.sdk.deezer.username", user);
                preferences.putString("com.solrovia.playfi.sdk.deezer.password", password);

                notifyUserLoggedIn(MediaSourceType.DEEZER_TRACK);

            }

        } catch (DeezerException e) {
            // Any DeezerException from login, user or editorial lookup clears the user and stored
            // credentials before rethrowing, so isLoggedIn turns false.
            this.user = null;
            preferences.putString("com.solrovia.playfi.sdk.deezer.username", null);
            preferences.putString("com.solrovia.playfi.sdk.deezer.password", null);

            throw e;
        }


        return pItem;
    }

    /**
     * A null or empty token is ignored, so the previously saved token stays in use.
     */
    void saveSession(LoginData loginData) {

        if (loginData != null && StringUtils.isNotEmpty(loginData.getAccessToken())) {
            this.accessToken = loginData.getAccessToken();
            preferences.putString("com.solrovia.playfi.sdk.deezer.access_token", loginData.getAccessToken());
        }
    }

    /**
     * Returns the saved password only when the name matches the stored username; any other name,
     * null included, gets an empty string.
     */
    String getStoredPassword(String username) {

        if (preferences.getString2("com.solrovia.playfi.sdk.deezer.username", "").equals(username)) {
            return preferences.getString2("com.solrovia.playfi.sdk.deezer.password", null);
        } else {
            return "";
        }

    }

    /**
     * Returns the stored username and passes the stored password out through the AtomicReference;
     * either may be null if nothing was saved.
     */
    String getUsernameAndPassword(AtomicReference<String> password) {
        String username = preferences.getString2("com.solrovia.playfi.sdk.deezer.username", null);
        password.set(preferences.getString2("com.solrovia.playfi.sdk.deezer.password", null));

        return username;
    }

    /**
     * Prefers the email of the loaded user; otherwise falls back to the stored username,
     * defaulting to an empty string.
     */
    String getUsername() {
        if(user != null) {
            return user.getUserEmail();
        } else if (preferences.getString2("com.solrovia.playfi.sdk.deezer.username", "") != null){
            return preferences.getString2("com.solrovia.playfi.sdk.deezer.username", "");
        } else {
            return "";
        }
    }

    /**
     * Loads the token from preferences only while the cached field is null; logout nulls the field
     * so the next call reads preferences again.
     */
    private String getAccessToken() {

        if (this.accessToken == null) {
            accessToken = preferences.getString2("com.solrovia.playfi.sdk.deezer.access_token", "");
        }

        return accessToken;
    }

    /**
     * Acts only when an activity is given. It stops playback, sends the zone command, and erases
     * stored credentials and token. It then clears user, token, editorials and the queue, all
     * under the lock so no skip runs halfway through. Returns false and changes nothing for a null
     * activity.
     */
    boolean logout(Activity activity) {
        synchronized (lock) {
            if (activity != null) {
                stop();

                playerManager.dispatchZoneCommand(getSession(), 9932680, new Object[0]);

                preferences.putString("com.solrovia.playfi.sdk.deezer.username", null);
                preferences.putString("com.solrovia.playfi.sdk.deezer.password", null);
                preferences.putString("com.solrovia.playfi.sdk.deezer.access_token", null);

                user = null;
                accessToken = null;
                editorials = null;
                // -1 marks that no queue position is playing.
                setQueueIndex(-1);
                playQueue.clearPlayQueue(null);

                return true;
            }
        }

        return false;
    }

    /**
     * Needs both a loaded user and a non-empty token; a stored token alone after restart is not
     * enough.
     */
    boolean isLoggedIn() {
        return user != null && !TextUtils.isEmpty(getAccessToken());
    }

    boolean isArtistMode() {
        return isArtistMode;
    }

    String getConfigValue() {
        return config.getPremiumUrl();
    }

    /**
     * Despite its name, clears the search history stored for the current user id when the cache is
     * open.
     */
    void refreshUserData() {

        if (userDataStore != null) {
            userDataStore.clearSearchHistory(String.valueOf(getUserId()));
        }

    }

    void clearCache() {
        apiClient.clearSession();
    }

    /**
     * Returns the cached search history for the current user, or null when the cache is closed.
     */
    List<SearchTerm> getFavorites() {

        if (userDataStore != null) {
            return userDataStore.getSearchHistory(String.valueOf(getUserId()));
        } else {
            return null;
        }


    }

    boolean isShuffleOn() {

        return playQueue.isShuffle();
    }

    /**
     * Cycles OFF to ALL, ALL to ONE, ONE to OFF. Entering ONE turns shuffle off, matching
     * setShuffle, which moves ONE to ALL when shuffle turns on. This sets the queue directly, so
     * it is not limited to track sources as setRepeatMode is.
     */
    synchronized void cycleRepeatMode() {
        boolean shuffleOn;
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ONE:
                playQueue.setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
            case REPEAT_ALL:
                playQueue.setRepeatMode(RepeatMode.REPEAT_ONE);
                shuffleOn = isShuffleOn();
                if (shuffleOn) {
                    setShuffle(false);
                }
                break;
        }

    }

    /**
     * Fetched once and cached; logout and release null the cache so the next call fetches again.
     */
    List<Editorial> getEditorials() {
        if (editorials == null) {
            editorials = apiClient.getEditorials(getAccessToken());
        }

        return editorials;
    }

    /**
     * Counts only the cached list and never triggers a fetch, so it is 0 before getEditorials has
     * run.
     */
    int getEditorialCount() {
        int editorialCount = 0;

        if (editorials != null) {
            editorialCount = editorials.size();
        }

        return editorialCount;
    }

    /**
     * index is the item offset and each page holds 20; the cache is passed so results can be
     * stored.
     */
    ArtistDataSet fetchArtists(int index) throws DeezerException {
        return apiClient.getFavoriteArtists(getAccessToken(), index, 20, userDataStore);
    }

    AlbumDataSet fetchFavoriteAlbums(int index) throws DeezerException {
        return apiClient.getFavoriteAlbums(getAccessToken(), index, 20, userDataStore);
    }

    RadioDataSet fetchRadios(int index) throws DeezerException {
        return apiClient.getFavoriteRadios(getAccessToken(), index, 20, userDataStore);
    }

    /**
     * Reads a single range from offset 0 with a limit of 2000 rather than paging.
     */
    FavoritePlaylistDataSet fetchFavoritePlaylists() throws DeezerException {
        return apiClient.getFavoritePlaylists(getAccessToken(), getUserId(), 0, 2000, userDataStore);
    }

    /**
     * Pages through all favorite tracks. After the first page the limit becomes the reported
     * total. Example with 45 favorites: offset 0, limit 20 gives 20, so offset becomes 20 and
     * limit 45; if the next request returns the remaining 25, offset reaches 45 and the loop ends.
     */
    private List<Track> fetchAllTracks() throws DeezerException {
        List<Track> tracks = new ArrayList<Track>();
        TrackDataSet dataSet;
        int offset = 0;
        int limit = 20;
        boolean depleted = false;

        do {

            dataSet = apiClient.getFavoriteTracks(getAccessToken(), offset, limit, userDataStore);

            if (dataSet != null) {
                offset += dataSet.getTracks().size();
                limit = dataSet.getTotal();
                tracks.addAll(dataSet.getTracks());
            }

            // Continues only while a page came back and fewer than the total have been read; a
            // null page ends the loop with what was gathered.
            depleted = dataSet != null && offset < dataSet.getTotal();

        } while (depleted);

        return tracks;
    }

    /**
     * Keeps only display-queue entries that are Track instances, in queue order.
     */
    TrackDataSet getQueuedTracks() {
        TrackDataSet queuedTracks = new TrackDataSet();
        List<SongMetadata> songs = playQueue.getDisplayQueue();
        List<Track> tracks = new ArrayList<Track>();

        for (SongMetadata song : songs) {
            if (song instanceof Track) {
                tracks.add((Track) song);
            }
        }

        queuedTracks.setTracks(tracks);
        return queuedTracks;
    }

    ArtistDataSet fetchRelatedArtists(long artistId, int index) {
        return apiClient.getRelatedArtists(getAccessToken(), artistId, index, 20);
    }

    Artist fetchArtist(long artistId) {
        return apiClient.getArtist(getAccessToken(), artistId);
    }

    AlbumDataSet fetchArtistAlbums(long artistId, int index) {
        return apiClient.getEditorialReleases(getAccessToken(), artistId, index, 20);
    }

    ArtistDataSet fetchTopArtists(int index) {
        return apiClient.getChartArtists(getAccessToken(), index, 20);
    }

    ArtistDataSet searchArtists(String artistName, int index) {
        return apiClient.searchArtists(getAccessToken(), artistName, index, 20);
    }

    TrackDataSet fetchArtistTracks(long artistId, int index, int count) {
        return apiClient.getTracksByType(getAccessToken(), artistId, BrowseCategory.ARTISTS, index, count);
    }

    TrackDataSet fetchAlbumTracks(long albumId, int index, int count) {
        return apiClient.getTracksByType(getAccessToken(), albumId, BrowseCategory.ALBUMS, index, count);
    }

    AlbumDataSet fetchChartAlbums(int index) {
        return apiClient.getChartAlbums(getAccessToken(), index, 20);
    }

    AlbumDataSet fetchAlbumsByArtist(long artistId, int index) {
        return apiClient.getArtistAlbums(getAccessToken(), artistId, index, 20);
    }

    /**
     * Negative ids are rejected before any request. PLAYLIST has no remove call here and always
     * yields false.
     */
    boolean removeFromFavorites(long itemId, DeezerContentType contentType) {
        boolean isRemoved = false;

        if (itemId < 0) {
            return false;
        }

        switch (contentType) {

            case ALBUM:
                isRemoved = (apiClient.removeAlbumFromFavorites(itemId, getAccessToken()));
                break;
            case ARTIST:
                isRemoved = apiClient.removeArtistFromFavorites(itemId, getAccessToken());
                break;
            case TRACK:
                isRemoved = apiClient.removeTrackFromFavorites(itemId, getAccessToken());
                break;
            case RADIO:
                isRemoved = apiClient.removeRadioFromFavorites(itemId, getAccessToken());
                break;
            case PLAYLIST:
                break;
        }

        return isRemoved;
    }

    /**
     * Pages through the user's favorites of the given type in steps of 20 until the id is found or
     * the offset passes the total. Example with 45 albums: pages at 0, 20 and 40 are read, then
     * index is 60 and the loop stops. Returns false if nothing matches.
     */
    boolean containsInCollection(long itemId, DeezerContentType contentType) throws DeezerException {
        boolean contains = false;
        ArtistDataSet artistDataSet;
        AlbumDataSet albumDataSet;
        RadioDataSet radioDataSet;
        FavoritePlaylistDataSet playlistDataSet;
        int index = 0;
        int limit = 20;
        boolean depleted = false;


        switch (contentType) {

            case ALBUM:

                do {
                    albumDataSet = fetchFavoriteAlbums(index);

                    // index is advanced before the total check, so the check tests whether a next
                    // page exists.
                    index += limit;

                    if (albumDataSet != null && albumDataSet.getAlbums() != null && albumDataSet.getAlbums().size() > 0) {
                        for (Album album : albumDataSet.getAlbums()) {
                            if (album.getAlbumId() == itemId) {
                                contains = true;
                                break;
                            }
                        }
                    }

                    depleted = albumDataSet != null && index < albumDataSet.getTotal();

                    // The inner break only leaves the for loop; this second break leaves the
                    // do-while once a match is found.
                    if (contains) {
                        break;
                    }



                } while (depleted);


                break;
            case ARTIST:

                do {
                    artistDataSet = fetchArtists(index);

                    index += limit;
                    //search for the artist in the artist data set to determine favorite
                    if (artistDataSet != null && artistDataSet.getArtists() != null && artistDataSet.getArtists().size() > 0) {
                        for (Artist artist : artistDataSet.getArtists()) {
                            if (artist != null && artist.getArtistId() == itemId) {
                                contains = true;
                                break;
                            }
                        }
                    }

                    depleted = artistDataSet != null && index < artistDataSet.getTotal();

                    if (contains) {
                        break;
                    }



                } while (depleted);

                break;
            case TRACK:
                //search for the track in the favorite tracks
                for (Track track : fetchAllTracks()) {
                    if (track != null && track.getId() == itemId) {
                        contains = true;
                        break;
                    }
                }

                break;
            case RADIO:
                do {
                    radioDataSet = fetchRadios(index);

                    index += limit;
                    //search for the radio in the radio dataset
                    if (radioDataSet != null && radioDataSet.getRadios() != null && radioDataSet.getRadios().size() > 0) {
                        for (Radio radio : radioDataSet.getRadios()) {
                            if (radio != null && radio.getRadioId() == itemId) {
                                contains = true;
                                break;
                            }
                        }

                    }

                    depleted = radioDataSet != null && index < radioDataSet.getTotal();

                    if (contains) {
                        break;
                    }

                } while (depleted);

                break;
            case PLAYLIST:

                // fetchFavoritePlaylists takes no offset, so each pass reads from offset 0 with
                // its limit of 2000; index only serves to end the loop.
                do {
                    playlistDataSet = fetchFavoritePlaylists();

                    index += limit;
                    //search for the playlist in the playlist dataset
                    if (playlistDataSet != null && playlistDataSet.getPlaylists() != null && playlistDataSet.getPlaylists().size() > 0) {
                        for (Playlist playlist : playlistDataSet.getPlaylists()) {
                            if (playlist != null && playlist.getPlaylistId() == itemId) {
                                contains = true;
                                break;
                            }
                        }

                    }


                    depleted = playlistDataSet != null && index < playlistDataSet.getTotal();

                    if (contains) {
                        break;
                    }



                } while (depleted);

                break;

        }

        return contains;
    }

    TrackDataSet searchTracks(String searchTerm, int index) {
        return apiClient.searchTracks(getAccessToken(), searchTerm, index, 20);
    }

    /**
     * Starts a Deezer radio on the zone. A null radio returns NO_ERROR and does nothing.
     */
    FileCheckError playRadio(Radio radio, ZoneId session) throws DeezerException {

        List<Track> tracks;
        String image;
        long radioId = -1;
        ContainerInfo container;
        FileCheckError result;
        TrackDataSet trackDataSet = null;

        if (null == radio) {
            return FileCheckError.NO_ERROR;
        }

        // If the same radio is already playing or paused as radio on this zone, it is not
        // restarted and success is returned.
        if (currentRadio != null && currentRadio.getRadioId() == radio.getRadioId() && (playerManager.isPlaying(session) || playerManager.isPaused(session))
                && playerManager.getSourceKind(session) == MediaSourceType.DEEZER_RADIO) {
            return FileCheckError.NO_ERROR;
        }

        // Registers as metadata listener before the fetch, so it is registered even when the fetch
        // or start fails.
        updatePlaybackState(true, session);
        trackDataSet = apiClient.getTracksByType(getAccessToken(), radio.getRadioId(), BrowseCategory.RADIO, 0, 0);
        tracks = trackDataSet.getTracks();

        if (tracks == null || tracks.isEmpty()) {
            return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }

        radioId = radio.getRadioId();
        // pickRadioTrack removes tried tracks from the list's front, so the track queue saved
        // below holds only the tracks not yet played.
        Track track = pickRadioTrack(tracks, radioId, DeezerRadioMode.DEFAULT_RADIO, MediaSourceType.DEEZER_RADIO);
        container = new ContainerInfo(radioId + "", radio.getRadioTitle(), radio.getThumbnailUrl(), ContentType2.RADIO.getValue());
        image = this.getAlbumCoverUrl(track.getAlbum());
        result = playTrack(track.getPlaybackURL(), radio.getRadioTitle(), radioId + "", track.getTitle(), (track.getArtist() != null ? track.getArtist().getArtistName()
                : ""), track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "", image, MediaSourceType.DEEZER_RADIO, ContentType2.RADIO, session);

        // State changes only after the stream started. The refresh timer is stopped before it is
        // started so only one runs, and the skip and retry counters restart for the new radio.
        if (FileCheckError.NO_ERROR == result) {
            stopRefreshTimer();
            resetRetryCount();
            resetSkipCount();
            startRefreshTimer();
            setTrackQueue((ArrayList<Track>) tracks);
            currentSource = MediaSourceType.DEEZER_RADIO;
            setContainerInfo(container);
            setCurrentTrack(track);
            setCurrentArtist(null);
            setCurrentRadio(radio);
            setRadioType(DeezerRadioMode.DEFAULT_RADIO);
            setShuffle(false);
            setRepeatMode(RepeatMode.REPEAT_OFF);
            setSession(session);
        }

        return result;


    }

    /**
     * Same flow as playRadio, but keyed on the artist id and using the artist radio category;
     * success records the artist and clears the current radio.
     */
    FileCheckError playArtistRadio(Artist artist, ZoneId session) throws DeezerException {

        List<Track> tracks;
        String image;
        long artistId = -1;
        ContainerInfo container;
        FileCheckError result;
        TrackDataSet trackDataSet = null;

        if (null == artist) {
            return FileCheckError.NO_ERROR;
        }

        // An artist radio already playing or paused on this zone for the same artist is left
        // running.
        if (currentArtist != null && currentArtist.getArtistId() == artist.getArtistId() && (playerManager.isPlaying(session) || playerManager.isPaused(session))
                && playerManager.getSourceKind(session) == MediaSourceType.DEEZER_RADIO) {
            return FileCheckError.NO_ERROR;
        }

        updatePlaybackState(true, session);
        trackDataSet = apiClient.getTracksByType(getAccessToken(), artist.getArtistId(), BrowseCategory.ARTIST_RADIO, 0, 0);
        tracks = trackDataSet.getTracks();

        if (tracks == null || tracks.isEmpty()) {
            return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }

        artistId = artist.getArtistId();
        Track track = pickRadioTrack(tracks, artistId, DeezerRadioMode.ARTIST_RADIO, MediaSourceType.DEEZER_RADIO);
        container = new ContainerInfo(artistId + "", artist.getArtistName(), artist.getThumbnailUrl(), ContentType2.ARTIST.getValue());
        image = this.getAlbumCoverUrl(track.getAlbum());
        result = playTrack(track.getPlaybackURL(), artist.getArtistName(), artistId + "", track.getTitle(), (track.getArtist() != null ? track.getArtist().getArtistName()
                : ""), track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "", image, MediaSourceType.DEEZER_RADIO, ContentType2.ARTIST, session);

        if (FileCheckError.NO_ERROR == result) {
            stopRefreshTimer();
            resetRetryCount();
            resetSkipCount();
            startRefreshTimer();
            setTrackQueue((ArrayList<Track>) tracks);
            currentSource = MediaSourceType.DEEZER_RADIO;
            setContainerInfo(container);
            setCurrentTrack(track);
            setCurrentArtist(artist);
            setCurrentRadio(null);
            setRadioType(DeezerRadioMode.ARTIST_RADIO);
            setShuffle(false);
            setRepeatMode(RepeatMode.REPEAT_OFF);
            setSession(session);
        }

        return result;


    }

    /**
     * Starts the user's Flow. It needs a loaded user, and uses the user id as container id and
     * "Flow" as the container name.
     */
    FileCheckError startUserRadio(ZoneId session) throws DeezerException {

        List<Track> tracks;
        String image;
        ContainerInfo container;
        FileCheckError result;
        TrackDataSet trackDataSet = null;
        Track track;

        if (null == user) {
            return FileCheckError.INVALID_METADATA;
        }

        // Any Flow already playing or paused on this zone counts as running, since only the radio
        // type is checked.
        if ((playerManager.isPlaying(session) || playerManager.isPaused(session)) && playerManager.getSourceKind(session) == MediaSourceType.DEEZER_RADIO
                && getRadioType() == DeezerRadioMode.USER_RADIO) {
            return FileCheckError.NO_ERROR;
        }

        updatePlaybackState(true, session);
        trackDataSet = apiClient.getTracksByType(getAccessToken(), (long) 0, BrowseCategory.FLOW, 0, 0);
        tracks = trackDataSet.getTracks();

        if (tracks != null && !tracks.isEmpty()) {
            track = pickRadioTrack(tracks, getUserId(), DeezerRadioMode.USER_RADIO, MediaSourceType.DEEZER_RADIO);
        } else {
            return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }

        container = new ContainerInfo(getUserId() + "", "Flow", "", ContentType2.FLOW.getValue());
        image = this.getAlbumCoverUrl(track.getAlbum());
        result = playTrack(track.getPlaybackURL(), container.getContainerName(), container.getContainerId(), track.getTitle(), track.getArtist() != null ? track.getArtist()
                .getArtistName() : "", track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "", image, MediaSourceType.DEEZER_RADIO, ContentType2.fromValue(container.getServiceContentDescription
                ()), session);

        if (FileCheckError.NO_ERROR == result) {
            stopRefreshTimer();
            resetRetryCount();
            resetSkipCount();
            startRefreshTimer();
            setTrackQueue((ArrayList<Track>) tracks);
            currentSource = MediaSourceType.DEEZER_RADIO;
            setCurrentTrack(track);
            setContainerInfo(container);
            setCurrentArtist(null);
            setCurrentRadio(null);
            setRadioType(DeezerRadioMode.USER_RADIO);
            setShuffle(false);
            setRepeatMode(RepeatMode.REPEAT_OFF);
            setSession(session);
        }

        return result;


    }

    /**
     * A null item starts the user's Flow, radios and artists start their radios, and any other
     * type is reported as invalid metadata.
     */
    FileCheckError playItem(Object item, ZoneId session) throws DeezerException {

        FileCheckError result;

        if (null == item) {
            return startUserRadio(session);
        }

        if (item instanceof Radio) {
            result = playRadio((Radio) item, session);

        } else if (item instanceof Artist) {
            result = playArtistRadio((Artist) item, session);

        } else {
            result = FileCheckError.INVALID_METADATA;
        }

        return result;

    }

    /**
     * Moves the queue to the given position; the result is mapped by enum position through
     * toPlayerResult.
     */
    FileCheckError playQueueItem(int position, ZoneId session) {
        PlaybackError result = playQueue.goToIndex(position, session);

        return toPlayerResult(result);
    }

    /**
     * Track and artist sources get managerInstance only at position 0 when repeat-all is off or
     * the queue has one item, else playerInstance. Radio gets eventInstance. For example, at
     * position 0 with REPEAT_ALL and three items the result is playerInstance.
     */
    PlayerBase getControlState(MediaSourceType source) {
        PlayerBase state = PlayerRegistry.eventInstance;

        switch (source) {

            case DEEZER_ARTIST:
            case DEEZER_TRACK:
                state = playQueue.getPlayingPosition() == 0 && (getRepeatMode() != RepeatMode.REPEAT_ALL || playQueue.getPlayQueue().size() == 1) ? PlayerRegistry.managerInstance
                        : PlayerRegistry.playerInstance;
                break;
            case DEEZER_RADIO:
                state = PlayerRegistry.eventInstance;
                break;
        }

        return state;
    }

    /**
     * Applies only to user actions. On queue sources with 4 display tracks, position 3 gives
     * sessionInstance unless repeat-all is on with more than one track. On radio, a reached skip
     * limit gives listenerInstance. Every other case gives playerInstance.
     */
    PlayerBase getNextControlState(MediaSourceType sourceType, boolean isUser) {
        PlayerBase state = PlayerRegistry.playerInstance;
        int trackCount = 0;

        if (isUser) {
            if (sourceType != MediaSourceType.DEEZER_RADIO) {
                trackCount = playQueue.getDisplayQueue().size();
                state = playQueue.getPlayingPosition() == trackCount - 1 && (getRepeatMode() != RepeatMode.REPEAT_ALL || trackCount == 1) ? PlayerRegistry.sessionInstance
                        : PlayerRegistry.playerInstance;

            } else if (isSkipLimitReached()) {
                state = PlayerRegistry.listenerInstance;
            }
        }

        return state;
    }

    /**
     * Advances radio playback by one track, refilling the radio queue from the API when it is
     * empty. On a failed start it recurses through goToNextTrack, which is allowed under the lock
     * because Java monitors are reentrant. The depth is bounded because canRetry stops after ten
     * failures.
     */
    private boolean playNextRadioTrack(MediaSourceType source, boolean isUserAction, ZoneId session) {

        DeezerLog.log(TAG, logPrefix + "gotoNextArtistOrRadioTrack: ");

        // A user skip past the limit reports an error and returns false without counting.
        // Otherwise the skip is counted first, so retries below, which pass false, do not use up
        // skips.
        if (isUserAction) {
            if (isSkipLimitReached()) {
                DeezerErrorManager.getInstance().setError(DeezerError.PLAYFI_DEEZER_HOURLY_SKIP_LIMIT_REACHED, getSession());
                return false;
            }

            incrementSkipCount();
        }

        // Default and artist radio need their current radio or artist to fetch and key tracks;
        // without them there is nothing to continue.
        if (source == MediaSourceType.DEEZER_RADIO && getRadioType() != DeezerRadioMode.USER_RADIO && currentArtist == null && currentRadio == null) {
            return false;
        }

        try {

            Track track = null;
            String image;
            FileCheckError result;

            // The refill uses the same category and id as the original start; Flow uses id 0.
            if (trackQueue == null || trackQueue.size() == 0) {
                TrackDataSet trackDataSet = null;
                switch (getRadioType()) {

                    case DEFAULT_RADIO:
                        trackDataSet = apiClient.getTracksByType(getAccessToken(), currentRadio.getRadioId(), BrowseCategory.RADIO, 0, 0);
                        break;
                    case ARTIST_RADIO:
                        trackDataSet = apiClient.getTracksByType(getAccessToken(), currentArtist.getArtistId(), BrowseCategory.ARTIST_RADIO, 0, 0);
                        break;
                    case USER_RADIO:
                        trackDataSet = apiClient.getTracksByType(getAccessToken(), (long) 0, BrowseCategory.FLOW, 0, 0);
                        break;
                    default:
                        break;
                }

                if (trackDataSet != null) {
                    setTrackQueue((ArrayList<Track>) trackDataSet.getTracks());
                }

            }
            long radioId = -1;

            try {

                // The id passed to the playback lookup is the radio id, the artist id or the user
                // id, depending on the radio mode.
                switch (getRadioType()) {

                    case DEFAULT_RADIO:
                        radioId = currentRadio.getRadioId();
                        break;
                    case ARTIST_RADIO:
                        radioId = currentArtist.getArtistId();
                        break;
                    case USER_RADIO:
                        radioId = getUserId();
                        break;
                    default:
                        break;
                }

                track = pickRadioTrack(trackQueue, radioId, getRadioType(), source);
            } catch (DeezerException e) {

                // Either a "Track id not in radio" message or a data-not-found error counts as a
                // retryable failure; other DeezerExceptions fall through.
                if (e.getError() != null && e.getError().getMessage().equalsIgnoreCase("Track id not in radio") || e.getErrorEnum() == DeezerError.PLAYFI_DEEZER_DATA_NOT_FOUND_ERROR) {

                    incrementRetryCount();

                    if (canRetry(source, session)) {
                        return goToNextTrack(source, false, session);
                    }
                }

            }


            image = this.getAlbumCoverUrl(track.getAlbum());
            String artistName = "";
            String albumTitle = "";

            if (track.getArtist() != null) {
                artistName = track.getArtist().getArtistName();
            }

            if (track.getAlbum() != null) {
                albumTitle = track.getAlbum().getAlbumTitle();
            }

            result = playTrack(track.getPlaybackURL(), getContainerName(), getContainerId(), track.getTitle(), artistName, albumTitle, image, source, ContentType2.fromValue
                    (getContentDescription()), session);

            if (result == FileCheckError.NO_ERROR) {
                setCurrentTrack(track);
                return true;
            }

            // A start that returned an error also counts toward the ten-retry limit before the
            // next track is tried.
            incrementRetryCount();

            if (canRetry(source, session)) {
                return goToNextTrack(source, false, session);
            }

        } catch (Exception e) {

            // Any exception in the body, including one from the refill, is printed and the method
            // returns false.
            e.printStackTrace();

        }

        return false;

    }

    /**
     * Falls back to the controller's current zone until a start has recorded a session.
     */
    ZoneId getSession() {

        if (session == null) {
            return PlayFiController.getInstance().getCurrentZone();
        }

        return session;
    }

    private void setSession(ZoneId session) {
        this.session = session;
    }

    MediaSourceType getCurrentSource() {
        return currentSource;
    }

    /**
     * Under the lock, and only when logged in: track and artist sources move the play queue
     * forward, and every other source goes through radio advance. Returns false when logged out.
     */
    boolean goToNextTrack(MediaSourceType source, boolean isUserAction, ZoneId session) {

        synchronized (lock) {

            boolean isHandled = false;

            if (isLoggedIn()) {

                if (source == MediaSourceType.DEEZER_TRACK || source == MediaSourceType.DEEZER_ARTIST) {

                    PlaybackError error = playQueue.goToNextTrack(isUserAction, session);

                    DeezerLog.log(TAG, logPrefix + "goToNextTrack: " + error);

                    if (error == PlaybackError.NO_ERROR) {
                        isHandled = true;
                    }
                } else {

                    isHandled = playNextRadioTrack(source, isUserAction, session);
                }

            }

            return isHandled;
        }
    }

    /**
     * Converts by enum position, so it assumes both enums list matching cases in the same order. A
     * position past the end of PlaybackError becomes INVALID_METADATA. For example, ordinal 3 maps
     * to the fourth PlaybackError constant.
     */
    private PlaybackError toControllerResult(FileCheckError result) {
        int resultNumber = result.ordinal();

        PlaybackError[] values = PlaybackError.values();

        if (values.length > resultNumber) {
            return values[result.ordinal()];
        } else {
            return PlaybackError.INVALID_METADATA;
        }
    }

    /**
     * Inverse mapping by position, with the same fallback to INVALID_METADATA.
     */
    private FileCheckError toPlayerResult(PlaybackError result) {
        int resultNumber = result.ordinal();

        FileCheckError[] values = FileCheckError.values();

        if (values.length > resultNumber) {
            return values[result.ordinal()];
        } else {
            return FileCheckError.INVALID_METADATA;
        }
    }

    /**
     * Empties the radio queue, forgets the current track, radio and artist, and sends the zone the
     * same command code logout uses.
     */
    private void clearPlaybackState(ZoneId session) {
        if (trackQueue != null) {
            trackQueue.clear();
        }

        setCurrentTrack(null);
        setCurrentRadio(null);
        setCurrentArtist(null);
        playerManager.dispatchZoneCommand(session, 9932680, new Object[0]);
    }

    /**
     * Starts a list of tracks through the play queue. A null list returns NO_ERROR without action.
     * On success it makes the queue the current source and records position and session; on
     * failure it restores the earlier container.
     */
    FileCheckError playTracks(List<Track> tracks, ContainerInfo container, int index, boolean isQueued, boolean isArtistMode, ZoneId session, boolean isShuffle) {

        FileCheckError status = FileCheckError.NO_ERROR;

        if (tracks != null) {

            this.isArtistMode = isArtistMode;

            if (isShuffle) {

                // With shuffle, the start index is drawn at random up to once per track, until a
                // track is readable or has an alternative. For 5 tracks that is at most 5 draws.
                Random generator = new Random(System.nanoTime());
                Track currentTrack;
                int maxIndex;
                boolean foundTrack = false;


                for (maxIndex = 0; maxIndex < tracks.size(); maxIndex++) {

                    index = generator.nextInt(tracks.size());
                    currentTrack = tracks.get(index);

                    if (currentTrack.isReadable() || currentTrack.getAlternative() != null) {
                        foundTrack = true;
                        break;
                    }
                }

                // When no draw found a playable track, an error is reported but the last random
                // index is still used for the start.
                if (!foundTrack) {
                    DeezerErrorManager.getInstance().setError(DeezerError.PLAYFI_DEEZER_TRACK_UNAVAILABLE, session);
                }

            }

            List<SongMetadata> metadata = new ArrayList<SongMetadata>();

            metadata.addAll(tracks);

            // Kept so a failed start can restore the container shown before.
            ContainerInfo previous = containerInfo;
            setContainerInfo(container);

            updatePlaybackState(true, session);

            PlaybackError result = playQueue.startTracks(metadata, index, isQueued, session);

            if (result == PlaybackError.NO_ERROR) {

                // A refresh waiting on the next successful start runs once and is then cleared.
                if (pendingRequest != null) {
                    pendingRequest.refresh();
                    pendingRequest = null;
                }

                stopRefreshTimer();
                resetRetryCount();
                currentSource = isArtistMode ? MediaSourceType.DEEZER_ARTIST : MediaSourceType.DEEZER_TRACK;
                updatePlaybackState(true, session);
                setQueueIndex(playQueue.getPlayingPosition());
                setTrackQueue((ArrayList<Track>) tracks);
                setCurrentArtist(null);
                setCurrentRadio(null);

                // Shuffle stays on if it was already on, even when this start did not ask for it.
                if (isShuffle || isShuffleOn()) {
                    setShuffle(true);
                }

                setSession(session);

            } else {
                setContainerInfo(previous);
            }

            status = toPlayerResult(result);
        }

        return status;
    }

    /**
     * Albums, artists and radios are first checked with containsInCollection, so an existing
     * favorite returns false without a request. Tracks are added directly. PLAYLIST always yields
     * false.
     */
    boolean addToFavorites(long itemId, DeezerContentType contentType) throws DeezerException {
        boolean isAdded = false;

        switch (contentType) {

            case ALBUM:
                if (!containsInCollection(itemId, contentType) && apiClient.addAlbumToFavorites(itemId, getAccessToken())) {
                    isAdded = true;
                }
                break;
            case ARTIST:
                if (!containsInCollection(itemId, contentType) && (apiClient.addArtistToFavorites(itemId, getAccessToken()))) {
                    isAdded = true;
                }
                break;
            case TRACK:
                if (apiClient.addTrackToFavorites(itemId, getAccessToken())) {
                    isAdded = true;
                }
                break;
            case RADIO:
                if (!containsInCollection(itemId, contentType) && apiClient.addRadioToFavorites(itemId, getAccessToken())) {
                    isAdded = true;
                }
                break;
            case PLAYLIST:
                break;
        }

        return isAdded;
    }

    /**
     * Track ids of zero or below are rejected without a request.
     */
    boolean removeTrackFromPlaylistById(long playlistId, long trackId) {
        boolean contains = false;

        if (trackId > 0) {
            contains = apiClient.removeTrackFromPlaylist(playlistId, trackId, getAccessToken());
        }

        return contains;
    }

    /**
     * ArrayList.clone is a shallow copy, so later removals from the caller's list do not touch
     * trackQueue, while the Track objects are shared. A null list leaves the old queue in place.
     */
    void setTrackQueue(ArrayList<Track> tracks) {
        if (tracks != null) {
            this.trackQueue = (List<Track>) tracks.clone();
        }
    }

    /**
     * For Flow the current track's big album cover is used. Otherwise the container image is used,
     * and if blank, the first queued track's big cover. That last case gives a single space when
     * the cover is null and an empty string when the track has no album.
     */
    public String getImageUrl() {

        String image = "";

        if (getRadioType() == DeezerRadioMode.USER_RADIO && currentTrack != null && currentTrack.getAlbum() != null && currentTrack.getAlbum().getCoverBig() != null) {
            image = currentTrack.getAlbum().getCoverBig() != null ? currentTrack.getAlbum().getCoverBig() : "";
        } else {
            image = containerInfo != null ? containerInfo.getContainerImageUrl() : "";

            if (StringUtils.isBlank(image)) {

                if (trackQueue != null && !trackQueue.isEmpty()) {

                    Track track = trackQueue.get(0);

                    if (track.getAlbum() != null) {
                        image = track.getAlbum().getCoverBig() != null ? track.getAlbum().getCoverBig() : " ";
                    } else {
                        image = "";
                    }
                }
            }
        }

        return image;

    }

    /**
     * An album with id 0 uses its own big cover URL. Any other album id is put into the configured
     * image URL format, and a null album gives an empty string.
     */
    private String getAlbumCoverUrl(Album album) {

        if (album != null && album.getAlbumId() == 0) {
            return album.getCoverBig();
        } else if (album != null) {
            return String.format(config.getAlbumImageUrlFormat(), album.getAlbumId());
        } else {
            return "";
        }
    }

    Playlist fetchPlaylist(String playlistId) {

        return apiClient.createPlaylist(getAccessToken(), playlistId);
    }

    /**
     * Deletes only playlists created by the logged-in user that are not the loved-tracks playlist;
     * any other case returns false without a request.
     */
    boolean deletePlaylist(Playlist playlist) {
        boolean isDeleted = false;

        if (playlist != null && playlist.getPlaylistCreator() != null && user != null && playlist.getPlaylistCreator().getCreatorId() == getUserId() && !playlist
                .isPlaylistLoved()) {
            isDeleted = apiClient.deletePlaylist2(playlist.getPlaylistId(), getAccessToken());
        }

        return isDeleted;

    }

    /**
     * Track ids of zero or below are rejected without a request.
     */
    boolean addTrackToPlaylist(long playlistId, long trackId) {
        boolean isAdded = false;

        if (trackId > 0) {
            isAdded = apiClient.addTrackToPlaylist2(playlistId, trackId, getAccessToken());
        }

        return isAdded;
    }

    PlaylistDataSet fetchPlaylists(int index) {
        return apiClient.getChartPlaylists(getAccessToken(), index, 20);
    }

    TrackDataSet fetchRecommendedTracks(int index, int count) {
        return apiClient.getPersonalSongs(getAccessToken(), index, count);
    }

    TrackDataSet searchTrackList(String searchTerm) {
        return apiClient.search(getAccessToken(), searchTerm);
    }

    /**
     * Fetched once and cached; release clears the cache, logout does not.
     */
    List<RadioCategory> getRadioCategories() {

        if (radioCategories == null) {
            radioCategories = apiClient.getRadioGenres(getAccessToken());
        }

        return radioCategories;
    }

    TrackDataSet fetchChartTracks(int index, int count) {
        return apiClient.getTracksByType(getAccessToken(), (long) 0, BrowseCategory.CHARTS, index, count);
    }

    TrackDataSet fetchPlaylistTracks(long playlistId, int index, int count) {
        return apiClient.getTracksByType(getAccessToken(), playlistId, BrowseCategory.PLAYLIST, index, count);
    }

    AlbumDataSet searchAlbums(String searchTerm, int index) {
        return apiClient.searchAlbums(getAccessToken(), searchTerm, index, 20);
    }

    /**
     * Allows retries while fewer than ten failures are counted. At ten it clears the playback
     * state for the zone and refuses.
     */
    private boolean canRetry(MediaSourceType source, ZoneId session) {

        if (retryCount < 10) {
            return true;
        }

        updatePlaybackState(false, session);

        return false;
    }

    /**
     * On success, and only while a context is set, a local broadcast announces that tracks were
     * added to the now-playing queue.
     */
    void appendTracks(List<Track> tracks, ZoneId session) {
        List<SongMetadata> queued = new ArrayList<SongMetadata>(tracks);

        PlaybackError result = playQueue.addTracksToQueue(queued, session);

        if (result == PlaybackError.NO_ERROR && context != null) {

            Intent intent = new Intent("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Applies only to track and artist sources; on radio nothing changes. Turning shuffle on while
     * repeat-one is set switches to repeat-all, and the new shuffle state is pushed to
     * PlayerManager.
     */
    synchronized void setShuffle(boolean shuffle) {
        if (currentSource == MediaSourceType.DEEZER_ARTIST || currentSource == MediaSourceType.DEEZER_TRACK) {

            playQueue.setShuffle(shuffle);

            if (shuffle && playQueue.getRepeatMode() == RepeatMode.REPEAT_ONE) {
                playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
            }

            playerManager.setSourceEnabled(currentSource, shuffle);
        }
    }

    /**
     * Applies only to track and artist sources and pushes the mode to PlayerManager as well as the
     * queue.
     */
    synchronized void setRepeatMode(RepeatMode repeatMode) {
        if (currentSource == MediaSourceType.DEEZER_TRACK || currentSource == MediaSourceType.DEEZER_ARTIST) {

            playQueue.setRepeatMode(repeatMode);
            playerManager.setSourceSettings(currentSource, repeatMode);
        }
    }

    RepeatMode getRepeatMode() {
        return playQueue.getRepeatMode();
    }

    /**
     * Runs the session report on a new thread, and only while the cache is open.
     */
    void startBackgroundLoad(final String modelId, String deviceId) {

        if (userDataStore != null) {
            Thread thread = new Thread(new SessionReportTask(this, modelId, deviceId));
            thread.start();
        }
    }

    /**
     * -1 when no user is loaded.
     */
    int getUserStatus() {
        return user != null ? user.getStatus() : -1;
    }

    /**
     * Applies only to users whose status is 0. Since skipCount is checked before it is increased,
     * five user skips are allowed and the sixth is refused until a radio start resets the count.
     */
    private boolean isSkipLimitReached() {
        return user != null && user.getStatus() == 0 && skipCount >= 5;
    }

    private void incrementSkipCount() {
        skipCount++;
    }

    private void incrementRetryCount() {
        retryCount++;
    }

    final void resetSkipCount() {
        skipCount = 0;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Posts the reset task to the main thread; release continues clearing state without waiting
     * for it.
     */
    private void postReset() {
        mainHandler.post(new SessionCloserAlt(this));
    }

    /**
     * Posts the close task to the main thread; stop returns before it runs.
     */
    private void postStop() {
        mainHandler.post(new SessionCloser(this));
    }

    /**
     * Under the lock, and only when logged in, steps track and artist queues back through
     * goToPreviousTrack. Radio sources always return false.
     */
    boolean skipToNextTrack(MediaSourceType source, boolean noDisplay, ZoneId session) {
        synchronized (lock) {

            boolean isHandled = false;

            if (isLoggedIn()) {

                if (source == MediaSourceType.DEEZER_TRACK || source == MediaSourceType.DEEZER_ARTIST) {

                    PlaybackError error = playQueue.goToPreviousTrack(session);

                    DeezerLog.log(TAG, logPrefix + "goToNextTrack: " + error);

                    if (error == PlaybackError.NO_ERROR) {
                        isHandled = true;
                    }
                } else {

                    return false;
                }

            }

            return isHandled;
        }
    }

    /**
     * Queue sources restart the play queue in the given direction under the lock, but only while a
     * track queue exists. Radio modes restart their current radio, and the play methods return
     * NO_ERROR at once when that radio is already playing or paused. DeezerExceptions are printed
     * and give false.
     */
    boolean stepTrack(MediaSourceType source, ZoneId session, boolean isForward) {

        DeezerRadioMode radioMode = null;

        try {

            if ((source == MediaSourceType.DEEZER_TRACK || source == MediaSourceType.DEEZER_ARTIST) && trackQueue != null) {

                PlaybackError error;

                synchronized (lock) {
                    error = playQueue.restartPlayQueue(isForward, session);
                }

                return (error == PlaybackError.NO_ERROR);
            }

            radioMode = getRadioType();

            if (radioMode != null) {

                switch (radioMode) {

                    case DEFAULT_RADIO:

                        if (currentRadio != null && (FileCheckError.NO_ERROR == playRadio(currentRadio, session))) {
                            return true;
                        }

                        break;
                    case ARTIST_RADIO:

                        if (currentArtist != null && (FileCheckError.NO_ERROR == playArtistRadio(currentArtist, session))) {
                            return true;
                        }

                        break;
                    case USER_RADIO:

                        if ((FileCheckError.NO_ERROR == startUserRadio(session))) {
                            return true;
                        }

                        break;
                    default:
                        break;
                }

            }

        } catch (DeezerException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Registering adds this object as metadata listener for the zone; unregistering clears local
     * playback state and sends the zone command instead. Always returns true.
     */
    private boolean updatePlaybackState(boolean register, ZoneId session) {

        if (!register) {
            clearPlaybackState(session);
        } else {
            playerManager.addMetadataListener(this, session);
        }

        return true;
    }

    /**
     * True while the zone's source kind is DEEZER_TRACK; artist and radio sources do not count.
     */
    @Override
    public boolean isBusy(ZoneId session) {
        return playerManager.getSourceKind(session) == MediaSourceType.DEEZER_TRACK;
    }

    /**
     * True while the zone is playing or paused.
     */
    @Override
    public boolean isConnected(ZoneId session) {
        return playerManager.isPlaying(session) || playerManager.isPaused(session);
    }

    /**
     * Posts the close task, stops the refresh timer, and requests a garbage collection; the timer
     * stop is guarded so a failure there is only printed.
     */
    void stop() {

        postStop();

        try {
            stopRefreshTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

    }

    /**
     * Posts the reset task, then drops the context, user, queues, caches and cached lists and
     * closes the database. Because context and userDataStore become null, the next initialize sets
     * them up again.
     */
    void release() {
        postReset();

        try {
            context = null;
            user = null;
            trackQueue = null;
            currentArtist = null;
            currentRadio = null;
            currentTrack = null;
            playQueue.clearPlayQueue(null);
            setQueueIndex(-1);

            stopRefreshTimer();
            radioCategories = null;

            if (userDataStore != null) {
                userDataStore.close();
                userDataStore = null;
            }

            editorials = null;
            this.clearCache();

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the reference is dropped and
     * startRefreshTimer creates a new one.
     */
    private void stopRefreshTimer() {

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            refreshTask = null;
        }

    }

    /**
     * Runs the refresh task at once and then every hour (60 × 60 × 1000 = 3,600,000 ms); any
     * scheduling exception is swallowed.
     */
    private void startRefreshTimer() {

        try {
            refreshTask = new DeezerRefreshTask(this);
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(refreshTask, 0, 60 * 60 * 1000);

        } catch (Exception e) {
        }

    }

    private void setContainerInfo(ContainerInfo containerInfo) {
        this.containerInfo = containerInfo;
    }

    /**
     * Without a container, content is described as NO_CONTENT and the id and name below are empty
     * strings.
     */
    public String getContentDescription() {
        return containerInfo != null ? containerInfo.getServiceContentDescription() : ContentType2.NO_CONTENT.getValue();
    }

    public String getContainerId() {
        return containerInfo != null ? containerInfo.getContainerId() : "";
    }

    public String getContainerName() {
        return containerInfo != null ? containerInfo.getContainerName() : "";
    }

    private void setCurrentTrack(Track track) {
        currentTrack = track;
    }

    Track getCurrentTrack() {
        return currentTrack;
    }

    private void setCurrentRadio(Radio radio) {
        currentRadio = radio;

    }

    Radio getCurrentRadio() {
        return currentRadio;
    }

    private void setCurrentArtist(Artist artist) {
        currentArtist = artist;
    }

    Artist getCurrentArtist() {
        return currentArtist;
    }

    DeezerRadioMode getRadioType() {
        return radioType;
    }

    private void setRadioType(DeezerRadioMode deezerRadioMode) {
        radioType = deezerRadioMode;
    }

    /**
     * Private so the holder instance is the only one.
     */
    private PlayFiDeezerSingleton() {
    }

    int getQueueIndex() {
        return queueIndex;
    }

    private void setQueueIndex(int queueIndex) {
        this.queueIndex = queueIndex;
    }

    /**
     * A playback error or start makes PlayerManager resume the zone, and a stop makes it pause the
     * zone.
     */
    @Override
    public void onPlaybackError(ZoneId zone) {
        this.playerManager.resume(zone);
    }

    @Override
    public void onPlaybackStopped(ZoneId zone) {
        this.playerManager.pause(zone);
    }

    @Override
    public void onPlaybackStarted(ZoneId zone) {
        this.playerManager.resume(zone);
    }

    /**
     * Any state change clears local playback state for the zone, whatever source or error code it
     * carries.
     */
    @Override
    public void onStateChanged(ZoneId zone, MediaSourceType source, MediaErrorCode errorCode) {

        updatePlaybackState(false, zone);

    }

    /**
     * Removes the head track and asks the API for its playable form. If the service answers "Track
     * id not in radio", it tries up to ten more tracks from the front of the list, which it
     * shortens as it goes. Example: with three tracks where the first is rejected and the second
     * resolves, the second is returned and one track is left. Other errors are rethrown at once.
     */
    private Track pickRadioTrack(List<Track> tracks, long containerId, DeezerRadioMode radioMode, MediaSourceType source) throws DeezerException {
        boolean exhausted = false;
        Track track = tracks.remove(0);

        try {
            track = apiClient.getPlaybackTrack2(getAccessToken(), track.getId(), containerId, config, radioMode, source);
            return track;
        } catch (DeezerException e) {

            if (e.getError() == null || !e.getError().getMessage().equalsIgnoreCase("Track id not in radio")) {
                throw e;
            }

            // try up to ten more tracks from the queue
            int attempts = 0;

            // Stops after ten more rejections or when the list empties; each rejected track is
            // already removed.
            while (true) {
                if (attempts >= 10 || tracks.isEmpty()) {
                    exhausted = true;
                    break;
                }

                try {
                    track = tracks.remove(0);
                    track = apiClient.getPlaybackTrack2(getAccessToken(), track.getId(), containerId, config, radioMode, source);
                } catch (DeezerException retryError) {
                    if (retryError.getError() == null || !retryError.getError().getMessage().equalsIgnoreCase("Track id not in radio")) {
                        throw retryError;
                    }

                    attempts++;
                    continue;
                }

                break;
            }

            // When every try was rejected, the first rejection is rethrown to the caller.
            if (exhausted) {
                throw e;
            }

            return track;
        }
    }

    /**
     * Resolves a queued track for playback. An unreadable track falls back to its alternative, and
     * a track with neither is an invalid URL. Missing title, album or artist in the resolved track
     * are taken from the queued one, and on a successful start the current track, queue index and
     * listener are updated. Anything that is not a Track gives INVALID_METADATA.
     */
    @Override
    public PlaybackError checkFileFormat(SongMetadata songMetadata, ZoneId session) {

        if (songMetadata instanceof Track) {

            FileCheckError error = FileCheckError.NO_ERROR;
            Track toplay = (Track) songMetadata;

            if (!toplay.isReadable()) {

                if (toplay.getAlternative() == null) {
                    return PlaybackError.INVALID_URL;
                } else {
                    toplay = toplay.getAlternative();
                }

            }

            // Durations under 5 are rejected as too small before any request.
            if (toplay.getDuration() < 5) {
                return PlaybackError.FILE_SIZE_TOO_SMALL;
            }

            //Fetch the playable track; metadata missing from the response is taken from the queued track
            String title = toplay.getTitle();
            Album album = toplay.getAlbum();
            Artist artist = toplay.getArtist();

            MediaSourceType mediaSourceType = isArtistMode ? MediaSourceType.DEEZER_ARTIST : MediaSourceType.DEEZER_TRACK;

            try {

                // Queue tracks are looked up with container id -1 and no radio mode, marked as
                // artist or track source.
                toplay = apiClient.getPlaybackTrack2(getAccessToken(), toplay.getId(), -1, config, null, mediaSourceType);

            } catch (DeezerException e) {

                e.printStackTrace();
                return PlaybackError.INVALID_URL;

            }

            if (toplay.getTitle() == null) {
                toplay.setTitle(title);
            }

            if (toplay.getAlbum() == null || toplay.getAlbum().getAlbumTitle() == null) {
                toplay.setDeezerAlbum(album);
            }

            if (toplay.getArtist() == null || toplay.getArtist().getArtistName() == null) {
                toplay.setDeezerArtist(artist);
            }

            Track currentTrack = toplay;

            String image = getAlbumCoverUrl(currentTrack.getAlbum());

            String artistName = "";

            if (currentTrack.getArtist() != null) {
                artistName = currentTrack.getArtist().getArtistName();
            }

            String albumTitle = "";

            if (currentTrack.getAlbum() != null) {
                albumTitle = currentTrack.getAlbum().getAlbumTitle();
            }

            error = playTrack(currentTrack.getPlaybackURL(), getContainerName(), getContainerId(), currentTrack.getTitle(), artistName, albumTitle, image, mediaSourceType,
                    ContentType2.fromValue(getContentDescription()), session);

            if (error == FileCheckError.NO_ERROR) {
                setCurrentTrack(currentTrack);
                setQueueIndex(playQueue.getPlayingPosition());
                updatePlaybackState(true, session);
            }

            // The start result is converted to a queue result by enum position.
            return toControllerResult(error);
        }

        return PlaybackError.INVALID_METADATA;
    }

    /**
     * Starts a stream only for mms, http, https, mmsh and rtsp URLs; other URLs skip the start and
     * return NO_ERROR. A null URL is INVALID_URL. The current username is sent along with the
     * metadata.
     */
    private FileCheckError playTrack(String playbackUrl, String metadata, String identification, String title, String artistName, String description, String artworkUrl,
            MediaSourceType mediaSourceType, ContentType2 contentType, ZoneId session) {

        FileCheckError status = FileCheckError.NO_ERROR;

        if (playbackUrl == null) {
            return FileCheckError.INVALID_URL;
        }

        if (playbackUrl.startsWith("mms://") || playbackUrl.startsWith("http://") || playbackUrl.startsWith("https://") || playbackUrl.startsWith("mmsh://") || playbackUrl
                .startsWith("rtsp://")) {
            if (playbackUrl.startsWith("http://") || playbackUrl.startsWith("https://")) {
                try {
                    // http and https URLs are parsed and put back in external form; a malformed
                    // one returns INVALID_URL before anything starts.
                    URL url = new URL(playbackUrl);
                    playbackUrl = url.toExternalForm();
                } catch (MalformedURLException e) {
                    return FileCheckError.INVALID_URL;
                }
            }

            if ((status = playerManager.startStream(playbackUrl, metadata, identification, getUsername(), title, artistName, description, artworkUrl, mediaSourceType, contentType,
                    session)) != FileCheckError.NO_ERROR) {
                return status;
            }
        }

        // Reached after a successful start or when no start was attempted, and both clear the
        // retry count.
        resetRetryCount();

        return status;
    }

    /**
     * Reports the zone's playback duration.
     */
    @Override
    public int getDeviceCapacity(ZoneId session) {
        return playerManager.getDuration(session);
    }

    /**
     * Reports whether the zone is shuffling.
     */
    @Override
    public boolean isSupported(ZoneId session) {
        return playerManager.isShuffling(session);
    }

}
