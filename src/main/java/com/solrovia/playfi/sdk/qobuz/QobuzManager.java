/*
 * Singleton that links a remote music-service account to zone playback. It logs the user in and
 * caches the login, passes catalog, favorite and playlist calls to the API client, and drives a
 * PlayQueue whose checkFileFormat callback resolves each track's stream URL and starts it on the
 * zone through PlayerManager. Listening time is built up from the player's reported position and
 * sent as START and END streaming reports; each report is first stored in a local database, so a
 * failed send is retried after the next send that succeeds. start2 must run before anything that
 * reads mContext, playerManager or mReports, and resetPlayback undoes it. Queue moves, logout and
 * resume lock mWaitObject, while reporting and repeat changes synchronize on the instance.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.queue.PlayQueue;
import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.queue.PlayerEventListener;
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
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.UserLoginBroadcaster;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes.ReportPhase;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.DiscoverDataSet;
import com.solrovia.playfi.sdk.qobuz.models.FileUrl;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.QobuzReport;
import com.solrovia.playfi.sdk.qobuz.models.Restrictions;
import com.solrovia.playfi.sdk.qobuz.models.RestrictionsCode;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserDetails;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.sdk.qobuz.models.UserPurchases;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

class QobuzManager extends UserLoginBroadcaster implements PlayerEventListener, PlaybackStateListener, PlaybackMetadataListener {

    /**
     * The one API client behind every remote call in this class; logout releases it.
     */
    private final QobuzApi mQobuzAPI = new QobuzApi();
    /**
     * Bound to the main looper in the constructor, so StopTask and CleanupTask run on the main
     * thread.
     */
    private final Handler mHandler;
    /**
     * Created in the constructor with this manager passed in, so queue navigation can call back
     * into checkFileFormat and the other listener methods here.
     */
    private final PlayQueue mPlayQueue;
    private final Object mWaitObject = new Object();
    /**
     * Holds the queue's playing position, or -1 after stopPlayback, stopTrack or resetPlayback.
     */
    private int mTrackIndex;
    /**
     * Null until getStreamingQuality loads it from preferences or setStreamingQuality sets it.
     */
    private StreamingQualityEnum mStreamingQuality;
    /**
     * The track that checkFileFormat last started successfully; END reports and logout read it.
     */
    private Track mCurrentTrack;
    private String mUsername;
    private UserLogin mUserLogin;
    private Context mContext;
    /**
     * Restriction codes already passed to the session manager, so each code triggers at most one
     * session update.
     */
    private List<String> mRestrictionCodes = new ArrayList<>();
    private PlayerManager playerManager;
    /**
     * Local store for pending reports and search history; null before start2 and after
     * resetPlayback.
     */
    QobuzDataSource mReports;
    /**
     * NTP client that start2 opens with a 10 second timeout; getNetworkTime uses it.
     */
    private org.apache.commons.net.ntp.NTPUDPClient mConnection;
    /**
     * Listening seconds built up by updateReportingDuration since the last reset.
     */
    private int mReportingDuration;
    /**
     * Last playback position counted, used as the baseline for the next increment.
     */
    private int mPreviousDuration;
    QobuzCallback mListener;
    Releasable mQobuzClient;
    /**
     * Set to QOBUZ_TRACK only after a start succeeds; playMusic(false) checks it before it
     * retries.
     */
    private MediaSourceType mSourceType;
    /**
     * Zone of the last successful stream; getPlaybackOwner falls back to the current zone while
     * this is null.
     */
    private ZoneId mZone;

    /**
     * Sends the session command on every call. The context, preferences and NTP setup run only
     * while mContext is null, which is on the first call or after resetPlayback. The database is
     * reopened whenever none is held.
     */
    void start2(Context context) {
        QobuzLogger.logEvent("sdk.qobuz", "PlayFiQobuzSingleton - reporting Qobuz entry ");
        beginSession(PlayFiController.getInstance().getCurrentZone());
        if (mContext == null) {
            mContext = context;
            playerManager = PlayerManager.getInstance();
            SecureSharedPreferences pref = SecureSharedPreferences.getInstance(mContext);
            // The stored username is applied only when one exists; otherwise mUsername keeps its
            // value.
            if (pref.getString2("qobuz_username", null) != null) {
                mUsername = pref.getString2("qobuz_username", null);
            }
            mConnection = new org.apache.commons.net.ntp.NTPUDPClient();
            mConnection.setDefaultTimeout(10000);
            try {
                mConnection.open();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        if (mReports == null) {
            mReports = new QobuzDataSource(context);
            mReports.openDatabase();
        }
    }

    String getUsername() {
        // Returns an empty string instead of null, so callers can concatenate it or pass it to
        // startStream.
        return mUsername == null? "" : mUsername;
    }

    protected void beginSession(ZoneId zone) {
        // Dispatches command 391750 to the zone, with the adapter singleton as its only argument.
        PlayerManager.getInstance().dispatchZoneCommand(zone, 391750, new Object[]{QobuzPlayerAdapter.getInstance()});
    }

    int getReportedDuration() {
        // Reads the running total without resetting it; reportStreaming resets it for END reports.
        return mReportingDuration;
    }

    protected String getContentType() {
        return mCurrentTrack != null? mCurrentTrack.getContentType() : "";
    }

    protected ZoneId getPlaybackOwner() {
        // Prefers the zone of the last started stream. Before any stream has started, it uses the
        // controller's current zone.
        return mZone == null? PlayFiController.getInstance().getCurrentZone(): mZone;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

     private static class SingletonHolder {
        private static final QobuzManager INSTANCE = new QobuzManager();
    }

    /**
     * INSTANCE is built once, when getInstance first triggers initialization of the holder class.
     */
    static QobuzManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    StreamingQualityEnum getStreamingQuality() {
        if (mStreamingQuality == null) {
            // The preference is stored as a decimal string. When it is missing, the default is
            // MP3's value as a string, which parses back to MP3. A stored value that is not
            // numeric makes Integer.valueOf throw NumberFormatException.
            mStreamingQuality = StreamingQualityEnum.fromValue(Integer.valueOf(SecureSharedPreferences.getInstance(mContext).getString2("qobuz_streaming_quality",String.valueOf(StreamingQualityEnum.MP3.getValue()))));
        }
        return mStreamingQuality;
    }

    UserLogin getUserLogin() {
        return mUserLogin;
    }

    String getUserId() {
        // Gives "0" when there is no login or no user details, so callers always get a numeric
        // string.
        return mUserLogin != null && mUserLogin.getUserDetails() != null? String.valueOf(mUserLogin.getUserDetails().getID()): "0";
    }

    String getStoredPassword(String username) {
        SecureSharedPreferences sharedPref = SecureSharedPreferences.getInstance(mContext);
        final String storedUsername = sharedPref.getString2("qobuz_username", "");
        // The password is returned only for the username that is stored. A different name or a
        // null argument gives null, and with nothing stored the comparison is made against an
        // empty string.
        if (storedUsername.equals(username)) {
            return sharedPref.getString2("qobuz_password", null);
        }
        return null;
    }

    synchronized void setListener(QobuzCallback callback) {
        mListener = callback;
    }

    /**
     * Starts a LogTask on a new thread only while the database is open. Before start2 or after
     * resetPlayback the request is dropped.
     */
    void loadInBackground(String reqType, String query) {
        if (mReports != null) {
            new Thread(new LogTask(this, reqType, query)).start();
        }
    }

    /**
     * Logs in through the API. A null result leaves all state unchanged and is returned as is. An
     * exception propagates before any field is set.
     */
    UserLogin login(String username, String password, String authToken) throws QobuzException {
        final UserLogin userLogin = mQobuzAPI.login(username, password, authToken);

        if (userLogin != null) {
            mUserLogin = userLogin;
            mUsername = username;
            // Reads the stored quality after the login is cached, so the eligibility check below
            // sees the new account.
            StreamingQualityEnum userQuality = getStreamingQuality();
            boolean streamingEligible = mUserLogin != null && mUserLogin.getUserDetails() != null
                    && mUserLogin.getUserDetails().getCredential() != null
                    && mUserLogin.getUserDetails().getCredential().getParameters() != null
                    && mUserLogin.getUserDetails().getCredential().getParameters().isHiresPurchasesStreaming();

            // Any quality whose value is above CD's is lowered to CD, and saved, when the account
            // lacks the hi-res purchase streaming flag.
            if (userQuality.getValue() > StreamingQualityEnum.CD.getValue() && !streamingEligible) {
                setStreamingQuality(StreamingQualityEnum.CD);
            }
            ZoneId zone = PlayFiController.getInstance().getCurrentZone();
            QobuzLogger.logEvent("Q_Preset"," login username = " + username);
            // Passes the credentials to the player manager for the current zone, then tells login
            // listeners.
            PlayerManager.getInstance().playSourceFlagged(zone, username, password, MediaSourceType.QOBUZ_TRACK);
            notifyUserLoggedIn(MediaSourceType.QOBUZ_TRACK);
        }
        return userLogin;
    }

    void logout() {
        // Holds mWaitObject so that logout cannot interleave with queue moves or a resume.
        synchronized (mWaitObject) {
            ZoneId zone = getPlaybackOwner();
            if ((PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))
                    && (PlayerManager.getInstance().getSourceKind(zone) == MediaSourceType.QOBUZ_TRACK)
                    && (getCurrentTrack() != null)) {
                // Sent synchronously, before mUserLogin is cleared, because reportStreaming skips
                // the report when no user details are present.
                reportStreaming(ReportPhase.END, getCurrentTrack(), getReportedDuration(), false);
            }

            if (mReports != null) {
                // Deletes every stored report, including unsent ones, so a backlog is never
                // replayed under the next login.
                List<QobuzReport> reports = mReports.getReports();
                for (QobuzReport report : reports) {
                    mReports.deleteReport(report);
                }
            }
            mQobuzAPI.release();

            mUserLogin = null;
            mUsername = null;
            // Stored credentials are cleared only when a context is held. Otherwise they stay in
            // preferences.
            if (mContext != null) {
                SecureSharedPreferences sharedPref = SecureSharedPreferences.getInstance(mContext);
                sharedPref.putString("qobuz_username", null);
                sharedPref.putString("qobuz_password", null);
            }

            postUpdate();
            mPlayQueue.clearPlayQueue(null);
            // Command 9932695 goes to the same owner zone, because mZone is not cleared here.
            PlayerManager.getInstance().dispatchZoneCommand(getPlaybackOwner(), 9932695, new Object[0]);
        }
    }

    TrackDataSet searchTracks(String query, int offset, int limit) throws QobuzException {
        SearchDataSet items = mQobuzAPI.search(query,
                QobuzTypes.SearchType.SEARCH_CATALOG_TRACKS, offset, limit);
        // Each typed search asks for one catalog type and replaces a missing sub-dataset with an
        // empty one, so callers never get null for it.
        return items.getTrackDataSet() != null? items.getTrackDataSet(): new TrackDataSet();
    }

    AlbumDataSet searchAlbums(String query, int offset, int limit) throws QobuzException {
        SearchDataSet items = mQobuzAPI.search(query,
                QobuzTypes.SearchType.SEARCH_CATALOG_ALBUMS, offset, limit);
        return items.getAlbumDataSet() != null? items.getAlbumDataSet(): new AlbumDataSet();
    }

    ArtistDataSet searchArtists(String query, int offset, int limit) throws QobuzException {
        SearchDataSet items = mQobuzAPI.search(query,
                QobuzTypes.SearchType.SEARCH_CATALOG_ARTISTS, offset, limit);
        return items.getArtistDataSet() != null? items.getArtistDataSet(): new ArtistDataSet();
    }

    SearchDataSet searchAll(String query, int offset, int limit) throws QobuzException {
        // Unlike the typed searches, the combined result is returned exactly as the API gives it.
        return mQobuzAPI.search(query,
                QobuzTypes.SearchType.SEARCH_CATALOG_ALL, offset, limit);
    }

    PlaylistDataSet searchPlaylists(String query, int offset, int limit) throws QobuzException {
        SearchDataSet items = mQobuzAPI.search(query,
                QobuzTypes.SearchType.SEARCH_CATALOG_PLAYLISTS, offset, limit);
        return items.getPlaylistDataSet() != null? items.getPlaylistDataSet(): new PlaylistDataSet();
    }

    AlbumDataSet getFavoriteAlbums(int offset, int limit) throws QobuzException {
        // The favorite getters follow the same pattern: fetch one favorite type and put an empty
        // dataset in place of null.
        AlbumDataSet favoriteItems = mQobuzAPI.getUserFavorites(QobuzTypes.FavoriteType.USER_FAVORITES_ALBUMS.getValue(), offset, limit).getAlbumDataSet();
        return favoriteItems != null? favoriteItems: new AlbumDataSet();
    }

    ArtistDataSet getFavoriteArtists(int offset, int limit) throws QobuzException {
        ArtistDataSet favoriteItems = mQobuzAPI.getUserFavorites(QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS.getValue(), offset, limit).getArtistDataSet();
        return favoriteItems != null? favoriteItems: new ArtistDataSet();
    }

    TrackDataSet getFavoriteTracks(int offset, int limit) throws QobuzException {
        TrackDataSet favoriteItems = mQobuzAPI.getUserFavorites(QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS.getValue(), offset, limit).getTrackDataSet();
        return favoriteItems != null? favoriteItems: new TrackDataSet();
    }

    List<AutoComplete> getAutoComplete(String text) {
        // Suggestions come from local search history, not the API. The result is null, not empty,
        // while the database is closed.
        return mReports != null? mReports.getSearchHistory(text) : null;
    }

    AutoCompleteDataSet getAutoCompleteResults(String query, int offset, int limit) throws QobuzException {
        return mQobuzAPI.autoComplete(query, offset, limit);
    }

    void setReportUser(String username) {
        if (mReports != null) {
            // Clears the stored search history for the given username, and only while the database
            // is open.
            mReports.clearSearchHistory(username);
        }
    }

    public TrackDataSet getQueueTracks() {
        TrackDataSet dataSet = new TrackDataSet();
        // The array is sized to the whole display queue, but only Track entries are copied in
        // order. For example, a queue of three holding one non-Track gives [t1, t2, null] with a
        // total of 3.
        List<SongMetadata> items = mPlayQueue.getDisplayQueue();
        Track[] tracks = new Track[items.size()];
        int i = 0;
        for (SongMetadata item : items) {
            if (item instanceof Track) {
                tracks[i] = (Track) item;
                i++;
            }
        }

        dataSet.setItems(tracks);
        dataSet.setTotal(tracks.length);
        return dataSet;
    }

    Playlist findPlaylist(String playlistId, String username) throws QobuzException {
        // Returns the playlist from the API's addAlbumToPlaylist call for these ids.
        return mQobuzAPI.addAlbumToPlaylist(playlistId, username);
    }

    Playlist getPlaylistById(String playlistId, QobuzTypes.PlaylistExtra extra, int offset, int limit) throws QobuzException {
        Playlist retVal = mQobuzAPI.getPlaylistDetails(playlistId, extra.getValue(), offset, limit);
        // Puts in an empty track dataset, so callers can read the tracks without a null check.
        if (retVal.getTrackDataSet() == null) {
            retVal.setTrackDataSet(new TrackDataSet());
        }
        return retVal;
    }

    ArtistDetails getArtistDetails(String artistId, int offset, int limit) throws QobuzException {
        return mQobuzAPI.getArtistDetails(artistId, offset, limit);
    }

    AlbumDetails getAlbumDetails(String albumId, int offset, int limit) throws QobuzException {
        // When the details, track dataset and items are all present, one Album summary is built
        // from the details and the same instance is attached to every track. Each track can then
        // show album id, title, label, image and artist. Otherwise tracks are returned unchanged.
        AlbumDetails retVal = mQobuzAPI.getAlbumDetails(albumId, offset, limit);
        if(retVal != null) {
            TrackDataSet trackDataSet = retVal.getTrackDataSet();
            if(trackDataSet != null) {
                Track[] tracks = trackDataSet.getItems();
                if(tracks!= null ) {
                    Album album = new Album();
                    album.setID(retVal.getID());
                    album.setQobuzID(retVal.getQobuzID());
                    album.setTitle(retVal.getTitle());
                    album.setLabel(retVal.getLabel());
                    album.setImage(retVal.getImage());
                    album.setArtist(retVal.getArtist());
                    for(Track track : tracks) {
                        track.setAlbum(album);
                    }
                }
            }
        }
        return retVal;
    }

    Playlist getPlaylist(String playlistId, String username) throws QobuzException {
        return mQobuzAPI.addTracksToPlaylist(playlistId, username);
    }

    UserPlaylists getUserPlaylists(String userId, String username, QobuzTypes.SortOrder sortOrder, int limit, int offset) throws QobuzException {
        // The API takes limit before offset, the opposite of this method's parameter order.
        UserPlaylists retVal =  mQobuzAPI.getUserPlaylists(limit, offset, sortOrder, userId, username);
        if (retVal.getPlaylistDataSet() == null) {
            retVal.setPlaylistDataSet(new PlaylistDataSet());
        }
        return retVal;
    }

    PlaylistDataSet getPlaylists(QobuzTypes.FeaturedPlaylistType type, int offset, int limit, String tags) throws QobuzException {
        PlaylistDataSet retVal = mQobuzAPI.getFeaturedPlaylistDataSet(type, offset, limit, tags);
        // A null featured-playlist result becomes an empty dataset.
        return retVal != null? retVal: new PlaylistDataSet();
    }

    AlbumDataSet getFeaturedAlbums(QobuzTypes.FeaturedAlbumType type, int offset, int limit) throws QobuzException {
        // Passes an empty tag string. Any null result is returned as is.
        return mQobuzAPI.getFeaturedAlbumCollection(type, offset, limit, "");
    }

    DiscoverDataSet getDiscover(int offset, int limit) throws QobuzException {
        // Makes six sequential API calls with the same offset and limit. Any exception aborts the
        // whole discover result.
        DiscoverDataSet dataSet = new DiscoverDataSet();

        dataSet.setNewReleaseDataSet(getFeaturedAlbums(
                QobuzTypes.FeaturedAlbumType.FEATURED_ALBUM_NEW_RELEASES, offset, limit));
        dataSet.setBestSellersDataSet(getFeaturedAlbums(
                QobuzTypes.FeaturedAlbumType.FEATURED_ALBUM_BEST_SELLERS, offset, limit));
        dataSet.setSelectedByQobuzDataSet(getFeaturedAlbums(
                QobuzTypes.FeaturedAlbumType.FEATURED_ALBUM_EDITOR_PICKS, offset, limit));
        dataSet.setMostStreamedDataSet(getFeaturedAlbums(
                QobuzTypes.FeaturedAlbumType.FEATURED_ALBUM_MOST_STREAMED, offset, limit));
        dataSet.setPressAwardDataSet(getFeaturedAlbums(
                QobuzTypes.FeaturedAlbumType.FEATURED_ALBUM_PRESS_AWARDS, offset, limit));
        dataSet.setMostFeaturedPlaylistDataSet(getPlaylists(
                QobuzTypes.FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS, offset, limit, ""));

        return dataSet;
    }

    FileCheckError playQueueFrom(List<Track> songList, int index, boolean forceShuffleOff, boolean shuffle, ZoneId zone) {
        // The copy widens List<Track> to the List<SongMetadata> the queue needs, and keeps the
        // caller's list apart from the queue.
        List<SongMetadata> convertedTracks = new ArrayList<>(songList);
        final PlaybackError result = mPlayQueue.startTracks(convertedTracks, index, forceShuffleOff, zone);
        FileCheckError toPlayerResult = toPlayerResult(result);
        // The metadata and status listeners are registered even when startTracks failed.
        playMusic(true, zone);

        //Add metadata listener
        attachListener(zone);
        // Shuffle, index and source type are updated only on success. Passing shuffle as false
        // never turns shuffle off here; forceShuffleOff is left to the queue.
        if (toPlayerResult == FileCheckError.NO_ERROR) {
            if (shuffle) {
                setShuffle(true);
            }
            setTrackIndex(mPlayQueue.getPlayingPosition());
            mSourceType = MediaSourceType.QOBUZ_TRACK;
        }
        return toPlayerResult;

    }

    PlaybackError enqueue(List<Track> songList, ZoneId zone) {
        List<SongMetadata> convertedTrackList = new ArrayList<>(songList);
        // Inserts the tracks right after the playing item rather than at the end.
        return mPlayQueue.addTracksToNextInQueue(convertedTrackList, zone);
    }

    PlaybackError appendTracks(List<Track> songList, ZoneId zone) {
        List<SongMetadata> convertedTrackList = new ArrayList<>(songList);
        final PlaybackError result = mPlayQueue.addTracksToQueue(convertedTrackList, zone);
        Context context = mContext;
        // The broadcast is sent whenever a context is held, whatever the queue result was.
        if (context != null) {
            // notify local receivers that the now playing queue got new tracks
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.solrovia.playfi.sdk.qobuz.now_playing_queue_tracks_downloaded"));
        }
        return result;
    }

    FileCheckError playAtIndex(int index, ZoneId zone) {
        // Moves the queue to the index and converts its result by ordinal.
        return toPlayerResult(mPlayQueue.goToIndex(index, zone));
    }

    PlaybackError playTrack(Track track, ZoneId zone) {
        // Only queues the single track as the next item; playback moves when the queue advances.
        return mPlayQueue.addTrackToNextInQueue(track, zone);
    }

    PlaybackError enqueueTrack(Track track, ZoneId zone) {
        return mPlayQueue.addTrackToEndOfQueue(track, zone);
    }

    private void attachListener(ZoneId zone) {
        playerManager.addStatusListener(this, zone);
    }

    /**
     * With sessionExist true, it registers for metadata. With false, it starts a RetryTask thread,
     * but only when the last successful start was a QOBUZ_TRACK.
     */
    private void playMusic(boolean sessionExist, ZoneId zone) {
        if (!sessionExist) {
            if (mSourceType == MediaSourceType.QOBUZ_TRACK) {
                new Thread(new RetryTask(this, zone)).start();
            }
        } else {
            PlayerManager.getInstance().addMetadataListener(this, zone);
        }
    }

    /**
     * Reports the end of the current Qobuz track, if one is playing, and clears the current track
     */
    void stopPlayback() {
        ZoneId zone = getPlaybackOwner();
        if ((PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))
                && PlayerManager.getInstance().getSourceType(zone) == MediaSourceType.QOBUZ_TRACK
                && getCurrentTrack() != null) {
            // The position is sampled first, so the track's last stretch is counted in the END
            // report.
            updateReportingDuration(getDeviceCapacity(zone));
            reportStreamingAsync(ReportPhase.END, getCurrentTrack(), getReportedDuration(), false);
        }
        // The current track is cleared at once. The async report already holds the track object it
        // was given.
        setCurrentTrack(null);
        setTrackIndex(-1);
        postUpdate();
    }

    void onTrackEnded() {
        ZoneId zone = getPlaybackOwner();
        // When the zone is playing or paused, it checks getSourceKind; otherwise it checks
        // getSourceType. Either way a current track must exist.
        if (((isConnected(zone) && PlayerManager.getInstance().getSourceKind(zone) == MediaSourceType.QOBUZ_TRACK)
                || (!isConnected(zone) && PlayerManager.getInstance().getSourceType(zone) == MediaSourceType.QOBUZ_TRACK))
                && getCurrentTrack() != null) {
            updateReportingDuration(getDeviceCapacity(zone));
            // Passes true as the final argument, unlike stopPlayback.
            reportStreamingAsync(ReportPhase.END, getCurrentTrack(), getReportedDuration(), true);
        } else {
            // With no active track to report, it tears down at once.
            resetPlayback();
        }
    }

    private void setCurrentTrack(Track track) {
        mCurrentTrack = track;
    }

    public Track getCurrentTrack() {
        return mCurrentTrack;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(int index) {
        mTrackIndex = index;
    }

    boolean hasQueuedItems() {
        // Returns the queue's shuffle flag; cycleRepeatMode uses it to decide whether to turn
        // shuffle off.
        return mPlayQueue.isShuffle();
    }

    boolean goToPreviousTrack(ZoneId zone) {
        final PlaybackError playbackError;
        synchronized (mWaitObject) {
            playbackError = mPlayQueue.goToPreviousTrack(zone);
            QobuzLogger.logEvent("sdk.qobuz", "PlayFiQobuzSingleton - goToPreviousTrack: " + playbackError);
            // At the start of the queue it jumps to the last index, but still returns false,
            // because the original result was not NO_ERROR. For example, at item 0 of 4 it calls
            // goToIndex(3). An empty queue passes -1.
            if (playbackError == PlaybackError.END_OF_PLAY_QUEUE) {
                //should loop to the end of the queue
                mPlayQueue.goToIndex(mPlayQueue.getPlayQueue().size()-1, zone);
            }

        }
        return playbackError == PlaybackError.NO_ERROR;
    }

    boolean goToNextTrack(boolean forcePlay, ZoneId zone) {
        final PlaybackError playbackError;
        synchronized (mWaitObject) {
            // forcePlay is passed to the queue; the result counts as success only on NO_ERROR.
            playbackError = mPlayQueue.goToNextTrack(forcePlay, zone);
            QobuzLogger.logEvent("sdk.qobuz", "PlayFiQobuzSingleton - goToNextTrack: " + playbackError);
        }
        return playbackError == PlaybackError.NO_ERROR;
    }

    void stopTrack(ZoneId zone) {
        // Clears the track and index without an END report, then sends command 9932695 to the
        // given zone.
        mCurrentTrack = null;
        mTrackIndex = -1;
        PlayerManager.getInstance().dispatchZoneCommand(zone, 9932695, new Object[0]);
    }

    private void postTrackCleared() {
        // Both helpers post to the main looper and return without waiting for the task to run.
        mHandler.post(new CleanupTask(this));
    }

    private void postUpdate() {
        mHandler.post(new StopTask(this));

    }

    void setShuffle(boolean shuffle) {
        mPlayQueue.setShuffle(shuffle);
        // The playing position is read again because the queue order may have changed.
        setTrackIndex(mPlayQueue.getPlayingPosition());
        final PlayerManager playerFacade = PlayerManager.getInstance();
        playerFacade.setSourceEnabled(MediaSourceType.QOBUZ_TRACK, shuffle);
        // Turning shuffle on moves REPEAT_ONE to REPEAT_ALL, and cycleRepeatMode turns shuffle off
        // when it enters REPEAT_ONE. Together these two methods keep shuffle and repeat-one from
        // being on at the same time.
        if(shuffle && mPlayQueue.getRepeatMode() == RepeatMode.REPEAT_ONE) {
            mPlayQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
        }
    }

    boolean resumeQobuzPlayback(MediaSourceType type, ZoneId zone, boolean forcePlay) {
        // Only QOBUZ_TRACK resumes. Any other type returns false without taking the lock.
        if (type == MediaSourceType.QOBUZ_TRACK) {
            synchronized (mWaitObject) {
                final PlaybackError playbackError = mPlayQueue.restartPlayQueue(forcePlay, zone);
                return playbackError == PlaybackError.NO_ERROR;
            }
        }
        return false;
    }

    private void resetPlayback() {
        // Undoes start2: clears the queue and current track, zeroes the duration counters, closes
        // the database and the NTP socket, and forgets the login and context. Stored credentials
        // stay in preferences, so the next start2 reloads the username.
        mPlayQueue.clearPlayQueue(null);
        postTrackCleared();
        setCurrentTrack(null);
        setTrackIndex(-1);
        resetReportingDuration();
        if (mReports != null) {
            mReports.close();
            mReports = null;
        }
        if (mConnection != null && mConnection.isOpen()) {
            mConnection.close();
        }
        mUserLogin = null;
        mUsername = null;
        mContext = null;
    }

    private QobuzManager() {
        // The handler is tied to the main looper, whatever thread first calls getInstance.
        mHandler = new Handler(Looper.getMainLooper());
        mPlayQueue = new PlayQueue("Qobuz", this);
    }

    synchronized void setRepeatMode(RepeatMode repeatMode) {
        // The change applies only while the owner zone's source kind is QOBUZ_TRACK; otherwise it
        // is ignored. The mode is also pushed to the player manager's source settings.
        if(playerManager.getSourceKind(getPlaybackOwner()) == MediaSourceType.QOBUZ_TRACK) {
            mPlayQueue.setRepeatMode(repeatMode);
            playerManager.setSourceSettings(MediaSourceType.QOBUZ_TRACK, repeatMode);
        }
    }

    RepeatMode getRepeatMode() {
        return mPlayQueue.getRepeatMode();
    }

    void cycleRepeatMode() {
        // Cycles OFF to ALL to ONE and back to OFF. Unlike setRepeatMode, it changes only the
        // queue and does not check the source or notify the player manager.
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                mPlayQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ALL:
                mPlayQueue.setRepeatMode(RepeatMode.REPEAT_ONE);
                if (hasQueuedItems()) {
                    setShuffle(false);
                }
                break;
            case REPEAT_ONE:
                mPlayQueue.setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
        }
    }

    private boolean addRestrictions(RestrictionsCode[] restrictions) {
        boolean dirtyFlag = false;
        // Returns true only when a code not seen before is added. It stops at the first new code,
        // so each call adds at most one. For example, with {A} seen and input [A, B, C], it adds B
        // and returns true, and C waits for a later call.
        for(RestrictionsCode restriction : restrictions) {
            if (mRestrictionCodes == null) {
                mRestrictionCodes = new ArrayList<>();
            }

            if(restriction != null && restriction.getCode() != null && !mRestrictionCodes.contains(restriction.getCode())) {
                mRestrictionCodes.add(restriction.getCode());
                dirtyFlag = true;
                break;
            }
        }
        return dirtyFlag;
    }

    void updateReportingDuration(int duration) {
        // Only forward movement is counted. With a previous position of 30, a reading of 45 adds
        // 15 and moves the baseline to 45. A later reading of 10 adds 0 and the baseline stays 45,
        // until readings pass it again or setPreviousElapsedDuration lowers it.
        int currentDuration = duration < mPreviousDuration ? mPreviousDuration : duration;
        mReportingDuration += (currentDuration - mPreviousDuration);
        mPreviousDuration = currentDuration;
        QobuzLogger.logEvent("sdk.qobuzTEST_DURATION", "setReportingDuration: SETTING REPORT DURATION AFTER UPDATE =========>>> " + mReportingDuration);
    }

    void setPreviousElapsedDuration(int duration) {
        QobuzLogger.logEvent("sdk.qobuzTEST_DURATION","setPreviousElapsedDuration: Setting Previous Duration : "+duration);
        // Moves the baseline without touching the total. After a seek to 10, a reading of 20 then
        // adds 10.
        mPreviousDuration = duration;
    }

    private void resetReportingDuration() {
        QobuzLogger.logEvent("sdk.qobuzTEST_DURATION", "resetReportingDuration: Called......");
        mPreviousDuration = 0;
        mReportingDuration = 0;
    }

    private String getNetworkTime() {
        long time = 0;
        // Tries the servers in order and stops at the first non-zero time. A lookup or request
        // failure, including an unknown host, is printed and the next server is tried.
        for (int i = 0; i < QobuzTypes.ntpServers.length && time == 0; i++) {
            try {
                InetAddress inetAddress = InetAddress.getByName(QobuzTypes.ntpServers[i]);
                time = mConnection.getTime(inetAddress).getMessage().getTransmitTimeStamp().getTime();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (time == 0) {
            // Falls back to the device clock when no server answered.
            time = new Date().getTime();
        }

        // Gives whole seconds as a decimal string; for example, 5999 ms becomes "5".
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(time));
    }

    /**
     * Synchronized, so reports and backlog replays never overlap. Each report is stored before it
     * is sent, and is deleted only after its send succeeds. A send that succeeds also replays the
     * stored backlog.
     */
    synchronized void reportStreaming(ReportPhase phase, Track track, int duration, boolean isNewTrack) {
        try {
            if (phase == ReportPhase.END) {
                // The caller has already captured the duration, so zeroing the counters here loses
                // nothing for this END report.
                resetReportingDuration();
            }

            // Nothing is built or sent without a track and the user details, but the isNewTrack
            // reset below still runs.
            if (track != null && mUserLogin != null && mUserLogin.getUserDetails() != null) {
                final UserDetails user = mUserLogin.getUserDetails();
                String userId = String.valueOf(user.getID());
                String trackId = String.valueOf(track.getID());
                String timestamp = getNetworkTime();
                boolean local = false;
                int quality = getStreamingQuality().getValue();
                // A track counts as purchased when its purchase time is positive.
                boolean isTrackPurchased = (track.getPurchasedAt() > 0);
                int intent = QobuzTypes.IntentType.INTENT_STREAMING.getValue();
                String credentialId = "";
                String deviceId = "";
                
                if(user.getCredential() != null) {
                    credentialId = String.valueOf(user.getCredential().getID());    
                }
                
                if(user.getDevice() != null) {
                    deviceId = String.valueOf(user.getDevice().getID());    
                }
                
                QobuzReport report = new QobuzReport();
                report.setUserId(userId);
                report.setDate(timestamp);
                report.setDuration(duration);
                report.setOnline(!local);
                report.setIntent(intent);
                report.setSample(false);
                report.setDeviceId(deviceId);
                report.setTrackId(trackId);
                report.setPurchase(isTrackPurchased);
                report.setLocal(local);
                report.setCredentialId(credentialId);
                report.setFormatId(quality);
                report.setStartReporting(phase.getValue());
                // If the database is closed or the insert fails, nothing is sent at all.
                if (mReports != null && mReports.insertReport(report)) {
                    boolean success;
                    if (phase == ReportPhase.START) {
                        // START reports carry no duration, and the flags passed match the stored
                        // report.
                        success = mQobuzAPI.reportStreamingStart(trackId, timestamp, false,
                                isTrackPurchased, quality, intent, !local, false);
                        QobuzLogger.logEvent("sdk.qobuzTEST_DURATION", "reportStreaming: START REPORTING DONE FOR TRACKID ====>>> " + trackId +"  DURATION =======>>> "+duration);
                    } else {
                        success = mQobuzAPI.reportStreamingEnd(trackId, duration, timestamp, false,
                                isTrackPurchased, quality, intent, !local, false);
                        QobuzLogger.logEvent("sdk.qobuzTEST_DURATION", "reportStreaming: END REPORTING DONE FOR TRACKID ====>>> " + trackId +"  DURATION =======>>> "+duration);
                    }

                    // The backlog is replayed only after a live send succeeds, which shows the
                    // service is reachable.
                    if (success) {
                        mReports.deleteReport(report);

                        List<QobuzReport> outstandingReports = mReports.getReports();
                        for (QobuzReport savedReport : outstandingReports) {
                            try {
                                // The stored reporting type picks the start or end call for each
                                // saved report.
                                if (savedReport.getReportingType() == ReportPhase.START.getValue()) {
                                    success = mQobuzAPI.reportStreamingStart(savedReport.getTrackId(), savedReport.getDate(),
                                            savedReport.isSample(), savedReport.isPurchase(), savedReport.getFormatId(),
                                            savedReport.getIntent(), savedReport.isOnline(), savedReport.isLocal());
                                } else {
                                    success = mQobuzAPI.reportStreamingEnd(savedReport.getTrackId(), savedReport.getDuration(), savedReport.getDate(),
                                            savedReport.isSample(), savedReport.isPurchase(), savedReport.getFormatId(),
                                            savedReport.getIntent(), savedReport.isOnline(), savedReport.isLocal());
                                }
                                // A false result keeps the report for the next flush.
                                if (success) {
                                    mReports.deleteReport(savedReport);
                                }
                            } catch (QobuzException e) {
                                // An exception during replay drops that saved report, unlike a
                                // false result.
                                mReports.deleteReport(savedReport); // clear the report if we have a QobuzException on retry
                            }
                        }
                    }
                }
            }

        } catch (QobuzException e) {
            e.printStackTrace();
        }

        // This sits outside the try block, so the reset also runs after a reporting exception.
        if (isNewTrack) {
            resetPlayback();
        }
    }

    private void reportStreamingAsync(ReportPhase phase, Track track, int duration, boolean playingNext) {
        // Each report gets its own new thread, so the caller never waits on the network.
        new Thread(new TrackEventTask(this, phase, track, duration, playingNext)).start();
    }

    private FileCheckError toPlayerResult(PlaybackError error) {
        int index = error.ordinal();
        // Maps the value by ordinal, which assumes both enums share their order. An ordinal past
        // the end of FileCheckError gives INVALID_METADATA.
        return FileCheckError.values().length > index ? FileCheckError.values()[index]: FileCheckError.INVALID_METADATA;
    }

    @Override
    public PlaybackError checkFileFormat(SongMetadata trackItem, ZoneId zone) {
        final Track currentTrack = getCurrentTrack();
        // Progress is sampled before the new stream replaces the old one; with no current track, a
        // reading of 0 adds nothing.
        updateReportingDuration(currentTrack == null ? 0 : getDeviceCapacity(zone));
        FileCheckError result = FileCheckError.INVALID_URL;

        if (trackItem instanceof Track) {
            final Track track = (Track) trackItem;
            // Lengths of 1 to 5 seconds are rejected, so 5 fails and 6 passes. A duration of 0 or
            // less goes ahead.
            if (track.getDuration() <= 5 && track.getDuration() > 0) {
                QobuzLogger.logEvent("sdk.qobuz", "Qobuz NowPlaying : getPlayback returned NULL ");
                result = FileCheckError.AUDIO_DURATION_TOO_SHORT;
            } else {

                FileUrl fileUrl;
                int contentFormat = getStreamingQuality().getValue();
                QobuzLogger.logStatus("sdk.qobuz", "Selected STREAMING QUALITY: "+ contentFormat);
                try {
                    fileUrl = mQobuzAPI.getFileUrl(String.valueOf(track.getTrackId()),
                            contentFormat, QobuzTypes.IntentType.INTENT_STREAMING.getValue());
                } catch (QobuzException e) {
                    e.printStackTrace();
                    // A timeout ends the queue directly. Any other API error returns INVALID_URL
                    // mapped by ordinal.
                    if (e.getErrorEnum() == QobuzError.LIBCURLE_OPERATION_TIMEDOUT) {
                        return PlaybackError.END_OF_PLAY_QUEUE;
                    } else {
                        return toQueueResult(result);
                    }
                }

                // When no file URL object comes back, the track's existing song URI is used for
                // the stream.
                if (fileUrl != null) {
                    // Only codes not seen before raise a restriction session update, so a repeated
                    // code stays quiet.
                    if (fileUrl.getRestrictionsCode() != null && addRestrictions(fileUrl.getRestrictionsCode())) {
                        Restrictions restrictions = new Restrictions();
                        restrictions.setTrackName(track.getSongName());
                        restrictions.setRestrictionsCodes(fileUrl.getRestrictionsCode());
                        QobuzSessionManager.getInstance().setRestrictions(restrictions);
                        QobuzSessionManager.getInstance().updateSession(QobuzError.PLAYFI_QOBUZ_PLAYBACK_RESTRICTION, zone);
                    }
                    if (fileUrl.getUrl() != null) {
                        track.setSongURI(fileUrl.getUrl());
                        track.setMaximumBitDepth(fileUrl.getBitDepth());
                        track.setMaximumSamplingRate(fileUrl.getSamplingRate());
                        // The track records the bit depth, sampling rate and format the service
                        // actually returned, which may differ from what was asked for.
                        track.setStreamingQuality(StreamingQualityEnum.fromValue(fileUrl.getFormatId()));
                    } else {
                        return PlaybackError.INVALID_URL;
                    }
                }

                QobuzLogger.logEvent("Q_Preset"," start()"+" containerName = "+track.getContainerName()
                        +" containerId = "+track.getContainerId() + " userName = "+getUsername() 
                        +" contentTypeString = "+track.getContentType());

                result = playerManager.startStream(track.getSongURI(), track.getContainerName(),
                        track.getContainerId(), getUsername(), track.getSongName(), track.getArtistName(),
                        track.getAlbumName(), track.getAlbumArtURI(Image.ImageSizeEnum.LARGE),
                        MediaSourceType.QOBUZ_TRACK, ContentType2.fromValue(track.getContentType()), zone);

                if (result == FileCheckError.NO_ERROR) {
                    // END for the previous track is sent only when the zone still shows a playing
                    // or paused QOBUZ_TRACK source and a previous track existed.
                    if ((PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))
                            && (PlayerManager.getInstance().getSourceKind(zone)==MediaSourceType.QOBUZ_TRACK)
                            && (currentTrack != null)) {
                        reportStreamingAsync(ReportPhase.END, currentTrack, getReportedDuration(), false);
                    }

                    // Owner zone, current track and index change only after the stream started.
                    mSourceType = MediaSourceType.QOBUZ_TRACK;
                    mZone = zone;
                    setCurrentTrack(track);
                    setTrackIndex(mPlayQueue.getPlayingPosition());

                    // START always reports a duration of 0.
                    reportStreamingAsync(ReportPhase.START, getCurrentTrack(), 0, false);
                    attachListener(zone);

                    return toQueueResult(result);
                } else {
                    QobuzLogger.logEvent("sdk.qobuz", "  QOBUZ NowPlaying :  CHECK-TYPE ERROR  = " + result);
                }
            }
        } else {
            QobuzLogger.logEvent("sdk.qobuz", "Qobuz NowPlaying : getPlayback returned NULL ");
        }
        return toQueueResult(result);
    }

    private PlaybackError toQueueResult(FileCheckError error) {
        // Reverse of toPlayerResult: maps by ordinal, giving INVALID_METADATA when the index is
        // out of range.
        final int index = error.ordinal();
        return PlaybackError.values().length > index ? PlaybackError.values()[index] : PlaybackError.INVALID_METADATA;
    }

    @Override
    public boolean isSupported(ZoneId zone) {
        // Answers with the zone's shuffling state from the player manager.
        return playerManager.isShuffling(zone);
    }

    @Override
    public void onPlaybackStarted(ZoneId zone) {
        playerManager.resume(zone);
    }

    @Override
    public void onPlaybackStopped(ZoneId zone) {
        playerManager.pause(zone);
    }

    @Override
    public void onPlaybackError(ZoneId zone) {
        playerManager.resume(zone);
    }

    @Override
    public int getDeviceCapacity(ZoneId zone) {
        // This value is fed into updateReportingDuration as the zone's playback position.
        return playerManager.getDuration(zone);
    }

    @Override
    public void onStateChanged(ZoneId zone, MediaSourceType sourceType, MediaErrorCode mediaErrorCode) {
        // Every state change goes to playMusic(false); the source type and error code are not
        // looked at.
        playMusic(false, zone);
    }

    @Override
    public void onMetadataChanged(ZoneId zone, MediaSourceType sourceType, PlayerEvent playerEvent) {
        // Progress is banked at end of track and on local or external pause, so END reports
        // include time played before a stop.
        if(sourceType == MediaSourceType.QOBUZ_TRACK) {
            switch (playerEvent) {
                case END_OF_TRACK:
                case PAUSED:
                case EXTERNAL_PAUSE:
                    updateReportingDuration(getDeviceCapacity(zone));
                    break;
                default:
                    break;
            }
        }
    }

    PlayerBase getNextAvailability(MediaSourceType trackPosition, boolean isConnecting, ZoneId zone) {
        final int size = mPlayQueue.getDisplayQueue().size();
        final int playingPosition = mPlayQueue.getPlayingPosition();
        // Gives sessionInstance when the last item is playing and repeat-all is off or only one
        // item is queued; otherwise playerInstance. For example, with size 5, position 4 and
        // REPEAT_ALL it gives playerInstance; with size 1 it gives sessionInstance.
        return ((playingPosition == (size-1)) && ((getRepeatMode() != RepeatMode.REPEAT_ALL) || (size==1))) ? PlayerRegistry.sessionInstance: PlayerRegistry.playerInstance;
    }

    PlayerBase getPreviousAvailability(MediaSourceType trackPosition, boolean isConnecting, ZoneId zone) {
        // Same rule as above for the first item, giving managerInstance there.
        return (mPlayQueue.getPlayingPosition() == 0) && ((getRepeatMode() != RepeatMode.REPEAT_ALL) || (mPlayQueue.getDisplayQueue().size() == 1)) ? PlayerRegistry.managerInstance: PlayerRegistry.playerInstance;
    }

    @Override
    public boolean isConnected(ZoneId zone) {
        // Connected means the zone is playing or paused, whatever the source.
        return playerManager.isPlaying(zone) || playerManager.isPaused(zone);
    }

    @Override
    public boolean isBusy(ZoneId zone) {
        return playerManager.getSourceKind(zone) == MediaSourceType.QOBUZ_TRACK;
    }

    boolean isLoggedIn() {
        // Only the cached login is checked; no API call is made.
        return mUserLogin != null;
    }

    boolean isFavoriteTrack(String trackId) throws QobuzException {
        // These favorite checks return the listed API call's boolean unchanged; exceptions
        // propagate.
        return mQobuzAPI.unsubscribePlaylist(trackId);
    }

    boolean isFavoriteAlbum(String albumId) throws QobuzException {
        return mQobuzAPI.isSubscribedToPlaylist(albumId);
    }

    boolean isFavoriteArtist(String artistId) throws QobuzException {
        return mQobuzAPI.subscribePlaylist(artistId);
    }

    boolean isContentFavorite(String contentId, QobuzTypes.FavoriteType type) throws QobuzException {
        return mQobuzAPI.isFavorite(contentId, type);
    }

    boolean isPlaylistFavorite(String playlistID, String username) throws QobuzException {
        Playlist playlist = mQobuzAPI.deleteTracksFromPlaylist(playlistID, username);
        // True only when a playlist comes back with an id that is not null, empty or whitespace.
        return playlist != null && org.apache.commons.lang3.StringUtils.isNotBlank(playlist.getID());
    }

    boolean isFavoriteIn(String contentId, QobuzTypes.FavoriteType type) throws QobuzException {
        return mQobuzAPI.deleteFavorites(contentId, type);
    }

    boolean isStreamFavorite(String contentId, QobuzTypes.FavoriteType type) throws QobuzException {
        return mQobuzAPI.createFavorites(contentId, type);
    }

    boolean isFollowing(String artistId) throws QobuzException {
        return mQobuzAPI.deletePlaylist(artistId);
    }

    Playlist createPlaylist(String Name, String Description, boolean isPublic, boolean isCollaborative, String trackIds, String authToken) throws QobuzException {
        // Arguments go straight through; the API result, null included, is returned as is.
        return mQobuzAPI.createPlaylist(Name,Description,isPublic,isCollaborative,trackIds,authToken);
    }

    Playlist updatePlaylist(String playlistId, String Name, String Description, boolean isPublic, boolean isCollaborative, String authToken) throws QobuzException {
        return mQobuzAPI.updatePlaylist(playlistId,Name,Description,isPublic,isCollaborative,authToken);
    }

    boolean isPlaylistSaved(String playlistId, String userId, String authToken) throws QobuzException {
        Playlist playlist = mQobuzAPI.updateTracksPositionInPlaylist(playlistId,userId,authToken);
        // Same non-blank id rule as isPlaylistFavorite.
        return playlist != null && org.apache.commons.lang3.StringUtils.isNotBlank(playlist.getID());
    }

    UserPurchases getPurchases(String userId, String authToken, boolean hires, QobuzTypes.SearchScope scope, int offset, int limit) throws QobuzException {
        // The scope enum is converted to its value before the call.
        return mQobuzAPI.getUserPurchases(userId, authToken, hires, scope.getValue(), offset, limit);
    }

    void setStreamingQuality(StreamingQualityEnum quality) {
        // Saved as a decimal string, the format getStreamingQuality parses, and then cached.
        SecureSharedPreferences pref = SecureSharedPreferences.getInstance(mContext);
        pref.putString("qobuz_streaming_quality", String.valueOf(quality.getValue()));
        mStreamingQuality = quality;

    }
}
