/*
 * Manages one shared play queue of tracks from a remote music library. It logs in through
 * GooglePlayMusicApi, browses albums, artists, genres and playlists, and streams the queue one
 * track at a time via PlayerManager. Each playback entry point (playTrackList, playTrackInList,
 * playNext, playPrevious, startSource) resolves a stream URL, passes it to playStream, and on
 * success records currentIndex, currentTrack, queue and, for the list methods, sourceType and
 * zone. Failures raise errorCount and step to neighbouring tracks until shouldRetry gives up. init
 * must run before anything that touches settings.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import android.content.Context;
import android.provider.Settings;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as a PlaybackStateListener by startPlayback(true, ...), so player state changes come
 * back through onStateChanged.
 */
class GooglePlayMusicManager2 implements PlaybackStateListener {
    private static String logTag = "sdk.googleplaymusic";
    /**
     * Prepended to both debug and error messages logged here.
     */
    private static String logPrefix = "PlayFiGooglePlayMusicSingleton - ";

    private String androidId;
    /**
     * Created once in the constructor and reused for login, browsing and stream URL lookup;
     * release and logout call its logout but never replace the object.
     */
    private GooglePlayMusicApi library;
    /**
     * Null until setQueue receives a list. Most queue methods treat null as no queue and do
     * nothing, but getTrackAt, playNext and playPrevious read it directly, so they need a queue to
     * be set.
     */
    private List<GooglePlayTrack> queue;
    private GooglePlayTrack currentTrack;
    private Context context;
    private String authToken;
    private SecureSharedPreferences settings;
    private RepeatMode repeatMode;
    private String username = null;
    private String password = null;
    /**
     * Position of the playing track in queue. playNext can set it to -1 at the end of a
     * non-wrapping queue, so the next forward step computes index 0.
     */
    private int currentIndex;
    /**
     * True only after playStream has handed a URL to the player without error; every playStream
     * call clears it first.
     */
    private boolean started;
    /**
     * Null until playTrackList or playTrackInList succeeds, which sets it to GOOGLE_PLAY_MEDIA.
     * playNext, playPrevious, setShuffle and setRepeatMode do nothing while it holds any other
     * value.
     */
    private MediaSourceType sourceType;
    /**
     * Consecutive stream failures during automatic stepping. Any successful playStream resets it,
     * and shouldRetry compares it against 10.
     */
    private int errorCount;
    private HashMap<String, String> credentials;
    private ArrayList<Integer> playOrder;
    /**
     * Zone of the last successful playTrackList or playTrackInList. When it is null, callers fall
     * back to the controller's current zone, or to ZONE_0 in stopAndClearQueue.
     */
    private ZoneId zone;
    private boolean shuffle;

    /**
     * Use getInstance() to obtain the singleton.
     */
    protected GooglePlayMusicManager2() {
        // The only assignment of library. InstanceHolder creates the single instance, so this runs
        // once.
        library = new GooglePlayMusicApi();
    }

    /**
     * Convenience method used to increment the error count.
     */
    private void incrementErrorCount() {
        errorCount++;
    }

    /**
     * Convenience method used to reset the error count.
     */
    private void resetErrorCount() {
        errorCount = 0;
    }

    /**
     * InstanceHolder is initialised on its first access, so the constructor runs once even without
     * this synchronization.
     */
    protected static synchronized GooglePlayMusicManager2 getInstance() {
        return GooglePlayMusicManager2.InstanceHolder.INSTANCE;
    }

    final void stopAndClearQueue() {
        // Sends startStream with a null URL and null metadata for the stored zone, or ZONE_0 when
        // none was recorded. The queue list is then emptied in place rather than replaced.
        PlayerManager.getInstance().startStream(null, null, null, null, null, sourceType, zone == null ? ZoneId.ZONE_0 : zone);
        if (queue != null) {
            queue.clear();
        }
        setCurrentTrack(null);
    }

    /**
     * Keeps the tracks up to and including currentIndex in place and shuffles only the rest.
     * Example: with [A,B,C,D,E] and currentIndex 1, A and B move into playedQueue, [C,D,E] is
     * shuffled, and A,B plus the shuffled tail are stored through setQueue. With currentIndex -1
     * the loop is skipped and the whole queue is shuffled.
     */
    private void shuffleUpcoming() {
        if (queue != null && !queue.isEmpty()) {
            ArrayList<GooglePlayTrack> playedQueue = new ArrayList<>();
            int highBound = getCurrentIndex();

            // Repeated remove(0) pulls the first highBound+1 tracks in order. This needs
            // currentIndex to be below the queue size, or remove(0) runs out of elements.
            for (int idx = 0; idx <= highBound; idx++) {
                playedQueue.add(queue.remove(0));
            }

            Collections.shuffle(queue);

            playedQueue.addAll(queue);
            // setQueue stores a copy, so queue becomes a new list distinct from playedQueue.
            setQueue(playedQueue);
        }
    }

    protected void storeSetting(String key, String val) {
        // settings is only assigned in init, so init must have run first.
        settings.putString(key, val);
    }

