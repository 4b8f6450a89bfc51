/*
 * Exposes the native Rhapsody calls in PlayFiRhapsodySDKJNI as instance methods that turn native
 * failures into thrown exceptions. Most methods follow one pattern: create a fresh
 * RhapsodyException, pass it as the last argument so the native side can record an error code in
 * it, run checkError, and only then return the native result. checkError throws that same
 * exception whenever it holds a code, and for network-type codes first reports NETWORK_ERROR
 * through the RhapsodyStatusNotifier singleton with the current zone from RhapsodySingleton2.
 * initialize, isUserLoggedIn, logout and cleanup pass no exception object, so their failures
 * cannot surface through checkError.
 */
package com.solrovia.playfi.sdk.rhapsody;

import lombok.SneakyThrows;

class RhapsodyApiWrapper {
    /**
     * Static, unlike the rest, so it can run before any wrapper exists; the three strings are
     * forwarded in order and the native int result is returned as is, without an error check.
     */
    static int initialize(String str, String str2, String str3) {
        return PlayFiRhapsodySDKJNI.initialize(str, str2, str3);
    }

    /**
     * Each call gets its own exception object, so an error code recorded by one native call is
     * checked only against that call's result.
     */
    RhapsodyUserDetials getUserDetails() {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyUserDetials user_details_request = PlayFiRhapsodySDKJNI.getUserDetails(rhapsodyException);
        checkError(rhapsodyException);
        return user_details_request;
    }

    /**
     * Returns the native flag directly; there is no exception object, so this method never calls
     * checkError.
     */
    boolean isUserLoggedIn() {
        return PlayFiRhapsodySDKJNI.isUserLoggedIn();
    }

    /**
     * Like cleanup, this returns nothing and skips checkError, so failures in the native call are not
     * reported to the caller.
     */
    void logout() {
        PlayFiRhapsodySDKJNI.logout();
    }

