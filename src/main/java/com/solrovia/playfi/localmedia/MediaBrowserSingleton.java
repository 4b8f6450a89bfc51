/*
 * Reads the device's local audio library from the Android MediaStore content provider and turns
 * each row into a SongMetadata. The library covers songs, podcasts, albums, artists, genres,
 * folders and playlists. It also forwards queue operations to one PlayQueue and keeps the shared
 * PlayerManager's repeat and shuffle settings in step with that queue. initialize must run before
 * any query, because it stores the Context every query uses, fetches the player and creates the
 * four cached top-level lists. reset clears the queue and those lists and drops the callback and
 * listener, but keeps the Context and player. Top-level list getters fill their cached list only
 * when it is empty or a refresh is requested, while per-item queries build a new list on every
 * call; playlist edits write provider rows and then reload the Playlist2 so its in-memory songs
 * match.
 */
package com.solrovia.playfi.localmedia;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solrovia.playfi.queue.PlayQueue;
import com.solrovia.playfi.queue.PlayerEventListener;
import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements PlayerEventListener for its own PlayQueue, so the queue's player-facing callbacks
 * come back into the overrides further down this class.
 */
class MediaBrowserSingleton implements PlayerEventListener {

    // region Constants.
    private final String logTag = "sdk";
    /**
     * Added in front of most log messages so entries from this class can be told apart under the
     * shared tag.
     */
    private final String logPrefix = "PlayFiMediaBrowserSingleton - ";
    // endregion

    // region Singleton.
    @SuppressLint("StaticFieldLeak")
    private static class SingletonHolder {
        /**
         * Created the first time getInstance touches the holder class; JVM class initialisation
         * makes that creation happen exactly once even with concurrent callers. The lint
         * suppression covers the Context this instance later keeps in a field.
         */
        private static final MediaBrowserSingleton instance =
                new MediaBrowserSingleton();
    }

    /**
     * Private so getInstance is the only way to obtain the object; the queue receives this
     * instance as its event listener, which is why the listener overrides must be ready as soon as
     * the queue exists.
     */
    private MediaBrowserSingleton() {
        controller = new PlayQueue("MediaBrowser",
                this);
    }

    static MediaBrowserSingleton getInstance() {
        return SingletonHolder.instance;
    }
    // endregion

    // region Member Variables.
    private ArrayList<SongMetadata> albums;
    /**
     * Like albums above, these cached top-level lists are null until initialize creates them, are
     * filled lazily by the matching getTopLevel method, and are only emptied, never nulled, by
     * reset.
     */
    private ArrayList<SongMetadata> artists;
    private ArrayList<SongMetadata> folders;
    private ArrayList<SongMetadata> genres;

    /**
     * Receives diagnostic text and errors from the folder scan in getTopLevelFolders; when null
     * those messages are dropped. reset sets it back to null.
     */
    private ResponseCallback callback;
    private Context context;
    private PlayerManager player;
    /**
     * One-shot observer: releaseListener, a successful playQueue and reset each call
     * onLibraryChanged once and then set it to null, so a new listener must be registered to hear
     * the next change.
     */
    private LibraryListener listener;
    /**
     * Set by initialize and cleared by reset; it is only reported through isInitialized, and no
     * query checks it before running.
     */
    private boolean initialized;

    /**
     * Maps an album id to the art URI read from the albums table; only the pre-P query path of
     * getAlbumArtUrl stores entries, and reset empties the map.
     */
    private final HashMap<String, String> albumArtCache = new HashMap<>();
    // endregion

    // region Project Variables.
    private MediaCategory category;
    /**
     * Holds the queue itself, including order, playing position, shuffle and repeat; most queue
     * methods below only forward to it and, where needed, convert its error enum.
     */
    private final PlayQueue controller;
    // endregion

    private List<Playlist2> playlists;

    // region Business Logic Methods.
    void sendPlayerCommand(ZoneId zoneId) {
        // Sends the given numeric command for the zone with the LocalPlayerController singleton as
        // its only argument. initialize calls this for the current zone; player must already be
        // set, so it cannot run before initialize has fetched the PlayerManager.
        player.dispatchZoneCommand(zoneId, 3917404,
                new Object[]{LocalPlayerController.getInstance()});
    }

    void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    void setListener(LibraryListener listener) {
        this.listener = listener;
    }