    /**
     * @param index -- the current index playing
     */
    protected void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Without a queue, nothing happens, and the zone command is not sent either. Otherwise it
     * sends the same zone command used by logout and removeFromQueue, then empties the list in
     * place.
     */
    protected void clearQueue() {
        if (queue != null) {
            //notify subscribers
            PlayerManager.getInstance().dispatchZoneCommand(zone == null ? PlayFiController.getInstance().getCurrentZone() : zone, 9932683, new Object[0]);

            queue.clear();
            setCurrentTrack(null);
        }
    }

    protected List<GooglePlayAlbum> getAlbums() {
        return library.getAllAlbums();
    }

    protected List<GooglePlayArtist> getArtists() {
        return library.getArtists();
    }

    protected List<GooglePlayGenre> getGenres() {
        // Each genre gets its album count from one library query per genre name. A genre whose
        // album lookup returns null keeps its previous count.
        List<GooglePlayGenre> genres = library.getGenres();

        for (GooglePlayGenre genre : genres) {
            List<GooglePlayAlbum> albums = library.getAlbumsByGenre(genre.getGenreName());
            if (albums != null) {
                genre.setNoOfAlbums(albums.size());
            }
        }

        return genres;
    }

    protected List<GooglePlayTrack> getTracks() {
        return library.getAllTracks();
    }

    protected GooglePlayTrack getCurrentTrack() {
        return currentTrack;
    }

    protected List<GooglePlayPlaylist> getPlaylists() {
        return library.getPlaylists();
    }

    /**
     * @return -- the current index playing.
     */
    protected int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * @return repeat state.
     */
    protected RepeatMode getRepeatMode() {
        // A null repeatMode reads as REPEAT_OFF. It is null before init and after clear, release
        // or logout.
        return repeatMode == null ? RepeatMode.REPEAT_OFF : repeatMode;
    }

    /**
     * @return the stored credentials, null if none.
     */
    protected HashMap<String, String> loadCredentials() {
        // Also caches the values in username, password and credentials. A map is returned only
        // when both stored values exist; otherwise the result is null.
        username = settings.getString2("username", null);
        password = settings.getString2("password", null);

        if (username != null && password != null) {
            credentials = new HashMap<>();
            credentials.put("username", username);
            credentials.put("password", password);
            return credentials;
        }

        return null;
    }

    /**
     * @return -- the playlist
     */
    protected List<GooglePlayTrack> getQueue() {
        return queue;
    }

    /**
     * @return -- true with valid authToken and false without valid authToken.
     */
    protected boolean hasAuthToken() {
        // StringUtils.isBlank treats null, empty and whitespace-only tokens alike, so any of them
        // counts as no token.
        return !org.apache.commons.lang3.StringUtils.isBlank(authToken);
    }

    protected boolean isLibraryReady() {
        return library.isInitialized();
    }

    protected boolean refreshLibrary() {
        // Reports the library's login state. When the library is not initialised, it also sends
        // the zone command shared with clearQueue.
        boolean result = library.isLoggedIn();
        if (!library.isInitialized()) {
            PlayerManager.getInstance().dispatchZoneCommand(zone == null ? PlayFiController.getInstance().getCurrentZone() : zone, 9932683, new Object[0]);
        }

        return result;
    }

    boolean isShuffleEnabled() {
        return shuffle;
    }

    /**
     * @return -- true with the playlist has started and false without the playlist has started.
     */
    protected boolean isStarted() {
        return started;
    }

    /**
     * Cycles the repeat mode to the next available mode.
     * Sets the corresponding shuffle boolean.
     */
    synchronized void cycleRepeatMode() {
        //cycle through all available repeat modes
        switch (getRepeatMode()) {
            // The cycle is REPEAT_OFF to REPEAT_ALL to REPEAT_ONE and back to REPEAT_OFF. Nothing
            // changes unless sourceType is GOOGLE_PLAY_MEDIA, because setRepeatMode checks it.
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
            case REPEAT_ALL:
                //if repeat one is enabled we turn shuffle off
                setRepeatMode(RepeatMode.REPEAT_ONE);
                // Keeps repeat-one and shuffle exclusive. setShuffle(false) only clears the flag;
                // the queue keeps its shuffled order.
                if (isShuffleEnabled()) {
                    setShuffle(false);
                }
                break;
        }
    }

    /**
     * @param prev -- true hands the zone to the player, false stops or reloads playback.
     * @return -- always true.
     */
    private boolean startPlayback(boolean prev, ZoneId zone) {
        // With prev false and this source active, the queue is stopped and cleared; with any other
        // sourceType, a RetryLoadRunnable for the zone starts on a new thread. With prev true,
        // this object registers as metadata listener for the zone.
        if (!prev) {
            if (sourceType == MediaSourceType.GOOGLE_PLAY_MEDIA) {
                stopAndClearQueue();
            } else {
                new Thread(new RetryLoadRunnable(this, zone)).start();
            }
        } else {
            PlayerManager.getInstance().addMetadataListener(this, zone);
        }
        return true;
    }