    /**
     * Nothing is returned, so the only sign of a failed login is the exception thrown by
     * checkError; a NETWORK_ERROR status is also posted for network-type codes.
     */
    void login(String str, String str2) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        PlayFiRhapsodySDKJNI.login(str, str2, rhapsodyException);
        checkError(rhapsodyException);
    }

    /**
     * The two int arguments are passed through unchanged and in the same order; there is no range
     * check on the Java side, so negative or zero values reach the native call as given.
     */
    RhapsodyArtistResultSet getTopArtists(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyArtistResultSet top_artists_request = PlayFiRhapsodySDKJNI.getTopArtists(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return top_artists_request;
    }

    RhapsodyTrackResultSet getTopTracks(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet top_tracks_request = PlayFiRhapsodySDKJNI.getTopTracks(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return top_tracks_request;
    }

    /**
     * Java and native names differ here, as in several methods below: this calls
     * getUserLibraryAlbums, so search for both names when tracing a call.
     */
    RhapsodyAlbumResultSet getLibraryAlbums(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyAlbumResultSet user_library_albums_request = PlayFiRhapsodySDKJNI.getUserLibraryAlbums(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return user_library_albums_request;
    }

    RhapsodyArtistResultSet getLibraryArtists(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyArtistResultSet user_library_artists_request = PlayFiRhapsodySDKJNI.getUserLibraryArtists(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return user_library_artists_request;
    }

    RhapsodyPlaylistResultSet getLibraryPlaylists(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyPlaylistResultSet user_library_playlists_request = PlayFiRhapsodySDKJNI.getUserLibraryPlaylists(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return user_library_playlists_request;
    }

    RhapsodyStationResultSet getLibraryStations(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyStationResultSet user_library_stations_request = PlayFiRhapsodySDKJNI.getUserLibraryStations(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return user_library_stations_request;
    }

    RhapsodyTrackResultSet getLibraryTracks(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet user_library_tracks_request = PlayFiRhapsodySDKJNI.getUserLibraryTracks(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return user_library_tracks_request;
    }

    /**
     * The string is forwarded first and the two ints after it, the order shared by the search,
     * genre, artist and album-track methods.
     */
    RhapsodyTrackResultSet getPlaylistTracks(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet track_search_request = PlayFiRhapsodySDKJNI.getPlaylistTracks(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return track_search_request;
    }

    /**
     * Maps to getTrackSearchResults; searchArtists and searchAlbums likewise map to
     * getArtistSearchResults and getAlbumSearchResults.
     */
    RhapsodyTrackResultSet searchTracks(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet track_search_result_request = PlayFiRhapsodySDKJNI.getTrackSearchResults(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return track_search_result_request;
    }

    /**
     * Returns the native boolean only when checkError found no code; when a code was recorded the
     * exception is thrown and the boolean is discarded.
     */
    boolean removeTrackFromLibrary(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean remove_track_from_user_library_request = PlayFiRhapsodySDKJNI.removeTrackUserLibrary(str, rhapsodyException);
        checkError(rhapsodyException);
        return remove_track_from_user_library_request;
    }

    /**
     * A static native call reached through an instance method; the wrapper holds no fields of its
     * own, so nothing is reset on the Java side.
     */
    void cleanup() {
        PlayFiRhapsodySDKJNI.cleanup();
    }

    /**
     * Takes only the two ints; the genre-specific methods below add a leading string to the same
     * pattern.
     */
    RhapsodyGenreResultSet getGenres(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyGenreResultSet get_genre_list_request = PlayFiRhapsodySDKJNI.getGenres(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return get_genre_list_request;
    }

    RhapsodyPostsResultSet getArtistPosts(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyPostsResultSet artist_posts_request = PlayFiRhapsodySDKJNI.getArtistPosts(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return artist_posts_request;
    }

    /**
     * Argument order differs from most methods here: the two ints come before the string and are
     * handed to the native call in that same order, so callers must not swap them when copying a
     * neighbouring call.
     */
    RhapsodyAlbumResultSet getLibraryAlbumsByArtist(int i10, int i11, String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyAlbumResultSet album_search_by_artist_request = PlayFiRhapsodySDKJNI.getAlbumByArtistFromLib(i10, i11, str, rhapsodyException);
        checkError(rhapsodyException);
        return album_search_by_artist_request;
    }

    RhapsodyTrackResultSet getFavoriteTracks(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet favorite_tracks_request = PlayFiRhapsodySDKJNI.getFavoriteTracks(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return favorite_tracks_request;
    }

    RhapsodyAlbumResultSet getTopAlbums(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyAlbumResultSet top_album_request = PlayFiRhapsodySDKJNI.getTopAlbums(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return top_album_request;
    }

    /**
     * Wraps getArtistTopTracks; the artist string leads, followed by the two ints passed
     * unchanged.
     */
    RhapsodyTrackResultSet getArtistTopTracks(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet artist_favorite_tracks_request = PlayFiRhapsodySDKJNI.getArtistTopTracks(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return artist_favorite_tracks_request;
    }

    /**
     * Native name is getGenreAlbumsNewReleases; the string comes first, then the two ints.
     */
    RhapsodyAlbumResultSet getGenreNewReleases(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyAlbumResultSet genre_albums_request = PlayFiRhapsodySDKJNI.getGenreAlbumsNewReleases(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return genre_albums_request;
    }

    RhapsodyPostsResultSet getGenrePosts(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyPostsResultSet genre_posts_request = PlayFiRhapsodySDKJNI.getGenrePosts(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return genre_posts_request;
    }

    RhapsodyStationResultSet getGenreStations(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyStationResultSet genre_stations_request = PlayFiRhapsodySDKJNI.getGenreStations(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return genre_stations_request;
    }

    RhapsodyAlbumResultSet getGenreTopAlbums(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyAlbumResultSet top_album_by_genre_request = PlayFiRhapsodySDKJNI.getGenreTopAlbums(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return top_album_by_genre_request;
    }

    RhapsodyArtistResultSet getGenreTopArtists(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyArtistResultSet genre_top_artists_request = PlayFiRhapsodySDKJNI.getGenreTopArtists(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return genre_top_artists_request;
    }

    RhapsodyTrackResultSet getGenreTopTracks(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet top_tracks_by_genre_request = PlayFiRhapsodySDKJNI.getGenreTopTracks(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return top_tracks_by_genre_request;
    }

    boolean removeStationFromLibrary(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean remove_station_from_user_library_request = PlayFiRhapsodySDKJNI.removeStationUserLibrary(str, rhapsodyException);
        checkError(rhapsodyException);
        return remove_station_from_user_library_request;
    }

    boolean removeTrackFromFavorites(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean remove_track_from_favorites_request = PlayFiRhapsodySDKJNI.removeTrackFavorites(str, rhapsodyException);
        checkError(rhapsodyException);
        return remove_track_from_favorites_request;
    }

    RhapsodyAlbumResultSet getArtistDiscography(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyAlbumResultSet artist_discography_request = PlayFiRhapsodySDKJNI.getArtistDiscography(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return artist_discography_request;
    }

    /**
     * getPosts takes only the two ints; getArtistPosts and getGenrePosts add a leading string.
     */
    RhapsodyPostsResultSet getPosts(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyPostsResultSet posts_request = PlayFiRhapsodySDKJNI.getPosts(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return posts_request;
    }

    /**
     * Calls getAlbumsNewReleases with only the two ints, unlike getGenreNewReleases, which also
     * takes a string.
     */
    RhapsodyAlbumResultSet getNewReleases(int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyAlbumResultSet new_releases_request = PlayFiRhapsodySDKJNI.getAlbumsNewReleases(i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return new_releases_request;
    }

    /**
     * Like getLibraryAlbumsByArtist, takes the ints first and the string last, matching the
     * argument order of getTracksByAlbumInLib.
     */
    RhapsodyTrackResultSet getLibraryAlbumTracks(int i10, int i11, String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet tracks_by_playlist_request = PlayFiRhapsodySDKJNI.getTracksByAlbumInLib(i10, i11, str, rhapsodyException);
        checkError(rhapsodyException);
        return tracks_by_playlist_request;
    }

    RhapsodyArtistResultSet searchArtists(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyArtistResultSet artist_search_request = PlayFiRhapsodySDKJNI.getArtistSearchResults(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return artist_search_request;
    }

    /**
     * The playlist object comes straight from the native call and is returned only if no error
     * code was set.
     */
    RhapsodyPlaylist createPlaylist(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyPlaylist create_playlist_request = PlayFiRhapsodySDKJNI.createPlaylist(str, rhapsodyException);
        checkError(rhapsodyException);
        return create_playlist_request;
    }

    /**
     * A false result with no error code is passed back to the caller as is; only a recorded code
     * causes a throw.
     */
    boolean deletePlaylist(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean delete_playlist_request = PlayFiRhapsodySDKJNI.deletePlaylist(str, rhapsodyException);
        checkError(rhapsodyException);
        return delete_playlist_request;
    }

    RhapsodyPlayback getPlayback(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyPlayback get_track_request = PlayFiRhapsodySDKJNI.getPlayback(str, rhapsodyException);
        checkError(rhapsodyException);
        return get_track_request;
    }

    /**
     * Native name is getPostsDetails; returns a single RhapsodyPosts, while getPosts and the other
     * posts methods return result sets.
     */
    RhapsodyPosts getPost(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyPosts post_details_request = PlayFiRhapsodySDKJNI.getPostsDetails(str, rhapsodyException);
        checkError(rhapsodyException);
        return post_details_request;
    }

    /**
     * Wraps getSimilarArtists and returns one RhapsodySimilarArtist object rather than a result
     * set.
     */
    RhapsodySimilarArtist getSimilarArtist(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodySimilarArtist similar_artists_request = PlayFiRhapsodySDKJNI.getSimilarArtists(str, rhapsodyException);
        checkError(rhapsodyException);
        return similar_artists_request;
    }

    /**
     * Wraps getStationTracks, yet returns a RhapsodyStationPlayback; the Java and native names
     * differ, so search for both when tracing this call.
     */
    RhapsodyStationPlayback getStationPlayback(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyStationPlayback get_station_playback_request = PlayFiRhapsodySDKJNI.getStationTracks(str, rhapsodyException);
        checkError(rhapsodyException);
        return get_station_playback_request;
    }

    boolean removeAlbumFromLibrary(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean remove_album_from_user_library_request = PlayFiRhapsodySDKJNI.removeAlbumUserLibrary(str, rhapsodyException);
        checkError(rhapsodyException);
        return remove_album_from_user_library_request;
    }

    /**
     * Favorites and library are separate native targets: this calls addTrackFavorites, while
     * addTrackToLibrary calls addTrackUserLibrary.
     */
    boolean addTrackToFavorites(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean add_track_to_favorites_request = PlayFiRhapsodySDKJNI.addTrackFavorites(str, rhapsodyException);
        checkError(rhapsodyException);
        return add_track_to_favorites_request;
    }

    boolean addTrackToLibrary(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean add_track_to_user_library_request = PlayFiRhapsodySDKJNI.addTrackUserLibrary(str, rhapsodyException);
        checkError(rhapsodyException);
        return add_track_to_user_library_request;
    }

    RhapsodyAlbumResultSet searchAlbums(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyAlbumResultSet album_search_request = PlayFiRhapsodySDKJNI.getAlbumSearchResults(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return album_search_request;
    }

    RhapsodyTrackResultSet getAlbumTracks(String str, int i10, int i11) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodyTrackResultSet album_tracks_request = PlayFiRhapsodySDKJNI.getAlbumTracks(str, i10, i11, rhapsodyException);
        checkError(rhapsodyException);
        return album_tracks_request;
    }

    /**
     * The session is returned only after checkError; validatePlaybackSession below takes three
     * strings and returns the same RhapsodySession type.
     */
    RhapsodySession createPlaybackSession(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodySession create_playback_session_request = PlayFiRhapsodySDKJNI.createPlaybackSession(str, rhapsodyException);
        checkError(rhapsodyException);
        return create_playback_session_request;
    }

    /**
     * Both strings go to the native call in the order given; the wrapper does not check either for
     * null or empty.
     */
    boolean renamePlaylist(String str, String str2) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean rename_playlist_request = PlayFiRhapsodySDKJNI.renamePlaylist(str, str2, rhapsodyException);
        checkError(rhapsodyException);
        return rename_playlist_request;
    }

    /**
     * likeStationTrack and dislikeStationTrack share this two-string signature, and swapping the
     * arguments would not be caught here.
     */
    boolean dislikeStationTrack(String str, String str2) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean dislike_track_request = PlayFiRhapsodySDKJNI.dislikeStationTrack(str, str2, rhapsodyException);
        checkError(rhapsodyException);
        return dislike_track_request;
    }

    boolean likeStationTrack(String str, String str2) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean like_track_request = PlayFiRhapsodySDKJNI.likeStationTrack(str, str2, rhapsodyException);
        checkError(rhapsodyException);
        return like_track_request;
    }

    boolean addAlbumToLibrary(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean add_album_to_user_library_request = PlayFiRhapsodySDKJNI.addAlbumUserLibrary(str, rhapsodyException);
        checkError(rhapsodyException);
        return add_album_to_user_library_request;
    }

    /**
     * Wraps addStationUserLibrary; removeStationFromLibrary is its counterpart and follows the
     * same single-string, boolean pattern.
     */
    boolean addStationToLibrary(String str) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean subscribe_station_to_user_library_request = PlayFiRhapsodySDKJNI.addStationUserLibrary(str, rhapsodyException);
        checkError(rhapsodyException);
        return subscribe_station_to_user_library_request;
    }

    /**
     * The int leads, followed by the two strings, exactly as removeTrackPlaylist expects them;
     * this order differs from addTrackToPlaylist, which has no int.
     */
    boolean removeTrackFromPlaylist(int i10, String str, String str2) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean remove_many_tracks_from_playlist_request = PlayFiRhapsodySDKJNI.removeTrackPlaylist(i10, str, str2, rhapsodyException);
        checkError(rhapsodyException);
        return remove_many_tracks_from_playlist_request;
    }

    boolean addTrackToPlaylist(String str, String str2) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean add_track_to_playlist_request = PlayFiRhapsodySDKJNI.addTrackPlaylist(str, str2, rhapsodyException);
        checkError(rhapsodyException);
        return add_track_to_playlist_request;
    }

    /**
     * The array reference is handed to the native call as is; no copy is made here.
     */
    boolean reorderPlaylistTracks(String str, String[] strArr) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean reorder_tracks_in_user_playlist_request = PlayFiRhapsodySDKJNI.reorderTrackUserPlaylist(str, strArr, rhapsodyException);
        checkError(rhapsodyException);
        return reorder_tracks_in_user_playlist_request;
    }

    /**
     * Three strings are forwarded in order; as with createPlaybackSession, the returned session is
     * reached only when no error code was recorded.
     */
    RhapsodySession validatePlaybackSession(String str, String str2, String str3) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        RhapsodySession validate_playback_session_request = PlayFiRhapsodySDKJNI.validatePlaybackSession(str, str2, str3, rhapsodyException);
        checkError(rhapsodyException);
        return validate_playback_session_request;
    }

    /**
     * Like addTrackToPlaylist, two strings go to the native call in the given order, and the
     * boolean is returned only if checkError found no code.
     */
    boolean addAlbumToPlaylist(String str, String str2) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean add_album_to_playlist_request = PlayFiRhapsodySDKJNI.addAlbumPlaylist(str, str2, rhapsodyException);
        checkError(rhapsodyException);
        return add_album_to_playlist_request;
    }

    /**
     * Unpacks the report into eight native arguments, including getDuration. logPlayStart below
     * passes the same fields minus the duration. Adding a report field means changing both the
     * call and the native signature.
     */
    boolean logPlayStop(RhapsodyReport rhapsodyReport) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        // Every getter is evaluated before the native call starts, so a getter that throws
        // prevents the log from being sent and checkError never runs.
        boolean log_stop_play_request = PlayFiRhapsodySDKJNI.logPlayStop(rhapsodyReport.getTierCode(), rhapsodyReport.getTrackId(), rhapsodyReport.getDuration(), rhapsodyReport.getDate(), rhapsodyReport.getFormat(), rhapsodyReport.getBitrate(), rhapsodyReport.getSourceId(), rhapsodyException);
        checkError(rhapsodyException);
        return log_stop_play_request;
    }

    /**
     * Same field order as logPlayStop without getDuration. The report must not be null, since
     * every getter is called on it.
     */
    boolean logPlayStart(RhapsodyReport rhapsodyReport) {
        RhapsodyException rhapsodyException = new RhapsodyException();
        boolean log_start_play_request = PlayFiRhapsodySDKJNI.logPlayStart(rhapsodyReport.getTierCode(), rhapsodyReport.getTrackId(), rhapsodyReport.getDate(), rhapsodyReport.getFormat(), rhapsodyReport.getBitrate(), rhapsodyReport.getSourceId(), rhapsodyException);
        checkError(rhapsodyException);
        return log_start_play_request;
    }

    @SneakyThrows
    private void checkError(RhapsodyException rhapsodyException) {
        // A null code means the native call recorded no error; any non-null code, whatever its
        // value, leads to the throw below.
        if (rhapsodyException.getErrorEnum() != null) {
            // Four codes (internal failure, timeout, unresolved host and network error) are all
            // reported as the single status NETWORK_ERROR, so a listener cannot tell them apart;
            // other codes are thrown with no status update.
            if (rhapsodyException.getErrorEnum() == RhapsodyErrorCode.PLAYFI_RHAPSODY_INTERNAL_FAILURE || rhapsodyException.getErrorEnum() == RhapsodyErrorCode.NETWORK_TIMEOUT || rhapsodyException.getErrorEnum() == RhapsodyErrorCode.COULDNOT_RESOLVE_HOST || rhapsodyException.getErrorEnum() == RhapsodyErrorCode.NETWORK_ERROR) {
                // The status is posted before the throw, so the listener is notified even if the
                // caller swallows the exception; the zone is whatever RhapsodySingleton2 holds at
                // this moment.
                RhapsodyStatusNotifier.getInstance().updateStatus(RhapsodyErrorCode.NETWORK_ERROR, RhapsodySingleton2.getInstance().getCurrentZone());
            }
            // The same object the native call filled in is thrown, so the caller's catch can still
            // read the code through getErrorEnum.
            throw rhapsodyException;
        }
    }
}