    /**
     * This overload and the next ignore every argument and return the same shared registry
     * instance, so the kind, the decode flag and the zone make no difference to the result.
     */
    PlayerBase getPlayer(MediaSourceType kind, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    PlayerBase getPlayer(MediaSourceType kind, boolean getDecodedFile, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    void setCategory(MediaCategory category) {
        this.category = category;
    }

    MediaCategory getCategory() {
        return category;
    }

    /**
     * Reloads the playlist's songs from the provider through the stored Context; renamePlaylist
     * calls it just before copying so the copy reflects the current provider rows.
     */
    void refreshPlaylist(Playlist2 playlist) {
        playlist.loadSongs(context);
    }

    /**
     * Notifies the one-shot listener and clears it; a second call without a new listener in
     * between does nothing.
     */
    void releaseListener() {
        if (listener != null) {
            listener.onLibraryChanged();
            listener = null;
        }
    }

    /**
     * Moves the queue to the given index and turns the queue's PlaybackError into the player-side
     * FileCheckError through the ordinal mapping below.
     */
    FileCheckError goToIndex(int index, ZoneId zoneId) {
        PlaybackError error = controller.goToIndex(index, zoneId);
        return toPlayerError(error);
    }

    /**
     * Maps by position, not by name: the PlaybackError ordinal picks the FileCheckError at the
     * same index, so both enums must keep matching constants in the same order. Example: ordinal 0
     * returns the first FileCheckError constant, while an ordinal at or beyond
     * FileCheckError.values().length falls back to INVALID_METADATA.
     */
    private FileCheckError toPlayerError(PlaybackError error) {
        FileCheckError[] values = FileCheckError.values();
        return values.length > error.ordinal() ? values[error.ordinal()] : FileCheckError.INVALID_METADATA;
    }

    /**
     * Returns the queue's own PlaybackError unchanged, unlike goToIndex and playQueue, which
     * convert theirs to FileCheckError.
     */
    PlaybackError addSongToNextInQueue(SongMetadata songMetadata, ZoneId zoneId) {
        return controller.addTrackToNextInQueue(songMetadata, zoneId);
    }

    /**
     * Short-circuits: for any kind other than LOCAL_MEDIA the queue is not touched and false is
     * returned. Otherwise the queue restarts, paused when pauseOnStart is true, and the result is
     * true only if the restart reported NO_ERROR.
     */
    boolean startLocalPlayback(final MediaSourceType kind, ZoneId zoneId, boolean pauseOnStart) {
        return kind == MediaSourceType.LOCAL_MEDIA &&
                controller.restartPlayQueue(pauseOnStart, zoneId) == PlaybackError.NO_ERROR;
    }

    List<SongMetadata> getQueue() {
        return controller.getDisplayQueue();
    }

    int getPlayingPosition() {
        return controller.getPlayingPosition();
    }

    RepeatMode getRepeatMode() {
        return controller.getRepeatMode();
    }

    boolean isShuffling() {
        return controller.isShuffle();
    }

    /**
     * Logs the queue's result and reduces it to a boolean, so the specific error is visible only
     * in the debug log.
     */
    boolean goToPreviousTrack(ZoneId zoneId) {
        PlaybackError error = controller.goToPreviousTrack(zoneId);
        LocalLog.logDebug(logTag, logPrefix + "goToPreviousTrack: " + error);
        return error == PlaybackError.NO_ERROR;
    }

    /**
     * Cycles OFF to ALL, ALL to ONE and ONE back to OFF. Entering ONE also switches shuffle off
     * when it is on, so repeat-one and shuffle are not left active together; the shuffle call
     * passes false for the repeat flag so it cannot push repeat back to ALL.
     */
    void toggleRepeat() {
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
            case REPEAT_ALL:
                setRepeatMode(RepeatMode.REPEAT_ONE);
                if (isShuffling()) {
                    setShuffleAndRepeat(false, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends to the end of the queue without a play flag; the three-argument overload in the
     * queue section lets the caller pass one.
     */
    PlaybackError enqueueSong(SongMetadata metaData, ZoneId zoneId) {
        return controller.addTrackToEndOfQueue(metaData, zoneId);
    }

    /**
     * Lets the queue follow a playlist whose provider id changed, as happens when renamePlaylist
     * recreates a playlist under a new id.
     */
    void updatePlaylistId(final String oldPlaylistId, final String newPlaylistId) {
        controller.updateCurrentPlayQueuePlaylistId(oldPlaylistId, newPlaylistId);
    }

    FileCheckError playQueue(List<SongMetadata> nextSongs, int startIndex, boolean isClickAction,
            ZoneId zoneId) {

        // Replaces the queue with nextSongs, starting at startIndex; isClickAction is passed
        // through unchanged to the queue.
        PlaybackError error = controller.startTracks(nextSongs, startIndex, isClickAction, zoneId);
        // Only a successful start fires and clears the one-shot listener; a failed start leaves it
        // registered for the next attempt.
        if (error == PlaybackError.NO_ERROR && listener != null) {
            listener.onLibraryChanged();
            listener = null;
        }
        return toPlayerError(error);
    }

    // Move an index in the playQueue. "from" is original index, "to" is the new index.
    void moveQueueItem(int from, int to) {
        controller.movePlayQueueItem2(from, to);
    }

    androidx.core.util.Pair<SongMetadata, Boolean> removeTrackFromQueue(int index, ZoneId zoneId) {
        return controller.removeTrackFromQueue2(index, zoneId);
    }

    /**
     * Tears down in this order: the queue is cleared with no zone, the four cached lists are
     * emptied (null-checked because they exist only after initialize), the callback is dropped,
     * and the listener gets one last onLibraryChanged. context and player are kept, so queries
     * still work afterwards and the emptied lists are simply reread on next access.
     */
    void reset() {
        initialized = false;
        controller.clearPlayQueue(null);
        if (albums != null) {
            albums.clear();
        }
        if (artists != null) {
            artists.clear();
        }
        if (folders != null) {
            folders.clear();
        }
        if (genres != null) {
            genres.clear();
        }
        callback = null;
        if (listener != null) {
            listener.onLibraryChanged();
            listener = null;
        }

        // Dropping cached art means the next getAlbumArtUrl call for each album queries the
        // provider again on releases that use the cache.
        albumArtCache.clear();

        // Only a request to the runtime to reclaim the released lists and cache; nothing here
        // depends on a collection actually running.
        System.gc();
    }

    /**
     * Must run before any query or player call, because those dereference context, player and the
     * four lists. Each call replaces the lists with fresh empty ones, so any previously cached
     * top-level results are discarded.
     */
    void initialize(Context context) {
        initialized = true;
        this.context = context;
        player = PlayerManager.getInstance();

        // Depends on player being assigned on the line above; the command targets whichever zone
        // the controller reports as current at the moment of this call.
        sendPlayerCommand(PlayFiController.getInstance().getCurrentZone());

        albums = new ArrayList<>();
        artists = new ArrayList<>();
        folders = new ArrayList<>();
        genres = new ArrayList<>();
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * Fixed key that getSongsByArtist stores in each song's genre-name field in place of a real
     * grouping name.
     */
    String getAllSongsKey() {
        return "all_songs";
    }
    // endregion

    // region Metadata Playback Listener Methods.
    @Override
    public boolean isSupported(ZoneId zoneId) {
        return player.isShuffling(zoneId);
    }

    @Override
    public int getDeviceCapacity(ZoneId zoneId) {
        return player.getDuration(zoneId);
    }

    @Override
    public PlaybackError checkFileFormat(SongMetadata metadata, ZoneId zoneId) {
        FileCheckError error = player.playLocalMedia(metadata, zoneId);
        return toPlaybackError(error);
    }

    /**
     * Reverse of toPlayerError: the FileCheckError ordinal selects the PlaybackError at the same
     * index, falling back to PlaybackError.INVALID_METADATA when there is no constant at that
     * index.
     */
    private PlaybackError toPlaybackError(FileCheckError error) {
        PlaybackError[] values = PlaybackError.values();
        return values.length > error.ordinal() ? values[error.ordinal()] : PlaybackError.INVALID_METADATA;
    }

    @Override
    public boolean isBusy(ZoneId zoneId) {
        return player.getSourceKind(zoneId) == MediaSourceType.LOCAL_MEDIA;
    }

    @Override
    public boolean isConnected(ZoneId zoneId) {
        // Counts a zone as connected while its player is either playing or paused; a stopped or
        // idle zone reports false.
        return player.isPlaying(zoneId) || player.isPaused(zoneId);
    }

    @Override
    public void onPlaybackStarted(ZoneId zoneId) {
        player.resume(zoneId);
    }

    @Override
    public void onPlaybackStopped(ZoneId zoneId) {
        player.pause(zoneId);
    }

    @Override
    public void onPlaybackError(ZoneId zoneId) {
        player.resume(zoneId);
    }

    /**
     * isSkip is passed through unchanged to the queue; as with goToPreviousTrack, only NO_ERROR
     * counts as success, and the detailed error goes to the debug log.
     */
    boolean goToNextTrack(boolean isSkip, ZoneId zoneId) {
        PlaybackError error = controller.goToNextTrack(isSkip, zoneId);
        LocalLog.logDebug(logTag, logPrefix + "goToNextTrack: " + error);
        return error == PlaybackError.NO_ERROR;
    }

    /**
     * Writes the mode to the queue first and then to the player's local-media source settings, so
     * both hold the same value. toggleRepeat and setShuffleAndRepeat route every repeat change
     * through here.
     */
    void setRepeatMode(RepeatMode mode) {
        controller.setRepeatMode(mode);
        player.setSourceSettings(MediaSourceType.LOCAL_MEDIA, mode);
    }

    /**
     * Applies shuffle to the queue first. Only when shuffle is being turned on, changeToRepeatAll
     * is true and the queue is in REPEAT_ONE does repeat move to REPEAT_ALL. Example: turning
     * shuffle on from REPEAT_ONE with the flag set gives REPEAT_ALL; with the flag false, repeat
     * stays REPEAT_ONE. The player's local-media source is told the new shuffle state last.
     */
    void setShuffleAndRepeat(boolean isShuffle, boolean changeToRepeatAll) {
        controller.setShuffle(isShuffle);
        if (isShuffle && changeToRepeatAll
                && controller.getRepeatMode() == RepeatMode.REPEAT_ONE) {
            // Update repeat if shuffle was set on
            setRepeatMode(RepeatMode.REPEAT_ALL);
        }
        player.setSourceEnabled(MediaSourceType.LOCAL_MEDIA, isShuffle);
    }
    // endregion

    // region SQLite Query Methods.
    private List<SongMetadata> getSongsList() {
        // Collects every audio row flagged as music whose file path ends in a supported extension,
        // sorted by title. Genre fields and album art hold fixed placeholder strings, so a caller
        // that needs art must resolve it separately. A null cursor or zero rows gives an empty
        // list, never null.
        ArrayList<SongMetadata> result = new ArrayList<>();
        // The selection string and its arguments are built from the same category, so the count of
        // placeholders always matches the six extension patterns.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                getSelectionForCategory(MediaCategory.SONGS),
                getSupportedExtensions(MediaCategory.SONGS),
                getSortOrder(MediaCategory.SONGS));

        if (cursor != null) {
            int cursorCount = cursor.getCount();
            LocalLog.logError(logTag, logPrefix + "getSongsList - cursorCount: " + cursorCount);
            if (cursorCount > 0 && cursor.moveToFirst()) {
                do {
                    String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    result.add(new SongMetadata("genreName", "genreId", artistName, artistId,
                            albumName, albumId, "albumArtURI", trackId, songName, songLocation));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            LocalLog.logInfo(logTag, "getSongsList - Cursor was NULL!");
        }
        return result;
    }

    /**
     * Same scan as getSongsList, but the podcast flag replaces the music flag in the selection;
     * the extension list and the title sort are identical.
     */
    private List<SongMetadata> getPodcastsList() {
        ArrayList<SongMetadata> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                getSelectionForCategory(MediaCategory.PODCASTS),
                getSupportedExtensions(MediaCategory.PODCASTS),
                getSortOrder(MediaCategory.PODCASTS));

        if (cursor != null) {
            int cursorCount = cursor.getCount();
            LocalLog.logError(logTag, logPrefix + "getPodcastsList - cursorCount: " + cursorCount);
            if (cursorCount > 0 && cursor.moveToFirst()) {
                do {
                    String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    result.add(new SongMetadata("genreName", "genreId", artistName, artistId,
                            albumName, albumId, "albumArtURI", trackId, songName, songLocation));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            LocalLog.logInfo(logTag, "getPodcastsList - Cursor was NULL!");
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when playlistId is not a number. -1 is the failure
     * sentinel, so a playlistId of "-1" also yields null; every other id returns a list, possibly
     * empty, of member rows in play_order order.
     */
    private List<SongMetadata> getPlaylistSongs(String playlistId, String playlistName) {
        long id = -1;
        try {
            id = Long.valueOf(playlistId);
        } catch (NumberFormatException e) {
            LocalLog.logInfo(logTag, "Error on converting id to long", e);
            LocalLog.logException(new IllegalArgumentException("getSongsOfAPlaylist - Error " +
                    "converting String id to int [" + playlistId + "]"));
        }
        if (id == -1) {
            return null;
        }

        // Addresses the members of one playlist on the external volume; the add and remove methods
        // target the same form of URI.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);

        Cursor cursor = context.getContentResolver().query(uri,
                MediaProjections.PLAYLIST_MEMBER_PROJECTION,
                null,
                null, "play_order");
        List<SongMetadata> songsList = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long audioId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Here the track id is the member row's own _ID, while the audio id is the
                    // underlying media row. The delete in removeSongFromPlaylist matches on the
                    // track id, and the add methods compare audio ids and read play orders.
                    long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID));
                    int playOrder = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
                    // The playlist's name and id fill the first two fields, the slots where other
                    // queries put genre values.
                    songsList.add(new SongMetadata(playlistName, playlistId, artistName, artistId, albumName, albumId, "albumArtURI",
                            audioId, songName, songLocation, trackId, playOrder));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            LocalLog.logInfo(logTag, "PlayFiMediaBrowserSingleton - Cursor was NULL!");
        }
        return songsList;
    }

    /**
     * Builds the members directory of one genre by appending the id and the members path segment
     * to the external genres URI; for an id of 12 it ends in "/12/members". The id is inserted as
     * given, without any check.
     */
    private Uri getGenreMembersUri(String Id) {
        return Uri.parse(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString() + "/" + Id +
                "/" + MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY);
    }

    /**
     * Queries the genre's member rows sorted by title and keeps only rows flagged as music or
     * podcast. The genre name and id become the first two fields of each song, and the result is
     * never null.
     */
    ArrayList<SongMetadata> getGenreSongs(String genreID, String genreName) {
        // For our uses here, a genre is like a data structure called a playlist.
        ArrayList<SongMetadata> result = new ArrayList<>();

        Uri uri = getGenreMembersUri(genreID);
        // Releases above Q sort by plain ascending title, while Q and earlier use the COLLATE
        // LOCALIZED form; getSortOrder makes the same split.
        Cursor cursor = context.getContentResolver().query(uri, MediaProjections.SONG_PROJECTION, null, null,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Media.TITLE + " ASC" : MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    boolean isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1;
                    boolean isPodcast = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST)) == 1;
                    if (isMusic || isPodcast) {
                        String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        result.add(new SongMetadata(genreName, genreID, artistName, artistId, albumName, albumId,
                                "albumArtURI", trackId, songName, songLocation));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Lists the albums whose artist id equals the argument. Each album becomes a SongMetadata
     * whose track-id slot holds the numeric album id, or -1 when the id is null, and whose artist
     * id is the value passed in.
     */
    ArrayList<SongMetadata> getAlbumsByArtist(String artist) {
        ArrayList<SongMetadata> albums = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaProjections.ALBUM_PROJECTION,
                MediaStore.Audio.AlbumColumns.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artist)},
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String albumID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                    long trackId = albumID == null ? -1 : Long.parseLong(albumID);
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
                    String albumArtURI = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
                    SongMetadata metadata = new SongMetadata("genre", "genreId", artistName, artist, albumName, albumID, albumArtURI,
                            trackId, "songName", "songURI");

                    // Runs when the provider left ALBUM_ART empty. The URI then comes from
                    // getAlbumArtUrl, which builds it from the id on newer releases and queries
                    // and caches it on older ones.
                    if (albumID != null && TextUtils.isEmpty(metadata.getAlbumArtURI())) {
                        metadata.setAlbumArtURI(getAlbumArtUrl(albumID));
                    }
                    albums.add(metadata);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return albums;
    }

    int getPlaylistSize(Playlist2 playlist) {
        return playlist.getCount(context);
    }

    /**
     * Returns songs whose artist id matches, sorted by title, keeping only music or podcast rows;
     * each song carries getAllSongsKey in its genre-name field.
     */
    ArrayList<SongMetadata> getSongsByArtist(String artistId) {
        ArrayList<SongMetadata> userSelected = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)},
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Media.TITLE + " ASC" : MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    boolean isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1;
                    boolean isPodcast = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST)) == 1;
                    if (isMusic || isPodcast) {
                        String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String artist_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                        String album_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        userSelected
                                .add(new SongMetadata(getAllSongsKey(), "genreId", artistName, artist_id, album_name, albumId,
                                        "albumArtURI", trackId, songName, songLocation));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return userSelected;
    }

    /**
     * A null album id returns an empty list at once. Otherwise the art URI is resolved once,
     * before the song query, and shared by every song in the album, and the songs are ordered by
     * track number ascending.
     */
    ArrayList<SongMetadata> getSongsByAlbum(String album_id) {
        ArrayList<SongMetadata> userSelected = new ArrayList<>();
        if (album_id == null) {
            return userSelected;
        }

        String albumArt = null;
        // Above P the URI is the albumart base with the id appended, so id 42 ends in
        // /albumart/42; this needs a numeric id or parseLong throws. On P and earlier the albums
        // table is read, and art stays null when no row matches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            albumArt = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(album_id)).toString();
        } else {
            Cursor cursor2 = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART},
                    MediaStore.Audio.Albums._ID + "=?",
                    new String[]{album_id}, null);
            if (cursor2 != null) {
                int cursorCount = cursor2.getCount();
                if (cursorCount > 0 && cursor2.moveToFirst()) {
                    albumArt = cursor2.getString(0);
                }
                cursor2.close();
            }
        }

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{album_id},
                MediaStore.Audio.Media.TRACK + " ASC");