    /**
     * @param context -- the context
     */
    protected void init(Context context) {
        // Every call reports entry and registers the playback service with the current zone. The
        // block below runs only while context is null: on the first call, or after release clears
        // it.
        GooglePlayMusicLogger.logDebug(logTag, logPrefix + "reporting google play music entry ");
        PlayFiController.getInstance().setFourChannelGroup("GooglePlayMusic", "entry", context != null ? context.getPackageName() : null, PlayFiController.getInstance().getZoneSetting(PlayFiController.getInstance().getCurrentZone()));

        PlayerManager.getInstance().dispatchZoneCommand(PlayFiController.getInstance().getCurrentZone(), 391740, new Object[]{GooglePlayMusicPlaybackService.getInstance()});
        if (this.context == null) {
            this.context = context;
            // Reads the device's secure settings through the given context, so the first call
            // needs a non-null context.
            androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            settings = SecureSharedPreferences.getInstance(this.context);
            // repeatMode starts at REPEAT_OFF here, but setRepeatMode would ignore later changes
            // until a track list has played.
            repeatMode = RepeatMode.REPEAT_OFF;

            //need to load the library if we don't have one
            HashMap<String, String> credentials = loadCredentials();
            // loadCredentials already returns null unless both values exist, so this check repeats
            // that rule.
            if (credentials != null && credentials.get("username") != null && credentials.get("password") != null) {
                // login re-encodes the stored raw password and stores both values again on
                // success.
                login(credentials.get("username"), credentials.get("password"));
                try {
                    // A GooglePlayMusicException from refreshLibrary is swallowed so that init
                    // still reaches library.init and the cache purge.
                    refreshLibrary();
                } catch (GooglePlayMusicException me) { /*ignore exception**/}
            }
        }

        // Runs on every init call, including repeat calls that skip the one-time setup.
        library.init();

        GooglePlayMusicThumbFetcher thumbFetcher = new GooglePlayMusicThumbFetcher(this.context);
        thumbFetcher.purgeExpiredCache();
    }

    /**
     * @param artist -- the artist who's track list is needed.
     * @return -- the corresponding track
     */
    protected List<GooglePlayTrack> getArtistTracks(GooglePlayArtist artist) {
        // Returns null, not an empty list, for a null artist or an empty name. The album, genre
        // and playlist lookups below follow the same rule.
        if (artist != null && !org.apache.commons.lang3.StringUtils.isEmpty(artist.getArtistName())) {
            return library.getTracksByArtist(artist.getArtistName());
        }
        return null;
    }

    /**
     * @param genre -- the genre who's track list is needed.
     * @return -- the corresponding track
     */
    protected List<GooglePlayTrack> getGenreTracks(GooglePlayGenre genre) {
        if (genre != null && !org.apache.commons.lang3.StringUtils.isEmpty(genre.getGenreName())) {
            return library.getTracksByPlaylist(genre.getGenreName());
        }
        return null;
    }

    /**
     * @param selectedPlaylist -- the given playlist
     * @return -- true with playlist is loaded and false if not loaded
     */
    protected boolean deletePlaylist(GooglePlayPlaylist selectedPlaylist) {
        // Returns false without a library call when the playlist or its ID is missing or empty;
        // otherwise returns the library's result.
        if (selectedPlaylist != null && !org.apache.commons.lang3.StringUtils.isEmpty(selectedPlaylist.getPlaylistId())) {
            return library.deletePlaylist(selectedPlaylist.getPlaylistId());
        }
        return false;
    }

    /**
     * @param track -- a track to set current track to.
     */
    protected void setCurrentTrack(GooglePlayTrack track)
    {
        this.currentTrack = track;
    }

    /**
     * @param track -- the track to remove
     * @return -- true if track entry removed
     */
    protected boolean removePlaylistEntry(GooglePlayTrack track) {

        // The track must carry a playlist entry ID, which matchPlaylistEntries sets when tracks
        // are loaded through getPlaylistTracks.
        if (track != null && !org.apache.commons.lang3.StringUtils.isEmpty(track.getPlaylistEntry())) {
            return library.removePlaylistEntry(track.getPlaylistEntry());
        }
        return false;
    }

