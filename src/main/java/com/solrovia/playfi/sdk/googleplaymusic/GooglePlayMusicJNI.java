package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * Native methods of the playfigoogleplaymusic library, called by GooglePlayMusicApi. Calls that can
 * fail take an empty GooglePlayMusicException, whose error enum native code sets on failure. List
 * calls take a start offset and a page size and return null past the end.
 */
class GooglePlayMusicJNI {

    static {
        System.loadLibrary("playfigoogleplaymusic");
    }

    /** Clears the session: token, library cache and credentials. */
    static native void logout();

    /** Prepares the library for use; keeps a session that is still valid. */
    static native void init();

    /** True while a signed-in session is valid. */
    static native boolean isSessionValid();

    /** True when the signed-in account has a paid subscription. */
    static native boolean isSubscribed(GooglePlayMusicException error);

    /** Signs in; returns the auth token, or null with the error set. */
    static native String login(String email, String encodedPassword, GooglePlayMusicException error);

    /** The stream URL of a track. */
    static native String getStreamUrl(String trackId, GooglePlayMusicException error);

    /** The web address of a track. */
    static native String getTrackUrl(String trackId, GooglePlayMusicException error);

    /** Creates an empty playlist; returns its id. */
    static native String createPlaylist(String name, GooglePlayMusicException error);

    static native boolean deletePlaylist(String playlistId, GooglePlayMusicException error);

    static native boolean removePlaylistEntry(String playlistEntryId, GooglePlayMusicException error);

    static native boolean addToPlaylist(String playlistId, String trackId, GooglePlayMusicException error);

    /** Searches the library; the array's element type follows mediaType (GooglePlayMediaType code). */
    static native Object[] search(String query, int mediaType);

    static native GooglePlayAlbum[] getAlbums(int start, int count);

    static native GooglePlayArtist[] getArtists(int start, int count);

    static native GooglePlayGenre[] getGenres(int start, int count);

    static native GooglePlayTrack[] getTracks(int start, int count);

    static native GooglePlayPlaylist[] getPlaylists(int start, int count);

    static native GooglePlayTrack[] getTracksByAlbum(String albumTitle, int start, int count);

    static native GooglePlayAlbum[] getAlbumsByGenre(String genreName, int start, int count);

    static native GooglePlayTrack[] getTracksByArtist(String artistName, int start, int count);

    static native GooglePlayAlbum[] getAlbumsByArtist(String artistName, int start, int count);

    static native GooglePlayTrack[] getTracksByGenre(String genreName, int start, int count);

    static native GooglePlayPlaylistContent[] getPlaylistEntries(String playlistId, int start, int count);
}