        if (cursor != null) {
            int cursorCount = cursor.getCount();
            if (cursorCount > 0 && cursor.moveToFirst()) {
                do {
                    boolean isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1;
                    boolean isPodcast = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST)) == 1;
                    if (isMusic || isPodcast) {
                        String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        userSelected
                                .add(new SongMetadata("genre", "genreId", artistName, artistId, albumName, albumId, albumArt, trackId, songName, songLocation));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return userSelected;
    }

    /**
     * Scans every audio row with no selection and matches on the name of the directory that
     * directly holds each file, compared ignoring case. Two folders with the same last path
     * segment in different places are therefore merged. Matching music or podcast rows are
     * labelled with the folderName argument and sorted by song name at the end.
     */
    ArrayList<SongMetadata> getSongsInFolder(String folderName) {
        ArrayList<SongMetadata> userSelected = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String songUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (songUri != null) {
                        int lastIndexOfSlash = songUri.lastIndexOf("/");
                        // Example: for /storage/Music/Rock/song.mp3 the last slash sits just
                        // before song.mp3. Searching back from one character before it finds the
                        // slash in front of Rock, and adding one gives Rock's first letter, so the
                        // substring is "Rock".
                        int lastIndexOfSecondToLastSlash = songUri.lastIndexOf("/", lastIndexOfSlash - 1) + 1;
                        String folderNameFromSongUri = songUri.substring(lastIndexOfSecondToLastSlash, lastIndexOfSlash);
                        if (folderNameFromSongUri.equalsIgnoreCase(folderName)) {
                            boolean isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1;
                            boolean isPodcast = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST)) == 1;
                            String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            LocalLog.logDebug(logTag, "title: " + songName + ", isMusic: " + isMusic +
                                    ", isPodcast: " + isPodcast);
                            if (isMusic || isPodcast) {
                                String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                userSelected
                                        .add(new SongMetadata(folderName, "genreId", artistName, artistId, albumName, albumId, "albumArtURI",
                                                trackId, songName, songLocation));
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Sort the userSelected list.
        Collections.sort(userSelected, new SongNameComparator());
        return userSelected;
    }

    /**
     * Builds a where clause of the form flag<>0 AND (path like ? OR path like ? ...), with one
     * placeholder per supported extension and OR only between them. For SONGS, with six
     * extensions, that is is_music<>0 AND followed by six _data like ? terms, filled by the
     * extension array passed as selectionArgs.
     */
    private String buildSelection(MediaCategory type, String songType) {
        final StringBuilder selection = new StringBuilder();
        selection.append(songType).append("<>0 AND (");
        String[] extensions = getSupportedExtensions(type);
        if (extensions != null) {
            for (int i = 0, size = extensions.length; i < size; i++) {
                selection.append(MediaStore.Audio.Media.DATA).append(" like ? ");
                // Skips OR after the last pattern, so with six extensions it is written after
                // indexes 0 to 4 only.
                if (i < size - 1) {
                    selection.append("OR ");
                }
            }
        }
        selection.append(")");
        return selection.toString();
    }

    /**
     * Only SONGS and PODCASTS have a filter; any other category gets null, which makes the query
     * select every row.
     */
    private String getSelectionForCategory(MediaCategory type) {
        switch (type) {
            case SONGS:
                return buildSelection(MediaCategory.SONGS, MediaStore.Audio.Media.IS_MUSIC);
            case PODCASTS:
                return buildSelection(MediaCategory.PODCASTS, MediaStore.Audio.Media.IS_PODCAST);
        }
        return null;
    }

    /**
     * LIKE patterns that each match a path ending in the extension, the leading % matching any
     * prefix. buildSelection reads this same array to write its placeholders, which keeps the two
     * counts equal; other categories get null.
     */
    private String[] getSupportedExtensions(MediaCategory type) {
        switch (type) {
            case SONGS:
            case PODCASTS:
                return new String[]{"%.wav", "%.mp3", "%.m4a", "%.aac", "%.flac", "%.asf"};
        }
        return null;
    }

    /**
     * Returns an ascending order on title, artist, album or genre name, using the same split
     * around Q as the inline sort strings elsewhere. FOLDERS, PLAYLISTS and SEARCH get null, which
     * leaves the provider's default order.
     */
    private String getSortOrder(MediaCategory type) {
        switch (type) {
            case SONGS:
            case PODCASTS:
                return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Media.TITLE + " ASC" : MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC";
            case ARTISTS:
                return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Artists.ARTIST + " ASC" : MediaStore.Audio.Artists.ARTIST + " COLLATE LOCALIZED ASC";
            case ALBUMS:
                return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Albums.ALBUM + " ASC" : MediaStore.Audio.Albums.ALBUM + " COLLATE LOCALIZED ASC";
            case GENRES:
                return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Genres.NAME + " ASC" : MediaStore.Audio.Genres.NAME + " COLLATE LOCALIZED ASC";
        }
        return null;
    }
    // endregion

    // region Base Tab Query Methods.
    int addSongsToPlaylist(Playlist2 playlist, List<SongMetadata> songsToBeAdded) {

        // 1. Error detection.
        int numberInserted  = 0;
        // Returns -1 when either argument is null; otherwise returns the number of songs it
        // inserted. New rows continue after the play order of the last loaded song: if that is 7
        // and two new songs arrive, they get play orders 8 and 9 and the result is 2. A song whose
        // audio id already appears among the loaded songs is skipped and not counted.
        LocalLog.logDebug(logTag, logPrefix + "addSongsToPlaylist - playlist: " + (playlist != null ? playlist.getName() + " ID: " +
                playlist.getId() : null));
        if (playlist == null || songsToBeAdded == null) {
            return -1;
        }

        // 2. Refresh the playlist to be able to know how big it is.
        playlist.loadSongs(context);

        // Stays 0 for an empty playlist, so the first inserted song gets play order 1.
        int value = 0;
        if (playlist.getSongs().size() > 0){
            // Start from the play order of the last song.
            value = playlist.getSongs().get(playlist.getSongs().size() - 1).getPlayOrder();
        }

        // 3. Insert each song.
        for (SongMetadata songToBeAdded : songsToBeAdded) {

            // 3A. Check if that song is already in the playlist.
            boolean uniqueAudioId = true;
            // Compares against the songs loaded before the loop; this is a linear scan per
            // candidate, so cost grows with the playlist size times the number of songs offered.
            for (SongMetadata existingSong : playlist.getSongs()) {
                if (existingSong.getAudioId() == songToBeAdded.getAudioId()) {
                    uniqueAudioId = false;
                    LocalLog.logVerbose(logTag, logPrefix + "addSongsToPlaylist - skip " +
                            "Track \"" + existingSong.getSongName() + "\" already added. " +
                            "Trying to add \"" + songToBeAdded.getSongName() + "\"");
                    break;
                }
            }

            if (uniqueAudioId) {

                // 3B. Actually do the insertion of each song that is unique.
                numberInserted++;
                // The insert target depends only on the playlist id, so every song in this call
                // goes to the same members URI.
                Uri addToEndUri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                        playlist.getId());
                value += 1;
                ContentValues cv = new ContentValues();
                // Add this song to the end of the playlist.
                LocalLog.logWarning(logTag, logPrefix + "addSongsToPlaylist - " +
                        playlist.getName() + ", Playlist ID: " + playlist.getId() +
                        " Playlist members URI: " + addToEndUri +
                        " - Trying to add \"" + songToBeAdded.getSongName() + "\" with Audio ID: " +
                        songToBeAdded.getAudioId() + ", end play_order is " + value);
                cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, value);
                cv.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songToBeAdded.getAudioId());
                // numberInserted was already incremented before this insert, so the count reflects
                // songs that passed the duplicate test.
                context.getContentResolver().insert(addToEndUri, cv);
            }
        }