    /**
     * release all resources, sets all objects that we created to null.
     */
    void release() {
        // Drops context and playback state and logs the library out; any exception is printed and
        // ignored. authToken, settings, sourceType, zone and shuffle are kept. Because context
        // becomes null, the next init repeats its one-time setup.
        try {
            context = null;
            queue = null;
            currentTrack = null;
            repeatMode = null;
            playOrder = null;
            library.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // System.gc only requests a collection; it does not force one.
        System.gc();
    }

    private void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * @return true if haven't tried playing more than 10 times
     */
    private boolean shouldRetry(ZoneId zone) {
        // Allows a retry while fewer than 10 failures are recorded. The tenth failure raises
        // errorCount to 10, so this passes the zone to startPlayback(false, zone) and returns
        // false, which ends the stepping in playTrackAt or playIndex.
        if (errorCount < 10) {
            return true;
        }
        startPlayback(false, zone);
        return false;
    }

    /**
     * @param tracks -- the tracks to compare with the queue
     * @return true if @tracks is the same as the current queue
     */
    private boolean isSameQueue(List<GooglePlayTrack> tracks) {
        // Order matters: the lists must match position by position on track ID, ignoring case. A
        // null queue or list counts as different.
        if (queue == null || tracks == null || queue.size() != tracks.size()) {
            return false;
        }

        for (int index = 0; index < queue.size(); index++) {
            if (!queue.get(index).getTrackID().equalsIgnoreCase(tracks.get(index).getTrackID())) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param restart -- steps back one track (wrapping to the end) if true, replays the current index if false.
     * @return -- true if playback of the chosen track started.
     */
    protected boolean playPrevious(boolean restart, ZoneId zone) {
        // The decrement only happens when restart is true, because && short-circuits. Example:
        // with five tracks, currentIndex 0 becomes -1 and wraps to 4. With restart false,
        // currentIndex is replayed, and -1 is clamped to 0 by playTrackAt.
        if (sourceType == MediaSourceType.GOOGLE_PLAY_MEDIA) {
            int newIndex = getCurrentIndex();
            if (restart && --newIndex < 0) {
                newIndex = queue.size() - 1;
            }

            return playTrackAt(newIndex, zone);
        }

        return false;
    }

    /**
     * On a failed stream it counts an error and, while retries remain, steps back with
     * playPrevious(true). Consecutive bad tracks are therefore walked backwards, wrapping past the
     * start.
     */
    private boolean playTrackAt(int currentIndex, ZoneId zone) {
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        this.setCurrentIndex(currentIndex);
        // getTrackAt returns the first track when the index is past the end, so currentIndex and
        // the played track can differ.
        GooglePlayTrack currentTrack = this.getTrackAt(currentIndex);
        try {
            String trackId = currentTrack.getTrackID();
            String trackName = currentTrack.getTrackName();
            String albumName = currentTrack.getAlbumNameForCurrentTrack();
            String artistName = currentTrack.getArtistNameForCurrentTrack();
            String url = library.getStreamUrl(trackId);
            String albumArtUrl = currentTrack.getAlbumArtUrl();

            if(this.playStream(url, trackName, artistName, albumName, albumArtUrl, sourceType, zone) == FileCheckError.NO_ERROR) {
                this.setCurrentTrack(currentTrack);
                return true;
            }

            incrementErrorCount();
            if (shouldRetry(zone)) {
                return playPrevious(true, zone);
            }
        } catch (GooglePlayMusicException me) {
            GooglePlayErrorCode errorCode = me.getErrorEnum();
            // A connection timeout sends the shared zone command and stops the player service. Any
            // other exception simply ends in false.
            if (errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                PlayerManager.getInstance().dispatchZoneCommand(zone, 9932683, new Object[0]);
                PlayFiController.getInstance().stopPlayerService();
            }
        } catch (Exception e) {
            //ignore exception
        }

        return false;
    }

    /**
     * @param userEmail -- the user email
     * @param password  -- the password
     * @return -- the auth token, null if the user is not logged in
     */
    protected String login(String userEmail, String password) {

        //validate input
        if (org.apache.commons.lang3.StringUtils.isEmpty(userEmail) || org.apache.commons.lang3.StringUtils.isEmpty(password)) {
            // An empty email or password leaves state untouched and returns the existing
            // authToken, which may be non-null from an earlier login.
            return authToken;
        }

        //NOTE: the application must use an encoded password to authenticate/login to google play music.

        String encodedPassword = password;
        try {
            // URL-encodes the password as UTF-8, then escapes it for ECMAScript string syntax.
            // Example: "a b&c" becomes "a+b%26c", which escapeEcmaScript leaves unchanged. If the
            // encoding threw, the raw password would be sent.
            encodedPassword = org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(URLEncoder.encode(password, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            GooglePlayMusicLogger.logError(logTag, logPrefix + "Caught UnsupportedCharsetException on login", e);
        }

        authToken = library.login(userEmail, encodedPassword);
        // Credentials are stored only when a token comes back. The stored password is the
        // unencoded one, so the next login from init encodes it again.
        if (authToken != null) {
            storeSetting("username", userEmail);
            storeSetting("password", password);
        }

        return authToken;
    }

    /**
     * @return -- true if user logged out success and false if not
     */
    protected boolean logout() {
        boolean needRegToLogout = false;
        // Acts only while a token is held. Without one, logout returns false and the library stays
        // logged in.
        if (authToken != null) {
            needRegToLogout = true;
            authToken = null;
        }
        if (needRegToLogout) {
            settings.remove("username");
            settings.remove("password");
            // Sends the same zone command as clearQueue before the queue is dropped.
            PlayerManager.getInstance().dispatchZoneCommand(zone == null ? PlayFiController.getInstance().getCurrentZone() : zone, 9932683, new Object[0]);
            queue = null;
            currentTrack = null;
            repeatMode = null;
            playOrder = null;
            library.logout();
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param index -- the index of the item to remove
     * @return -- true if the item was removed from the Queue, false if not
     */
    protected boolean removeFromQueue(int index) {
        // Out-of-range indices and an empty or null queue return false without any change.
        if (queue == null || queue.isEmpty() || index >= queue.size() || index < 0) {
            return false;
        }

        GooglePlayTrack track = queue.remove(index);
        // remove returns the element, so the check fails only if the list held a null element.
        if (track != null) {

            if (queue.isEmpty()) {
                PlayerManager.getInstance().dispatchZoneCommand(zone == null ? PlayFiController.getInstance().getCurrentZone() : zone, 9932683, new Object[0]);
                setCurrentTrack(null);
            } else {
                //update current track if needed
                if (index < currentIndex) {
                    currentIndex--;
                } else if (index == currentIndex) {
                    currentIndex--;
                    PlayerManager.getInstance().skipToNext(zone == null ? PlayFiController.getInstance().getCurrentZone() : zone);
                }
            }

            return true;
        }

        return false;
    }

    protected List<GooglePlayTrack> getAlbumTracks(GooglePlayAlbum album) {
        if (album != null && !org.apache.commons.lang3.StringUtils.isEmpty(album.getAlbumTitle())) {
            return library.getTracksByAlbum(album.getAlbumTitle());
        }
        return null;
    }

    protected List<GooglePlayAlbum> getArtistAlbums(GooglePlayArtist artist) {
        if (artist != null && !org.apache.commons.lang3.StringUtils.isEmpty(artist.getArtistName())) {
            return library.getAlbumsByArtist(artist.getArtistName());
        }
        return null;
    }

    protected List<GooglePlayAlbum> getGenreAlbums(GooglePlayGenre genre) {
        if (genre != null && !org.apache.commons.lang3.StringUtils.isEmpty(genre.getGenreName())) {
            return library.getAlbumsByGenre(genre.getGenreName());
        }
        return null;
    }

    protected void clear() {
        // Drops the queue and playback state but keeps context, credentials and the library login,
        // unlike release and logout.
        try {
            queue = null;
            currentTrack = null;
            repeatMode = null;
            playOrder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    protected List<GooglePlayTrack> getPlaylistTracks(GooglePlayPlaylist selectedPlaylist) {
        if (selectedPlaylist != null && !org.apache.commons.lang3.StringUtils.isEmpty(selectedPlaylist.getPlaylistId())) {
            // Fetches the playlist entries and the full track list, then matches them, so each
            // call makes two library queries.
            return matchPlaylistEntries(library.getPlaylistContents(selectedPlaylist.getPlaylistId()), getTracks());
        }
        return null;
    }

    /**
     * For each entry with both a track ID and an entry ID, takes the first track with the same ID
     * (ignoring case), stamps the entry ID on it and collects it. Entries without a match are
     * dropped. A track listed twice is added twice as the same object, carrying the last entry ID.
     * The result is sorted with TrackNameComparator, not kept in playlist order.
     */
    private List<GooglePlayTrack> matchPlaylistEntries(List<GooglePlayPlaylistContent> playlistContents, List<GooglePlayTrack> tracks) {
        List<GooglePlayTrack> matchedTracks = new ArrayList<>();
        for (GooglePlayPlaylistContent playlistContent : playlistContents) {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(playlistContent.getTrackId()) && !org.apache.commons.lang3.StringUtils.isEmpty(playlistContent.getPlaylistEntryId())) {
                for (GooglePlayTrack playlistTrack : tracks) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(playlistTrack.getTrackID()) && playlistContent.getTrackId().equalsIgnoreCase(playlistTrack.getTrackID())) {
                        playlistTrack.setPlaylistEntry(playlistContent.getPlaylistEntryId());
                        matchedTracks.add(playlistTrack);
                        break;
                    }
                }
            }
        }

        Collections.sort(matchedTracks, new TrackNameComparator(this));
        return matchedTracks;
    }

    protected String getTrackUrl(String selectedTrackID) {
        // Returns null for a null or empty ID without a library call.
        if (selectedTrackID != null && !org.apache.commons.lang3.StringUtils.isEmpty(selectedTrackID)) {
            return library.getTrackUrl(selectedTrackID);
        }
        return null;
    }

    protected String createPlaylist(String name) {
        if (!org.apache.commons.lang3.StringUtils.isEmpty(name)) {
            // Returns null for an empty name; otherwise returns whatever the library's
            // createPlaylist returns.
            return library.createPlaylist(name);
        }
        return null;
    }

    protected boolean addToPlaylist(GooglePlayPlaylist playlist, GooglePlayTrack track) {
        // Both the playlist ID and the track ID must be non-empty; otherwise it returns false
        // without a library call.
        if (playlist != null && !org.apache.commons.lang3.StringUtils.isEmpty(playlist.getPlaylistId()) && track != null && !org.apache.commons.lang3.StringUtils.isEmpty(track.getTrackID())) {
            return library.addToPlaylist(playlist.getPlaylistId(), track.getTrackID());
        }
        return false;
    }

    protected List<?> search(String query, GooglePlayMediaType type) {
        // Passed straight through; the element type of the returned list depends on type.
        return library.getMediaItems(query, type);
    }

    protected void setQueue(ArrayList<GooglePlayTrack> newQueue) {
        // ArrayList.clone gives a shallow copy, so later changes to the caller's list don't reach
        // the queue, but the track objects are shared. Null is ignored and the old queue stays.
        if (newQueue != null) {
            queue = (List<GooglePlayTrack>) newQueue.clone();
        }
    }

    /**
     * Turn on shuffle mode.
     *
     * @param active -- whether the track list is shuffled.
     */
    synchronized void setShuffle(boolean active) {
        // Only applies to this source. Each call that turns shuffle on reshuffles the upcoming
        // tracks and promotes REPEAT_ONE to REPEAT_ALL. Turning it off clears the flag but does
        // not restore the original order.
        if (sourceType == MediaSourceType.GOOGLE_PLAY_MEDIA) {
            shuffle = active;

            if (active) {
                shuffleUpcoming();
                if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                    setRepeatMode(RepeatMode.REPEAT_ALL);
                }
            }
        }
    }

    /**
     * @param repeatMode -- the repeat mode to set
     */
    private synchronized void setRepeatMode(RepeatMode repeatMode) {
        if (sourceType == MediaSourceType.GOOGLE_PLAY_MEDIA) {
            // Calls made before any track list has played are silently dropped.
            this.repeatMode = repeatMode;
        }
    }

    @Override
    public void onStateChanged(ZoneId zoneId, MediaSourceType sourceKind, MediaErrorCode errorCode) {
        // Every state change goes to startPlayback(false, zoneId); the source kind and error code
        // are not inspected.
        startPlayback(false, zoneId);
    }

    /**
     * Play the selected track list.
     *
     * @param trackList the list of tracks
     * @param shuffle   should the list be shuffled or not
     * @return the result of the last playback attempt.
     */
    protected FileCheckError playTrackList(List<GooglePlayTrack> trackList, boolean shuffle, ZoneId zone) {
        // trackList must be an ArrayList, because it is cast for cloning. Tracks are tried from
        // index 0 until one starts, at most ten of them. The result is the last error, or NO_ERROR
        // for a null or empty list.
        if (trackList != null && !trackList.isEmpty()) {
            FileCheckError error = FileCheckError.NO_ERROR;
            int index = 0;
            List<GooglePlayTrack> tempList = (List<GooglePlayTrack>) ((ArrayList<GooglePlayTrack>) trackList).clone();
            if (shuffle) {
                Collections.shuffle(tempList);
            }

            // Example: if tracks 0 and 1 fail and track 2 starts, currentIndex becomes 2 and the
            // whole cloned list becomes the queue.
            do {
                GooglePlayTrack track = tempList.get(index);
                String trackName = track.getTrackName();
                String albumName = track.getAlbumNameForCurrentTrack();
                String artistName = track.getArtistNameForCurrentTrack();
                String url = null;
                try {
                    url = library.getStreamUrl(track.getTrackID());
                } catch (GooglePlayMusicException me) {
                    // Library errors other than NO_REGISTERED_DEVICES_ID leave url null.
                    // playStream then returns INVALID_URL and the loop moves on.
                    GooglePlayErrorCode errorCode = me.getErrorEnum();
                    if (errorCode == GooglePlayErrorCode.NO_REGISTERED_DEVICES_ID) {
                        return FileCheckError.INVALID_METADATA;
                    }
                } catch (Exception e) {
                    error = FileCheckError.INVALID_URL;
                    index++;
                    // In a do-while, continue jumps to the loop condition, so the size limit and
                    // the ten-track limit still apply.
                    continue;
                }

                error = playStream(url, trackName, artistName, albumName, track.getAlbumArtUrl(), MediaSourceType.GOOGLE_PLAY_MEDIA, zone);
                if (error == FileCheckError.NO_ERROR) {
                    // sourceType must be set before setShuffle, which ignores calls for any other
                    // source.
                    sourceType = MediaSourceType.GOOGLE_PLAY_MEDIA;
                    this.resetErrorCount();
                    this.setCurrentIndex(index);
                    this.setCurrentTrack(track);
                    this.setQueue((ArrayList<GooglePlayTrack>) tempList);
                    if (shuffle) {
                        // Runs shuffleUpcoming on the copy set just above, so the tracks after the
                        // current one are shuffled a second time.
                        this.setShuffle(shuffle);
                    }
                    this.setStarted(true);
                    setZone(zone);
                    break;
                }
                index++;
            } while (error != FileCheckError.NO_ERROR && index < tempList.size() && index < 10);

            return error;
        }

        return FileCheckError.NO_ERROR;
    }

    /**
     * @param track The track to be played.
     * @param trackList May include the track list being played or a new list containing @track.
     * @return the result of the playback attempt.
     */
    protected FileCheckError playTrackInList(GooglePlayTrack track, List<GooglePlayTrack> trackList, ZoneId zone) {
        // If the track is already current and the zone is playing or paused this source, playback
        // is left alone and only the queue and index are swapped when the list differs. Otherwise
        // the track itself is streamed once, with no fallback to other tracks.
        if (track != null && trackList != null) {
            if (currentTrack != null && currentTrack.getTrackID().equalsIgnoreCase(track.getTrackID())
                    && (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone)) && PlayerManager.getInstance().getSourceKind(zone) == MediaSourceType.GOOGLE_PLAY_MEDIA) {

                if (!isSameQueue(trackList)) {
                    int index = trackList.indexOf(track);
                    // The cast requires an ArrayList. A track missing from the list gives index
                    // -1.
                    setQueue((ArrayList<GooglePlayTrack>) trackList);
                    setCurrentIndex(index);
                }

                return FileCheckError.NO_ERROR;
            }

            int index = trackList.indexOf(track);
            String trackName = track.getTrackName();
            String albumName = track.getAlbumNameForCurrentTrack();
            String artistName = track.getArtistNameForCurrentTrack();
            String url = null;
            try {
                url = library.getStreamUrl(track.getTrackID());
            } catch (GooglePlayMusicException me) {
                GooglePlayErrorCode errorCode = me.getErrorEnum();
                // Other library errors leave url null, which playStream rejects as INVALID_URL.
                if (errorCode == GooglePlayErrorCode.NO_REGISTERED_DEVICES_ID) {
                    return FileCheckError.INVALID_METADATA;
                }
            } catch (Exception e) {
                return FileCheckError.INVALID_URL;
            }

            FileCheckError error = playStream(url, trackName, artistName, albumName, track.getAlbumArtUrl(), MediaSourceType.GOOGLE_PLAY_MEDIA, zone);
            if (error == FileCheckError.NO_ERROR) {
                sourceType = MediaSourceType.GOOGLE_PLAY_MEDIA;
                this.resetErrorCount();
                this.setCurrentTrack(track);

                //reshuffle only when shuffle is on and the queue is missing or differs from the new list
                boolean needReshuffle = false;
                // List.equals compares elements with their equals method, unlike the track ID
                // comparison in isSameQueue.
                if (isShuffleEnabled() && (queue == null || queue.isEmpty() || !trackList.equals(queue))) {
                    needReshuffle = true;
                }

                this.setQueue((ArrayList<GooglePlayTrack>) trackList);
                // A track not in trackList leaves currentIndex at -1, so the next playNext starts
                // at index 0.
                this.setCurrentIndex(index);

                if (needReshuffle) {
                    // Runs after setQueue and setCurrentIndex, so the tracks up to the chosen one
                    // keep their positions and only the later ones are shuffled.
                    this.setShuffle(needReshuffle);
                }

                this.setStarted(true);
                setZone(zone);
            }

            return error;
        }

        return FileCheckError.NO_ERROR;
    }

    /**
     * @param urlString --  a web-link as String which is to be streamed.
     * @return -- the result of starting the stream.
     */
    FileCheckError playStream(String urlString, String trackName, String artist, String album, String albumArtUrl, MediaSourceType streamSource, ZoneId zone) {
        // started is cleared first, so it ends true only when this call reaches the player without
        // error.
        this.setStarted(false);

        //if we can't handle it bail out
        if (urlString == null) {
            return FileCheckError.INVALID_URL;
        }

        //only accept supported protocols.
        if (!urlString.startsWith("mms://") && !urlString.startsWith("http://") && !urlString.startsWith("https://") && !urlString.startsWith("mmsh://") && !urlString.startsWith("rtsp://")) {
            // Prefixes are matched case-sensitively; any other scheme is rejected before reaching
            // the player.
            return FileCheckError.INVALID_URL;
        }

        //for HTTP or HTTPs check if the URL conforms to specification and canonicalize it.
        if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
            try {
                URL url = new URL(urlString);
                // Parsing with java.net.URL rejects malformed http and https links and replaces
                // the string with its external form.
                urlString = url.toExternalForm();
            } catch (MalformedURLException e) {
                return FileCheckError.INVALID_URL;
            }
        }

        FileCheckError result = PlayerManager.getInstance().startStream(urlString, trackName, artist, album, albumArtUrl, streamSource, zone);
        if (result != FileCheckError.NO_ERROR) {
            // A player error is returned unchanged, leaving started false and errorCount as it
            // was.
            return result;
        }
        // Any successful stream resets the count, so the ten-failure limit counts consecutive
        // failures only.
        this.resetErrorCount();

        this.setStarted(true);
        return FileCheckError.NO_ERROR;
    }

    private void setZone(ZoneId zone) {
        this.zone = zone;
    }

    protected GooglePlayTrack getTrackAt(int i) {
        // Callers must pass a non-negative index into a non-null, non-empty queue. An index past
        // the end falls back to the first track.
        if (i < queue.size()) {
            return queue.get(i);
        }
        return queue.get(0);
    }

    protected PlayerBase getStateForSource(MediaSourceType sourceType, ZoneId zone) {
        // Ignores its arguments and returns the registry's shared player instance;
        // getPlaybackState below does the same.
        return PlayerRegistry.playerInstance;
    }

    protected PlayerBase getPlaybackState(MediaSourceType sourceKind, boolean forcePlayerInfo, ZoneId zone) {
        return PlayerRegistry.playerInstance;
    }

    protected boolean playNext(boolean auto, ZoneId zone) {
        if (sourceType == MediaSourceType.GOOGLE_PLAY_MEDIA) {
            // At the last track with REPEAT_ALL it wraps to 0; otherwise REPEAT_ONE replays
            // currentIndex; otherwise it advances by one.
            if (getCurrentIndex() + 1 >= queue.size() && getRepeatMode() == RepeatMode.REPEAT_ALL) {
                //end of playlist reached
                this.setCurrentTrack(this.getTrackAt(0));
                // currentTrack is set before the attempt, so it points at track 0 even if
                // streaming fails.
                return playIndex(0, zone);
            } else if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                this.setCurrentTrack(this.getTrackAt(this.getCurrentIndex()));
                return playIndex(this.getCurrentIndex(), zone);
            } else {
                int newIndex = getCurrentIndex() + 1;
                if (newIndex >= queue.size()) {
                    // Past the end with repeat off, it wraps only when shuffle is on or the step
                    // is automatic. Example: with five tracks, currentIndex 4 and auto false, the
                    // index becomes -1 and false is returned; a later call starts at 0.
                    if (isShuffleEnabled() || auto) {
                        newIndex = 0;
                    } else {
                        //ensure the following play starts at the beginning of the list
                        this.setCurrentIndex(-1);
                        return false;
                    }
                }
                return playIndex(newIndex, zone);
            }
        }
        return false;
    }

    protected boolean startSource(MediaSourceType sK, ZoneId zone, boolean next) {
        if (sK == MediaSourceType.GOOGLE_PLAY_MEDIA && queue != null) {
            // next true restarts the queue from index 0. next false replays currentIndex through
            // playPrevious(false), which acts only when sourceType is GOOGLE_PLAY_MEDIA.
            if (next) {
                this.setCurrentIndex(0);
                return playIndex(0, zone);
            }

            return playPrevious(false, zone);
        }

        return false;
    }

    /**
     * @param index the index being played
     * @return True if playback started successfully, false otherwise.
     */
    private boolean playIndex(int index, ZoneId zone) {
        // Works like playTrackAt but retries forward. A failure counts an error and, while retries
        // remain, calls playNext(false). Bad tracks are skipped onward until one plays, the end is
        // reached without wrapping, or ten failures stop playback; with REPEAT_ONE the same index
        // is retried until that limit.
        this.setCurrentIndex(index);
        GooglePlayTrack track = this.getTrackAt(index);
        try {
            String trackName = track.getTrackName();
            String albumName = track.getAlbumNameForCurrentTrack();
            String artistName = track.getArtistNameForCurrentTrack();
            String url = library.getStreamUrl(track.getTrackID());
            String albumArtUrl = track.getAlbumArtUrl();

            if (playStream(url, trackName, artistName, albumName, albumArtUrl, sourceType, zone) == FileCheckError.NO_ERROR) {
                this.setCurrentTrack(track);
                return true;
            }

            incrementErrorCount();
            if (shouldRetry(zone)) {
                return playNext(false, zone);
            }
        } catch (GooglePlayMusicException me) {
            GooglePlayErrorCode errorCode = me.getErrorEnum();
            // As in playTrackAt, a connection timeout sends the shared zone command and stops the
            // player service.
            if (errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                PlayerManager.getInstance().dispatchZoneCommand(zone, 9932683, new Object[0]);
                PlayFiController.getInstance().stopPlayerService();
            }
        } catch (Exception e) {
            //ignore exception
        }

        return false;
    }

    protected void addToQueue(GooglePlayTrack track) {
        // Duplicates are allowed. Nothing is added while no queue exists.
        if (queue != null && track != null) {
            queue.add(track);
        }
    }

    protected void addAllToQueue(List<GooglePlayTrack> trackList) {
        if (queue != null && trackList != null && !trackList.isEmpty()) {
            queue.addAll(trackList);
        }
    }

    protected boolean moveQueueItem(int from, int to) {
        // Only the upper bounds are checked here, so from and to must be non-negative.
        if (queue == null || from > queue.size() - 1 || to > queue.size() - 1) {
            return false;
        }

        GooglePlayTrack trackToMove = queue.remove(from);
        queue.add(to, trackToMove);

        ZoneId zone = this.zone == null ? PlayFiController.getInstance().getCurrentZone() : this.zone;
        // currentIndex is adjusted only while the zone is playing or paused this source.
        if (currentTrack != null && (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone)) && PlayerManager.getInstance().getSourceKind(zone) == MediaSourceType.GOOGLE_PLAY_MEDIA) {

            //keep the current index on the playing track
            if (currentIndex == from) {
                currentIndex = to;
            } else if (currentIndex == to) {
                if (from < currentIndex) {
                    currentIndex -= 1;
                } else {
                    currentIndex += 1;
                }
            } else if (from < currentIndex && currentIndex < to) {
                currentIndex--;
            } else if (from > currentIndex && currentIndex > to) {
                currentIndex++;
            }
        }
        return true;
    }

    protected String getSupportUrl() {
        // Fixed help page address; nothing about it is read from the device or the library.
        return "https://support.google.com/accounts/answer/185833?hl=en";
    }

    protected String getAppPackageName() {
        // Returns a fixed package name; nothing is checked on the device.
        return "com.google.android.music";
    }

    protected String getPasswordRecoveryUrl() {
        return "https://www.google.com/accounts/recovery/";
    }

    /**
     * Holds the singleton instance.
     */
    protected static class InstanceHolder {
        /**
         * Holder-class idiom: the instance is created when InstanceHolder is first initialised, on
         * first access through getInstance.
         */
        private static final GooglePlayMusicManager2 INSTANCE = new GooglePlayMusicManager2();
    }
}
