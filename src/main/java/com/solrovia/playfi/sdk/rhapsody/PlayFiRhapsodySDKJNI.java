/*
 * Routes every Rhapsody request in this package to a native library: the static initializer loads
 * the library when the class is first initialized, and each package-visible static wrapper hands
 * its arguments to a private native method and returns that method's result unchanged. Query calls
 * mostly take an offset and limit for paging and return result-set objects, while the add, remove,
 * like, dislike, delete, reorder, rename and log calls return a boolean. Nearly every call also
 * takes a RhapsodyException object, which the wrapper passes straight to the native side with the
 * request. The class holds no fields, so any login or session state is kept behind the native
 * calls.
 */
package com.solrovia.playfi.sdk.rhapsody;

/* package */class PlayFiRhapsodySDKJNI {

	static {
		// Runs once, on class initialization, before any wrapper can reach a native method; if the
		// library cannot be found or linked, loadLibrary throws, the class fails to initialize,
		// and no call here works.
		System.loadLibrary("playfirhapsody");
	}

	/**
	 * Passes the app credentials and device name to native setup and returns its int status as is;
	 * the Java side gives the value no meaning of its own.
	 */
	static int initialize(String appKey, String appSecret, String deviceName) {
		return initNative(appKey, appSecret, deviceName);
	}

	/**
	 * Asks native code on every call, because this class keeps no cached login flag.
	 */
	static boolean isUserLoggedIn() {
		return isUserLoggedInNative();
	}

	static void logout() {
		logoutNative();
	}

	/**
	 * Takes the category name before the paging values; offset and limit are passed through
	 * without any check here, so negative or oversized values reach native code as given.
	 */
	static RhapsodyPostsResultSet getArtistPosts(String catagoryName, int offset, int limit, RhapsodyException e) {
		return getArtistPostsesNative(catagoryName, offset, limit, e);
	}

	/**
	 * Returns the native int result directly, unlike most calls, which return objects or booleans;
	 * the exception object is forwarded along with the credentials.
	 */
	static int login(String userName, String password, RhapsodyException e) {
		return loginNative(userName, password, e);
	}

	/**
	 * Pattern for the paging calls that follow: offset and limit go to native code unchecked and
	 * in the same order, and the result set is whatever the native method returns, which may be
	 * null.
	 */
	static RhapsodyArtistResultSet getTopArtists(int offset, int limit, RhapsodyException e) {
		return getTopArtistsNative(offset, limit, e);
	}

	static RhapsodyTrackResultSet getTopTracks(int offset, int limit, RhapsodyException e) {
		return getTopTracksNative(offset, limit, e);
	}

	static RhapsodyAlbumResultSet getUserLibraryAlbums(int offset, int limit, RhapsodyException e) {
		return getUserLibraryAlbumsNative(offset, limit, e);
	}

	static RhapsodyArtistResultSet getUserLibraryArtists(int offset, int limit, RhapsodyException e) {
		return getUserLibraryArtistsNative(offset, limit, e);
	}


	static RhapsodyPlaylistResultSet getUserLibraryPlaylists(int offset, int limit, RhapsodyException e) {
		return getUserLibraryPlaylistsNative(offset, limit, e);
	}

	static RhapsodyStationResultSet getUserLibraryStations(int offset, int limit, RhapsodyException e) {
		return getUserLibraryStationsNative(offset, limit, e);
	}

	static RhapsodyTrackResultSet getUserLibraryTracks(int offset, int limit, RhapsodyException e) {
		return getUserLibraryTracksNative(offset, limit, e);
	}

	static RhapsodyTrackResultSet getPlaylistTracks(String playlistId, int offset, int limit, RhapsodyException e) {
		return getPlaylistTracksNative(playlistId, offset, limit, e);
	}

	static RhapsodyTrackResultSet getTrackSearchResults(String query, int offset, int limit, RhapsodyException e) {
		return getTrackSearchResultsNative(query, offset, limit, e);
	}


	/**
	 * Single-id edits like this one take no paging values and report their outcome only as the
	 * native boolean, returned unchanged.
	 */
	static boolean removeTrackUserLibrary(String trackId, RhapsodyException e) {
		return removeTrackUserLibraryNative(trackId, e);
	}

	/**
	 * Takes no arguments and returns nothing; the wrapper adds no guard, so repeated calls, or
	 * calls made before initialize, reach native code as they are.
	 */
	static void cleanup() {
		cleanupNative();
	}

	static RhapsodyTrackResultSet getFavoriteTracks(int offset, int limit, RhapsodyException e) {
		return getFavoriteTracksNative(offset, limit, e);
	}

	static RhapsodyGenreResultSet getGenres(int offset, int limit, RhapsodyException e) {
		return getGenresNative(offset, limit, e);
	}

	static RhapsodyPostsResultSet getPosts(int offset, int limit, RhapsodyException e) {
		return getPostsesNative(offset, limit, e);
	}

	static RhapsodyAlbumResultSet getTopAlbums(int offset, int limit, RhapsodyException e) {
		return getTopAlbumsNative(offset, limit, e);
	}

	static RhapsodyTrackResultSet getArtistTopTracks(String artistId, int offset, int limit, RhapsodyException e) {
		return getArtistTopTracksNative(artistId, offset, limit, e);
	}

	static RhapsodyAlbumResultSet getGenreAlbumsNewReleases(String genre, int offset, int limit, RhapsodyException e) {
		return getGenreAlbumsNewReleasesNative(genre, offset, limit, e);
	}

	static RhapsodyPostsResultSet getGenrePosts(String query, int offset, int limit, RhapsodyException e) {
		return getGenrePostsesNative(query, offset, limit, e);
	}

	static RhapsodyStationResultSet getGenreStations(String queryGenre, int offset, int limit, RhapsodyException e) {
		return getGenreStationsNative(queryGenre, offset, limit, e);
	}

	static RhapsodyAlbumResultSet getGenreTopAlbums(String query, int offset, int limit, RhapsodyException e) {
		return getGenreTopAlbumsNative(query, offset, limit, e);
	}

	static RhapsodyArtistResultSet getGenreTopArtists(String query, int offset, int limit, RhapsodyException e) {
		return getGenreTopArtistsNative(query, offset, limit, e);
	}

	static RhapsodyTrackResultSet getGenreTopTracks(String query, int offset, int limit, RhapsodyException e) {
		return getGenreTopTracksNative(query, offset, limit, e);
	}

	static boolean removeStationUserLibrary(String stationId, RhapsodyException e) {
		return removeStationUserLibraryNative(stationId, e);
	}

	static boolean removeTrackFavorites(String trackId, RhapsodyException e) {
		return removeTrackFavoritesNative(trackId, e);
	}

	/**
	 * Takes only the exception object and returns a single RhapsodyUserDetials object rather than
	 * a paged set.
	 */
	static RhapsodyUserDetials getUserDetails(RhapsodyException e) {
		return getUserDetailsNative(e);
	}

	/**
	 * Unlike most paged calls, offset and limit come before the query string here; the wrapper
	 * keeps that order when it calls native code, so callers must keep it too.
	 */
	static RhapsodyTrackResultSet getTracksByAlbumInLib(int offset, int limit, String query, RhapsodyException e) {
		return getTracksByAlbumInLibNative(offset, limit, query, e);
	}

	static RhapsodyAlbumResultSet getArtistDiscography(String artistId, int offset, int limit, RhapsodyException e) {
		return getArtistDiscographyNative(artistId, offset, limit, e);
	}

	static boolean addTrackUserLibrary(String trackId, RhapsodyException e) {
		return addTrackUserLibraryNative(trackId, e);
	}

	static RhapsodyArtistResultSet getArtistSearchResults(String query, int offset, int limit, RhapsodyException e) {
		return getArtistSearchResultsNative(query, offset, limit, e);
	}

	/**
	 * Returns the RhapsodyPlaylist object produced by native code rather than a boolean, so the
	 * caller reads the created playlist from the result.
	 */
	static RhapsodyPlaylist createPlaylist(String playlistName, RhapsodyException e) {
		return createPlaylistNative(playlistName, e);
	}

	static boolean deletePlaylist(String playlistId, RhapsodyException e) {
		return deletePlaylistNative(playlistId, e);
	}

	/**
	 * Returns one RhapsodyPlayback for a single track id, with no paging values.
	 */
	static RhapsodyPlayback getPlayback(String trackId, RhapsodyException e) {
		return getPlaybackNative(trackId, e);
	}

	static RhapsodyPosts getPostsDetails(String postId, RhapsodyException e) {
		return getPostsDetailsNative(postId, e);
	}

	/**
	 * Returns one RhapsodySimilarArtist object rather than a result set, and takes no paging
	 * values.
	 */
	static RhapsodySimilarArtist getSimilarArtists(String query, RhapsodyException e) {
		return getSimilarArtistsNative(query, e);
	}

	/**
	 * Callers give only the station id: the native call always receives 5 for both of its int
	 * arguments, so those values cannot be changed from outside this class.
	 */
	static RhapsodyStationPlayback getStationTracks(String stationId, RhapsodyException e) {
		return getStationTracksNative(stationId, 5, 5, e);
	}

	static boolean removeAlbumUserLibrary(String albumId, RhapsodyException e) {
		return removeAlbumUserLibraryNative(albumId, e);
	}

	/**
	 * Uses the same ordering as getTracksByAlbumInLib: offset and limit first, then the artist id.
	 */
	static RhapsodyAlbumResultSet getAlbumByArtistFromLib(int offset, int limit, String artistId, RhapsodyException e) {
		return getAlbumByArtistFromLibNative(offset, limit, artistId, e);
	}

	static RhapsodyTrackResultSet getAlbumTracks(String query, int offset, int limit, RhapsodyException e) {
		return getAlbumTracksNative(query, offset, limit, e);
	}

	static boolean addTrackFavorites(String trackId, RhapsodyException e) {
		return addTrackFavoritesNative(trackId, e);
	}

	static boolean likeStationTrack(String stationId, String trackId, RhapsodyException e) {
		return likeStationTrackNative(stationId, trackId, e);
	}

	/**
	 * Takes a station id and returns a RhapsodySession, the same type that validatePlaybackSession
	 * returns.
	 */
	static RhapsodySession createPlaybackSession(String stationId, RhapsodyException e) {
		return createPlaybackSessionNative(stationId, e);
	}

	/**
	 * Both strings are forwarded as given and in the same order; this wrapper neither builds nor
	 * checks their contents.
	 */
	static boolean renamePlaylist(String jsonString, String trackString, RhapsodyException e) {
		return renamePlaylistNative(jsonString, trackString, e);
	}

	static RhapsodyAlbumResultSet getAlbumsNewReleases(int offset, int limit, RhapsodyException e) {
		return getAlbumsNewReleasesNative(offset, limit, e);
	}

	static boolean addStationUserLibrary(String stationId, RhapsodyException e) {
		return addStationUserLibraryNative(stationId, e);
	}

	static boolean dislikeStationTrack(String stationId, String trackId, RhapsodyException e) {
		return dislikeStationTrackNative(stationId, trackId, e);
	}

	static RhapsodyAlbumResultSet getAlbumSearchResults(String query, int offset, int limit, RhapsodyException e) {
		return getAlbumSearchResultsNative(query, offset, limit, e);
	}

	static boolean addTrackPlaylist(String playlistId, String trackId, RhapsodyException e) {
		return addTrackPlaylistNative(playlistId, trackId, e);
	}

	static boolean addAlbumUserLibrary(String albumId, RhapsodyException e) {
		return addAlbumUserLibraryNative(albumId, e);
	}

	/**
	 * The int index goes first, ahead of the playlist and track ids, and is passed through
	 * unchecked.
	 */
	static boolean removeTrackPlaylist(int index, String playlistId, String trackId, RhapsodyException e) {
		return removeTrackPlaylistNative(index, playlistId, trackId, e);
	}

	/**
	 * Forwards the caller's array reference itself, so native code sees the same String[] object;
	 * a null array or null elements reach native code unchanged.
	 */
	static boolean reorderTrackUserPlaylist(String playlistId, String[] tracksIds, RhapsodyException e) {
		return reorderTrackUserPlaylistNative(playlistId, tracksIds, e);
	}

	static boolean addAlbumPlaylist(String albumId, String playlistId, RhapsodyException e) {
		return addAlbumPlaylistNative(albumId, playlistId, e);
	}

	static RhapsodySession validatePlaybackSession(String endTime, String position, String status, RhapsodyException e) {
		return validatePlaybackSessionNative(endTime, position, status, e);
	}

	/**
	 * All six ids are forwarded in the order given, to a native method whose name ends in
	 * EventNative and so differs from this wrapper's name.
	 */
	static boolean logPlayStart(String playbackId, String playbackSessionId, String playFiSessionId, String trackId, String stationId, String sourceId, RhapsodyException e) {
		return logPlayStartEventNative(playbackId, playbackSessionId, playFiSessionId, trackId, stationId, sourceId, e);
	}

	/**
	 * The wrapper's parameter order is playbackSessionId, parameter, time, but it calls the native
	 * method with time second and parameter third, which matches the native signature; callers
	 * must follow the wrapper's order, not the native one. The remaining ids keep their positions.
	 */
	static boolean logPlayStop(String playbackSessionId, String parameter, String time, String playbackId, String playFiSessionId, String track, String station, RhapsodyException e) {
		return logPlayStopEventNative(playbackSessionId, time, parameter, playbackId, playFiSessionId, track, station, e);
	}

	/**
	 * Private native declarations that only the wrappers above can call; each name must match a
	 * symbol the loaded library exports, and parameter types and order must match what native code
	 * reads, so renaming one makes its first call fail with UnsatisfiedLinkError.
	 */
	private static native int initNative(String appKey, String appSecret, String deviceName);

	private static native boolean isUserLoggedInNative();

	private static native void logoutNative();

	private static native RhapsodyPostsResultSet getArtistPostsesNative(String catagoryName, int offset, int limit, RhapsodyException e);

	private static native int loginNative(String userName, String password, RhapsodyException e);

	private static native RhapsodyArtistResultSet getTopArtistsNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyTrackResultSet getTopTracksNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyAlbumResultSet getUserLibraryAlbumsNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyArtistResultSet getUserLibraryArtistsNative(int offset, int limit, RhapsodyException e);


	private static native RhapsodyPlaylistResultSet getUserLibraryPlaylistsNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyStationResultSet getUserLibraryStationsNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyTrackResultSet getUserLibraryTracksNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyTrackResultSet getPlaylistTracksNative(String query, int offset, int limit, RhapsodyException e);

	private static native RhapsodyTrackResultSet getTrackSearchResultsNative(String query, int offset, int limit, RhapsodyException e);


	private static native boolean removeTrackUserLibraryNative(String trackId, RhapsodyException e);

	private static native void cleanupNative();

	private static native RhapsodyTrackResultSet getFavoriteTracksNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyGenreResultSet getGenresNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyPostsResultSet getPostsesNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyAlbumResultSet getTopAlbumsNative(int offset, int limit, RhapsodyException e);

	private static native RhapsodyTrackResultSet getArtistTopTracksNative(String query, int offset, int limit, RhapsodyException e);

	private static native RhapsodyAlbumResultSet getGenreAlbumsNewReleasesNative(String query, int offset, int limit, RhapsodyException e);

	private static native RhapsodyPostsResultSet getGenrePostsesNative(String query, int offset, int limit, RhapsodyException e);

	private static native RhapsodyStationResultSet getGenreStationsNative(String query, int offset, int limit, RhapsodyException e);

	private static native RhapsodyAlbumResultSet getGenreTopAlbumsNative(String query, int offset, int limit, RhapsodyException e);

	private static native RhapsodyArtistResultSet getGenreTopArtistsNative(String query, int offset, int limit, RhapsodyException e);

	private static native RhapsodyTrackResultSet getGenreTopTracksNative(String query, int offset, int limit, RhapsodyException e);

	private static native boolean removeStationUserLibraryNative(String stationId, RhapsodyException e);

	private static native boolean removeTrackFavoritesNative(String trackId, RhapsodyException e);

	private static native RhapsodyUserDetials getUserDetailsNative(RhapsodyException e);

	private static native RhapsodyTrackResultSet getTracksByAlbumInLibNative(int offset, int limit, String query, RhapsodyException e);

	private static native RhapsodyAlbumResultSet getArtistDiscographyNative(String query, int offset, int limit, RhapsodyException e);

	private static native boolean addTrackUserLibraryNative(String trackId, RhapsodyException e);

	private static native RhapsodyArtistResultSet getArtistSearchResultsNative(String query, int offset, int limit, RhapsodyException e);

	private static native RhapsodyPlaylist createPlaylistNative(String playlistName, RhapsodyException e);

	private static native boolean deletePlaylistNative(String playlistName, RhapsodyException e);

	private static native RhapsodyPlayback getPlaybackNative(String trackId, RhapsodyException e);

	private static native RhapsodyPosts getPostsDetailsNative(String postId, RhapsodyException e);

	private static native RhapsodySimilarArtist getSimilarArtistsNative(String artistId, RhapsodyException e);

	private static native RhapsodyStationPlayback getStationTracksNative(String artistId, int v, int s, RhapsodyException e);

	private static native boolean removeAlbumUserLibraryNative(String albumId, RhapsodyException e);

	private static native RhapsodyAlbumResultSet getAlbumByArtistFromLibNative(int offset, int limit, String id, RhapsodyException e);

	private static native RhapsodyTrackResultSet getAlbumTracksNative(String query, int offset, int limit, RhapsodyException e);

	private static native boolean addTrackFavoritesNative(String trackId, RhapsodyException e);

	private static native boolean likeStationTrackNative(String stationId, String trackId, RhapsodyException e);

	private static native RhapsodySession createPlaybackSessionNative(String stationId, RhapsodyException e);

	private static native boolean renamePlaylistNative(String jsonString, String trackString, RhapsodyException e);

	private static native RhapsodyAlbumResultSet getAlbumsNewReleasesNative(int offset, int limit, RhapsodyException e);

	private static native boolean addStationUserLibraryNative(String stationId, RhapsodyException e);

	private static native boolean dislikeStationTrackNative(String stationId, String trackId, RhapsodyException e);

	private static native RhapsodyAlbumResultSet getAlbumSearchResultsNative(String query, int offset, int limit, RhapsodyException e);

	private static native boolean addTrackPlaylistNative(String playlistId, String trackId, RhapsodyException e);

	private static native boolean addAlbumUserLibraryNative(String albumId, RhapsodyException e);

	private static native boolean removeTrackPlaylistNative(int index, String playlistId, String trackId, RhapsodyException e);

	private static native boolean reorderTrackUserPlaylistNative(String playlistId, String[] tracksIds, RhapsodyException e);

	private static native boolean addAlbumPlaylistNative(String albumId, String playlistId, RhapsodyException e);

	private static native RhapsodySession validatePlaybackSessionNative(String endTime, String position, String status, RhapsodyException e);

	private static native boolean logPlayStartEventNative(String playbackId, String playbackSessionId, String playFiSessionId, String trackId, String stationId, String sourceId, RhapsodyException e);

	private static native boolean logPlayStopEventNative(String playbackSessionId, String time, String parameter, String playbackId, String playFiSessionId, String track, String station, RhapsodyException e);
}