        // 4. Refresh the playlist.
        playlist.loadSongs(context);

        // 5. Return the number inserted.
        return numberInserted;
    }

    /**
     * Deletes the member row whose _ID equals the song's track id, which for songs loaded by
     * getPlaylistSongs is the member row id rather than the audio id. Returns the provider's
     * deleted-row count, after reloading the playlist.
     */
    int removeSongFromPlaylist(Playlist2 playlist, SongMetadata songToBeRemoved) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
        LocalLog.logWarning("temp3", "removeSongFromPlaylist - " + playlist.getName() + " - " +
                "Trying to remove \"" + songToBeRemoved.getSongName() + "\" with Audio ID: " +
                songToBeRemoved.getAudioId() + ", Track ID: " + songToBeRemoved.getTrackId());

        // The id is concatenated into the where clause as a number, so no selection arguments are
        // needed.
        int numberRemoved = context.getContentResolver().delete(uri,
                MediaStore.Audio.Playlists.Members._ID + " = " + songToBeRemoved.getTrackId(), null);

        // Refresh the playlist.
        playlist.loadSongs(context);

        // Return the number removed.
        return numberRemoved;
    }

    /**
     * songtoMove and songToSwap are positions in the loaded song list. On API 15 and earlier they
     * are first converted to those songs' play-order values, which requires both to be valid list
     * indexes. Later releases pass the positions straight to moveItem, and either way the playlist
     * is reloaded and moveItem's result is returned.
     */
    boolean reorderSongInPlaylist(Playlist2 playlist, int songtoMove, int songToSwap) {
        boolean result;
        LocalLog.logWarning("temp3", "reorderSongInPlaylist - Playlist: \"" + playlist.getName() + "\" ID: " + playlist.getId() + ", From: " +
                songtoMove + ", To: " + songToSwap + ", SDK_INT: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int from = playlist.getSongs().get(songtoMove).getPlayOrder();
            int to = playlist.getSongs().get(songToSwap).getPlayOrder();
            result = MediaStore.Audio.Playlists.Members.moveItem(context.getContentResolver(), playlist.getId(), from, to);
        } else {
            result = MediaStore.Audio.Playlists.Members.moveItem(context.getContentResolver(), playlist.getId(), songtoMove, songToSwap);
        }
        // Refresh the playlist.
        playlist.loadSongs(context);
        return result;
    }

    /**
     * Return codes: -1 for a null playlist, a null or empty name, or when the newly created
     * playlist cannot be found; -2 when a playlist already has newName, ignoring case; otherwise
     * the new playlist id. The rename creates a playlist under the new name, copies the songs,
     * deletes the old one, and then updates the passed Playlist2 in place.
     */
    int renamePlaylist(Playlist2 playlist, String newName) {
        if (playlist == null) {
            return -1;
        }
        if (newName == null || newName.contentEquals("")) {
            // Cannot write null or blank value to Media Provider.
            return -1;
        }

        // For rename, we have to first create a playlist with the name and copy over all the songs from the old.
        // Then, we have to delete the old one.

        // Get the list of playlist names so we can check to see whether any of them are the same as the new name.
        String[] PLAYLIST_PROJECTION = new String[]{MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME};

        // This duplicate-name check repeats the one inside createPlaylist, so the method can
        // return -2 before creating anything.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PLAYLIST_PROJECTION,
                null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    if (newName.equalsIgnoreCase(name)) {
                        LocalLog.logWarning(logTag, logPrefix + "renamePlaylist - Warning!!! There was a playlist with the same name!!! Name is \"" + name + "\"");
                        cursor.close();
                        return -2;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        LocalLog.logVerbose(logTag, logPrefix + "About to rename playlist " + playlist.getName() + " to: " + newName + ", has ID: " + playlist.getId());

        // Create new playlist that will hold the same songs.
        int playlistId = createPlaylist(newName);

        // Add all songs from the old to the new playlist.
        LocalLog.logDebug(logTag, logPrefix + "renamePlaylist - Created new playlist " + newName + " which has ID: " + playlistId);
        Playlist2 newPlaylist = null;
        // createPlaylist's own -1 and -2 codes skip the copy and are returned unchanged through
        // the else branch below.
        if (playlistId != -1 && playlistId != -2) {
            // getPlaylists clears and refills the shared playlists list, so a list a caller
            // obtained earlier from it changes contents as a side effect of this lookup.
            for (Playlist2 candidate : getPlaylists()) {
                if (candidate.getId() == playlistId) {
                    LocalLog.logDebug(logTag, logPrefix + "renamePlaylist - found new playlist " + candidate.getName() + " which has ID: " + candidate.getId());
                    newPlaylist = candidate;
                    break;
                }
            }
            if (newPlaylist != null) {
                // Re-read songs from old playlist in database so we know that they are all definitely there.
                refreshPlaylist(playlist);
                ArrayList<SongMetadata> oldPlaylistSongs = playlist.getSongs();
                LocalLog.logDebug(logTag, logPrefix + "renamePlaylist - going to add tracks to playlist: " + oldPlaylistSongs.size());
                // The copy happens before the old playlist is deleted, and the songs arrive in
                // their loaded order, so the new playlist keeps the old sequence with play orders
                // starting at 1.
                addSongsToPlaylist(newPlaylist, oldPlaylistSongs);

                // Now that new playlist is populated, delete old playlist.
                deletePlaylist(playlist);
                // Change the name of the old playlist and the playlistId will change too.
                playlist.setName(newName);
                // From here the caller's object points at the new provider row; the old id
                // belonged to the deleted playlist.
                playlist.setId(playlistId);
                return playlistId;
            } else { // Failed to get the new playlist.
                return -1;
            }
        } else { // Playlist was not created so return the ID that it already gave.
            return playlistId;
        }
    }

    /**
     * Returns -1 for null; otherwise returns the number of playlist rows deleted by id, which is 0
     * when no row had that id. The Playlist2 object itself is left unchanged.
     */
    int deletePlaylist(Playlist2 playlist) {
        if (playlist == null) {
            return -1;
        }
        LocalLog.logVerbose(logTag, logPrefix + "Delete playlist called for " + playlist.getName() + ", with ID: " + playlist.getId());
        String[] argA = {playlist.getId() + ""};
        int numberDeleted = context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists._ID + "=?", argA);
        LocalLog.logDebug(logTag, logPrefix + "deletePlaylist - numberDeleted: " + numberDeleted);
        return numberDeleted;
    }

    /**
     * Reuses one list across calls: it is cleared and refilled from the provider on every call,
     * ordered by name, so the returned reference stays the same while its contents change. Each
     * Playlist2 gets only its id and name; songs arrive later through loadSongs.
     */
    List<Playlist2> getPlaylists() {
        if (playlists == null) {
            playlists = new ArrayList<>();
        }

        playlists.clear();

        String[] PLAYLIST_PROJECTION2 = new String[]{MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATA};

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PLAYLIST_PROJECTION2, null, null,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Playlists.NAME + " ASC" : MediaStore.Audio.Playlists.NAME + " COLLATE LOCALIZED ASC");

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // Column indexes follow PLAYLIST_PROJECTION2: 0 is the id, 1 is the name, and
                    // 2 is the data path, which is only logged.
                    playlists.add(new Playlist2(cursor.getLong(0), cursor.getString(1)));
                    LocalLog.logDebug(logTag, logPrefix + "retrievePlaylists() - " + cursor.getLong(0) +
                            ", " + cursor.getString(1) + ", " + cursor.getString(2));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            LocalLog.logInfo(logTag, "PlayFiMediaBrowserSingleton - Cursor was NULL!");
        }
        return playlists;
    }

    // Return the playlist ID, -2 if a playlist with that name exists, -1 on failure.
    int createPlaylist(String name) {
        // Stays -1 unless the inserted row can be read back, so a null insert URI or an empty
        // read-back also yields -1.
        int av = -1;
        if (name == null || name.contentEquals("")) {
            return -1;
        } else {
            String[] PLAYLIST_PROJECTION = new String[]{MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME,
                    MediaStore.Audio.Playlists.DATA};

            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PLAYLIST_PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String name2 = cursor.getString(1);
                        // Names are compared ignoring case, so an existing "Road Trip" makes a
                        // request for "road trip" return -2.
                        if (name.equalsIgnoreCase(name2)) {
                            LocalLog.logWarning(logTag, logPrefix + "createPlaylist - Warning!!! There was a playlist with the same name!!! Name is \"" + name2 + "\"");
                            cursor.close();
                            return -2;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            LocalLog.logVerbose(logTag, logPrefix + "createPlaylist - About to create: " + name);
            ContentValues cv = new ContentValues();
            // Both date columns receive the same current time in milliseconds.
            long current = System.currentTimeMillis();
            cv.put(MediaStore.Audio.Playlists.NAME, name);
            cv.put(MediaStore.Audio.Playlists.DATE_ADDED, current);
            cv.put(MediaStore.Audio.Playlists.DATE_MODIFIED, current);
            // insert returns the new row's URI, or null. The id is then read back by querying that
            // URI rather than by parsing it.
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv);

            LocalLog.logVerbose(logTag, logPrefix + "createPlaylist - uri: " + uri);
            if (uri != null) {
                cursor = context.getContentResolver().query(uri, PLAYLIST_PROJECTION, null, null, null);
                LocalLog.logVerbose(logTag, logPrefix + "createPlaylist - cursor: " + cursor);
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int pos = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
                        // getInt narrows the provider row id to int to match this method's return
                        // type.
                        av = cursor.getInt(pos);
                        LocalLog.logVerbose(logTag, logPrefix + "createPlaylist - playlistId: " + av);
                    }
                    cursor.close();
                }
            }
        }
        LocalLog.logVerbose(logTag, logPrefix + "createPlaylist - Created playlist with ID: " + av);
        return av;
    }

    /**
     * Its return differs from addSongsToPlaylist's: -1 when the audio id is already present,
     * otherwise the playlist size after reloading, not a count of inserted rows. Example: a
     * playlist of 4 songs whose last play order is 4 gets the new song at play order 5, and the
     * method returns 5 once the insert is visible on reload.
     */
    int addSongToPlaylist(Playlist2 playlist, SongMetadata metadata) {
        playlist.loadSongs(context);
        for (SongMetadata m : playlist.getSongs()) {
            // Check to see if the song is unique.
            if (m.getAudioId() == metadata.getAudioId()) {
                LocalLog.logVerbose("temp3", "Track \"" + m.getSongName() + "\" already added. Trying to add \"" + metadata.getSongName() + "\"");
                return -1;
            }
        }
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
        int value = 0;
        if (playlist.getSongs().size() > 0) {
            value = playlist.getSongs().get(playlist.getSongs().size() - 1).getPlayOrder();
        }
        ContentValues cv = new ContentValues();
        LocalLog.logWarning("temp3", "addSongToPlaylist - " + playlist.getName() + " - Trying to add \"" + metadata.getSongName() + "\" with Audio ID: " +
                metadata.getAudioId() + ", end play_order is " + value);
        cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, (value + 1));
        cv.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, metadata.getAudioId());
        context.getContentResolver().insert(uri, cv);
        playlist.loadSongs(context);
        return playlist.getSongs() != null ? playlist.getSongs().size() : 0;
    }

    /**
     * itemId means something different per category: artist id, album id, genre id, folder name,
     * playlist id or search text, and it is ignored for SONGS and PODCASTS. groupName is used only
     * for genres and playlists, as the label stored in each song. Any other category returns null,
     * and so does a non-numeric playlist id.
     */
    List<SongMetadata> getSongsForCategory(MediaCategory type, String itemId, String groupName) {
        switch (type) {
            case SONGS:
                return getSongsList();
            case PODCASTS:
                return getPodcastsList();
            case ARTISTS:
                return getSongsByArtist(itemId);
            case ALBUMS:
                return getSongsByAlbum(itemId);
            case GENRES:
                return getGenreSongs(itemId, groupName);
            case FOLDERS:
                return getSongsInFolder(itemId);
            case PLAYLISTS:
                return getPlaylistSongs(itemId, groupName);
            case SEARCH:
                return searchTracks(itemId);
        }
        return null;
    }
    // endregion

    // region Queue Query Methods.

    PlaybackError enqueueSong(SongMetadata metadata, ZoneId zoneId, boolean play) {
        // Same append as the two-argument overload, but passes the caller's play flag through to
        // the queue.
        return controller.addTrackToEndOfQueue(metadata, zoneId, play);
    }

    PlaybackError insertSongAt(SongMetadata metadata, int atPosition, ZoneId zoneId) {
        // Inserts at atPosition in the queue; range handling for the position is left entirely to
        // the queue.
        return controller.addTrackToIndexInQueue(metadata, atPosition, zoneId);
    }
    // endregion

    // region Tab Query Methods.

    // Albums.
    String getAlbumArtUrl(final String album_id) {
        // Cached ids are answered from albumArtCache. Otherwise, above P, the URI is built from
        // the albumart base plus the id (id 42 ends in /albumart/42) and is not cached, and a
        // non-numeric id makes parseLong throw. On P and earlier the albums table is queried: a
        // found row is cached, with null art stored as an empty string, while a missing row
        // returns an empty string uncached and is queried again next time.
        String albumArtURI;
        if (albumArtCache.containsKey(album_id)) {
            LocalLog.logError(logTag, "getAlbumArtURI containsKey - albumId: " + album_id);
            albumArtURI = albumArtCache.get(album_id);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                albumArtURI = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(album_id)).toString();
            } else {
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART},
                        MediaStore.Audio.Albums._ID + "=?",
                        new String[]{album_id}, null);
                albumArtURI = "";
                if (cursor != null) {
                    int cursorCount = cursor.getCount();
                    if (cursorCount > 0 && cursor.moveToFirst()) {
                        LocalLog.logError(logTag, "getAlbumArtURI query - albumId: " + album_id);
                        String uri = cursor.getString(0);
                        albumArtURI = uri == null ? "" : uri;
                        albumArtCache.put(album_id, albumArtURI);
                    }
                    cursor.close();
                }
            }
        }
        return albumArtURI;
    }

    /**
     * Returns the shared albums list, loading it from the provider only when it is empty: never
     * filled, cleared by refreshIfNotEmpty, or emptied by reset. A library with no albums is
     * therefore queried again on every call. Callers hold the cached list itself, so later
     * refreshes show up in it.
     */
    ArrayList<SongMetadata> getAlbums(boolean refreshIfNotEmpty) {
        // Always get all albums.
        LocalLog.logError(logTag, logPrefix + "retrieveTopLevelAlbumsList - refresh: " + refreshIfNotEmpty);
        if (refreshIfNotEmpty) {
            albums.clear();
        }

        if (albums.size() == 0) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    MediaProjections.ALBUM_PROJECTION,
                    null,
                    null,
                    getSortOrder(MediaCategory.ALBUMS));
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                        // The album id also fills the track-id slot as a number, or -1 when the
                        // provider gave no id.
                        long trackId = albumId == null ? -1 : Long.parseLong(albumId);
                        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));
                        // A fixed placeholder here, unlike getAlbumsByArtist, which stores the
                        // real artist id passed in.
                        String artistId = "artistId";
                        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
                        String albumArtURI = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
                        SongMetadata metadata = new SongMetadata("genreName", "genreId", artist, artistId, album, albumId, albumArtURI,
                                trackId, "songName", "songURI");

                        if (albumId != null && TextUtils.isEmpty(metadata.getAlbumArtURI())) {
                            metadata.setAlbumArtURI(getAlbumArtUrl(albumId));
                        }

                        albums.add(metadata);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                LocalLog.logInfo(logTag, "retrieveTopLevelAlbumsList - Cursor was NULL!");
            }
        }
        return albums;
    }

    /**
     * Counts every audio row for the album, without the music-or-podcast filter that
     * getSongsByAlbum applies, so it can be larger than that list; the sort order has no effect on
     * the count.
     */
    int getAlbumSongCount(String album_id) {
        int count = 0;

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(album_id)},
                MediaStore.Audio.Media.TRACK + " ASC");
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    // Genres.
    ArrayList<SongMetadata> getTopLevelGenres(boolean refresh) {
        // Follows the same lazy cache rule as getAlbums: refresh clears the list, and an empty
        // list triggers the provider query.
        LocalLog.logError(logTag, "PlayFiMediaBrowserSingleton - retrieveTopLevelGenresList - refresh: " + refresh);
        // Always get all genres.
        if (refresh) {
            genres.clear();
        }

        if (genres.size() == 0) {

            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaProjections.PLAYLIST_PROJECTION, null, null, getSortOrder(MediaCategory.GENRES));

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        final String playlistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                        // Rows without an id are skipped. The genre name and id go into the first
                        // two fields, and the id also fills the track-id slot.
                        if (playlistId != null) {
                            String genreName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                            genres.add(new SongMetadata(genreName, playlistId, "artist", "artistId", "album",
                                    "albumId", "albumArtURI", cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres._ID)), "songName", "songURI"));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                LocalLog.logInfo(logTag, "retrieveTopLevelAlbumsList - Cursor was NULL!");
            }
        }
        return genres;
    }

    /**
     * Counts every member row of the genre with no music-or-podcast filter, so it can exceed the
     * size of getGenreSongs for the same id.
     */
    int getGenreSongCount(String id) {
        Uri r = getGenreMembersUri(id);
        Cursor cursor = context.getContentResolver().query(r, MediaProjections.SONG_PROJECTION, null, null,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Media.TITLE + " ASC" : MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    // Folders.
    ArrayList<SongMetadata> getTopLevelFolders(boolean refresh) {
        // Builds one entry per distinct parent folder of music or podcast files, kept in the
        // shared folders list and sorted by folder name ignoring case. The folder name is stored
        // in the genre-name field, and the first qualifying song found in that folder supplies the
        // rest of the metadata. When a callback is set, each step also reports text through it.
        LocalLog.logError(logTag, "PlayFiMediaBrowserSingleton - retrieveTopLevelFoldersList - refresh: " + refresh);
        // Always get all folders.
        if (refresh) {
            folders.clear();
        }

        if (folders.size() == 0) {
            final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaProjections.SONG_PROJECTION,
                    null,
                    null,
                    null);
            if (cursor != null) {
                LocalLog.logError(logTag, logPrefix + "retrieveTopLevelFoldersList - count: " + cursor.getCount());
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Tracks the folder names already added during this scan; the set compares
                    // names exactly, so names that differ only in case are kept as separate
                    // entries.
                    TreeSet<String> groupNames = new TreeSet<>();
                    do {
                        String songUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        LocalLog.logError(logTag, logPrefix + "retrieveTopLevelFoldersList - songUri: " +
                                songUri);
                        String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        if (songUri == null) {
                            LocalLog.logException(new Throwable("retrieveTopLevelFoldersList - " +
                                    "songUri is NULL! songName != null: " + (songName != null) +
                                    " artistName != null: " + (artistName != null) +
                                    " albumName != null: " + (albumName != null)));
                            // Inside a do-while, continue jumps to the while test, so the cursor
                            // still advances to the next row.
                            continue;
                        } else {
                            int lastIndexOfSlash = songUri.lastIndexOf("/");
                            LocalLog.logError(logTag, logPrefix + "retrieveTopLevelFoldersList - lastIndexOfSlash: " + lastIndexOfSlash);
                            int lastIndexOfSecondToLastSlash = songUri.lastIndexOf("/", lastIndexOfSlash - 1) + 1;
                            LocalLog.logError(logTag, logPrefix + "retrieveTopLevelFoldersList - lastIndexOfSecondToLastSlash: " + lastIndexOfSecondToLastSlash);
                            // Uses the same last-directory extraction as getSongsInFolder: a path
                            // ending in /Music/Rock/a.mp3 gives Rock.
                            String folderName = songUri.substring(lastIndexOfSecondToLastSlash, lastIndexOfSlash);
                            LocalLog.logError(logTag, logPrefix + "retrieveTopLevelFoldersList - folderName: " + folderName);
                            boolean isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1;
                            boolean isPodcast = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST)) == 1;
                            LocalLog.logDebug(logTag, "folderName: " + folderName + ", songName: " + songName + ", isMusic: " + isMusic + ", isPodcast: " + isPodcast);
                            if (callback != null) {
                                callback.onResult("retrieveTopLevelFoldersList - folderName: " + folderName + ", songName: " + songName + ", isMusic: " + isMusic + ", isPodcast: " + isPodcast);
                            }
                            SongMetadata metaData = new SongMetadata(folderName, "genreId", artistName, cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)), albumName,
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), "albumArtURI", cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                                    songName, songUri);
                            // First check that we have only unique ones.
                            if (!groupNames.contains(metaData.getGenreName()) && (isMusic || isPodcast)) {
                                // On P and earlier, or when the song has no album id, art is read
                                // from the albums table; otherwise the albumart URI is built from
                                // the numeric album id.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || TextUtils.isEmpty(metaData.getAlbumId())) {
                                    Cursor cursor2 = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaProjections.ALBUM_PROJECTION,
                                            MediaStore.Audio.Albums._ID + " = ?", new String[]{String.valueOf(metaData.getAlbumId())}, null);
                                    if (cursor2 != null) {
                                        if (cursor2.moveToFirst() && cursor2.getCount() > 0) {
                                            metaData.setAlbumArtURI(cursor2.getString(cursor2.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)));
                                        }
                                        cursor2.close();
                                    }
                                } else {
                                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                    metaData.setAlbumArtURI(ContentUris.withAppendedId(sArtworkUri, Long.parseLong(metaData.getAlbumId())).toString());
                                }

                                // Now, we have to sort each one we add.
                                // Find the first folder that sorts at or after this one.
                                String metadataGenre = metaData.getGenreName();
                                int position;
                                // Insertion sort: the loop stops at the first existing folder
                                // whose name is equal to or greater than the new one, ignoring
                                // case. Example: with [Jazz, Rock], Pop passes Jazz, stops at
                                // Rock, and is inserted at 1 to give [Jazz, Pop, Rock]. A name
                                // greater than every entry leaves position equal to the size and
                                // is appended.
                                for (position = 0; position < folders.size(); position++) {
                                    SongMetadata positionMetaData = folders.get(position);
                                    if (callback != null) {
                                        callback.onResult("retrieveTopLevelFoldersList - metadataGenre: " + metadataGenre + ", positionMetaData: " +
                                                positionMetaData);
                                    }
                                    if (positionMetaData != null) {
                                        // We have some value for this position.
                                        String positionGenre = positionMetaData.getGenreName();
                                        if (callback != null) {
                                            callback.onResult("retrieveTopLevelFoldersList - positionGenre: " + positionGenre);
                                        }
                                        if (metadataGenre != null && metadataGenre.compareToIgnoreCase(positionGenre) <= 0) {
                                            // Insert before this position.
                                            if (callback != null) {
                                                callback.onResult("retrieveTopLevelFoldersList - equalIgnoreCase - metadataGenre: " + metadataGenre + ", positionGenre: " +
                                                        positionGenre);
                                            }
                                            break;
                                        } else if (metadataGenre == null) {
                                            if (callback != null) {
                                                callback.onError(new IllegalArgumentException("retrieveTopLevelFoldersList - metadataGenre was NULL! " +
                                                        "metadata: " + metaData));
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onError(new IllegalArgumentException("retrieveTopLevelFoldersList - positionMetaData was NULL! " +
                                                    "position: " + position));
                                        }
                                    }
                                }
                                if (position <= folders.size()) {
                                    folders.add(position, metaData);
                                    groupNames.add(metadataGenre);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                LocalLog.logInfo(logTag, "retrieveTopLevelAlbumsList - Cursor was NULL!");
            }
        }
        return folders;
    }

    /**
     * Runs the full folder scan and counts its result, so each call passes over every audio row in
     * the library.
     */
    int getFolderSongCount(String folderName) {
        return getSongsInFolder(folderName).size();
    }

    // Artists.
    ArrayList<SongMetadata> getTopLevelArtists(boolean refresh) {
        LocalLog.logError(logTag, "PlayFiMediaBrowserSingleton - retrieveTopLevelArtistsList - refresh: " + refresh);
        // Always get all artists.
        if (refresh) {
            artists.clear();
        }

        // Loaded only when the cached list is empty, after an optional clear by refresh, the same
        // as the albums and genres lists.
        if (artists.size() == 0) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    MediaProjections.ARTIST_PROJECTION,
                    null,
                    null,
                    getSortOrder(MediaCategory.ARTISTS));
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                        // The artist id fills the artist-id field and, as a number, the track-id
                        // slot; the trailing argument carries the provider's track count for that
                        // artist.
                        artists.add(new SongMetadata("genreName", "genreId", artistName,
                                artist, "album", "albumId", "albumArtURI",
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)),
                                "songName", "songURI", cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS))));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                LocalLog.logInfo(logTag, "retrieveTopLevelAlbumsList - Cursor was NULL!");
            }
        }
        return artists;
    }

    /**
     * Counts rows in the albums table whose artist id column matches; only the row count is used,
     * not the columns.
     */
    int getAlbumCountForArtist(String artistId) {
        int count = 0;

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaProjections.ALBUM_PROJECTION,
                MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)},
                null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Counts every audio row by the artist, without the music-or-podcast filter of
     * getSongsByArtist, so it can exceed that list's size.
     */
    int getArtistSongCount(String artistId) {
        int count = 0;

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)},
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? MediaStore.Audio.Media.TITLE + " ASC" : MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    // Songs.
    ArrayList<SongMetadata> getSongsPage(int offset, int limit, AtomicInteger total) {
        // Returns one page of the same filtered, title-sorted song set as getSongsList, and writes
        // the full match count into total, or 0 when the cursor is null. Each song's art is
        // resolved through getAlbumArtUrl, which may cache it.
        LocalLog.logError(logTag, "PlayFiMediaBrowserSingleton - retrieveTopLevelSongsList - offset: "
                + offset + ", limit: " + limit);
        ArrayList<SongMetadata> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                getSelectionForCategory(MediaCategory.SONGS),
                getSupportedExtensions(MediaCategory.SONGS),
                getSortOrder(MediaCategory.SONGS));

        if (cursor != null) {
            int cursorCount = cursor.getCount();
            total.set(cursorCount);
            LocalLog.logError(logTag, "PlayFiMediaBrowserSingleton - retrieveTopLevelSongsList - " +
                    "cursorCount: " + cursorCount);
            // moveToFirst puts the cursor on row 0, and move(offset) steps forward from there; if
            // offset runs past the last row, move returns false and the page is empty. Example: 50
            // rows, offset 40, limit 20 gives rows 40 to 49, ten songs, with total set to 50.
            if (cursorCount > 0 && cursor.moveToFirst() && cursor.move(offset)) {
                int position = 0;
                // position counts the rows already added, and the test after each row stops at
                // limit rows or at the last row, whichever comes first. Because that test runs
                // after the first add, a page that starts on a valid row always holds at least one
                // song.
                do {
                    LocalLog.logError(logTag, "retrieveTopLevelSongsList - position: " +
                            position + ", cursor.getPosition(): " + cursor.getPosition() +
                            ", offset: " + offset + ", limit: " + limit);
                    String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String albumID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    SongMetadata metaData = new SongMetadata("genreName", "genreId", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                            albumID, "albumArtURI", cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)), songName,
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    if (albumID != null) {
                        metaData.setAlbumArtURI(getAlbumArtUrl(albumID));
                    }
                    result.add(metaData);
                } while (++position < limit && cursor.moveToNext());
            }
            cursor.close();
        } else {
            LocalLog.logInfo(logTag, "retrieveTopLevelSongsList - Cursor was NULL!");
            total.set(0);
            LocalLog.logException(new IllegalStateException("retrieveTopLevelSongsList - Cursor was NULL"));
        }
        return result;
    }

    // Podcasts.
    ArrayList<SongMetadata> getPodcastsPage(int offset, int limit, AtomicInteger total) {
        // Podcast counterpart of getSongsPage with the same paging and total rules. Art is
        // resolved inline for each row instead of through getAlbumArtUrl, so nothing is cached and
        // older releases run one album query per podcast.
        LocalLog.logError(logTag, "PlayFiMediaBrowserSingleton - retrieveTopLevelPodcastsList - offset: "
                + offset + ", limit: " + limit);
        ArrayList<SongMetadata> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.SONG_PROJECTION,
                getSelectionForCategory(MediaCategory.PODCASTS),
                getSupportedExtensions(MediaCategory.PODCASTS),
                getSortOrder(MediaCategory.PODCASTS));

        if (cursor != null) {
            int cursorCount = cursor.getCount();
            total.set(cursorCount);
            LocalLog.logError(logTag, "PlayFiMediaBrowserSingleton - retrieveTopLevelPodcastsList - " +
                    "cursorCount: " + cursorCount);
            if (cursorCount > 0 && cursor.moveToFirst() && cursor.move(offset)) {
                int position = 0;
                do {
                    LocalLog.logError(logTag, "retrieveTopLevelPodcastsList - position: " +
                            position + ", cursor.getPosition(): " + cursor.getPosition() +
                            ", offset: " + offset + ", limit: " + limit);
                    String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String albumID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String albumArtURI = null;
                    // Rows without an album id keep a null art URI.
                    if (albumID != null) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                            albumArtURI = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(albumID)).toString();
                        } else {
                            Cursor cursor2 = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART},
                                    MediaStore.Audio.Albums._ID + "=?",
                                    new String[]{albumID}, null);
                            if (cursor2 != null) {
                                if (cursor2.moveToFirst()) {
                                    albumArtURI = cursor2.getString(0);
                                }
                                cursor2.close();
                            }
                        }
                    }
                    result.add(new SongMetadata("genreName", "genreId", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                            albumID, albumArtURI, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)), songName,
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))));
                } while (++position < limit && cursor.moveToNext());
            }
            cursor.close();
        } else {
            LocalLog.logInfo(logTag, "retrieveTopLevelPodcastsList - Cursor was NULL!");
            total.set(0);
            LocalLog.logException(new IllegalStateException("retrieveTopLevelPodcastsList - Cursor was NULL"));
        }
        return result;
    }
    // endregion

    // region Custom Search Methods.
    List<SongMetadata> searchTracks(String searchTerm) {
        // Matches the term anywhere in the title, artist or album name using LIKE with % on both
        // sides, and the same wrapped value fills all three placeholders. Any % or _ inside the
        // term also act as LIKE wildcards. Only music or podcast rows are kept, in the provider's
        // default order because no sort is given.
        List<SongMetadata> ret = new ArrayList<>();
        searchTerm = "%" + searchTerm + "%";
        String[] selectionArgs = new String[]{
                searchTerm, searchTerm, searchTerm
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaProjections.SONG_PROJECTION,
                MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " " +
                        "LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?",
                selectionArgs, null);
        LocalLog.logError(logTag, "searchForTracks - called query");

        if (cursor != null) {
            int count = cursor.getCount();
            LocalLog.logError(logTag, "searchForTracks - cursor not null; count: " + count);
            if (count > 0 && cursor.moveToFirst()) {
                LocalLog.logError(logTag, "searchForTracks - count greater than 0");
                do {
                    String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    boolean isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1;
                    boolean isPodcast = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST)) == 1;
                    LocalLog.logError(logTag, "searchForTracks item - title: " + songName + ", artist: " + artistName +
                            ", album: " + albumName + ", isMusic: " + isMusic +
                            ", isPodcast: " + isPodcast);
                    if (isMusic || isPodcast) {
                        String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        ret.add(new SongMetadata("genreName", "genreId", artistName, artistId, albumName, albumId, "albumArtURI",
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)), songName, songLocation));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ret;
    }
    // endregion

    // region Utility Methods.
    private static class SongNameComparator implements Comparator<SongMetadata> {
        /**
         * Orders songs by name ignoring case, so "apple" and "Apple" compare equal;
         * getSongsInFolder sorts its result with it.
         */
        @Override
        public int compare(SongMetadata metadata, SongMetadata compareToMetadata) {
            return metadata.getSongName().compareToIgnoreCase(compareToMetadata.getSongName());
        }
    }
    // endregion
}
