/*
 * Static bridge between Java callers and the native playfiqobuz library: each protected method
 * forwards its arguments to one private native method and returns that call's result. Enum
 * arguments become ints before they cross, through getValue or, for SortOrder, ordinal, and some
 * wrappers pass their arguments in a different order than they receive them. Every call except
 * logout also passes a caller-supplied QobuzException object through to native code. The library
 * loads when the class is first initialized, so a missing library raises UnsatisfiedLinkError from
 * the first use of any wrapper.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.FileUrl;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserFavorites;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.sdk.qobuz.models.UserPurchases;

// JNI wrapper for the Qobuz SDK.
public class PlayFiQobuzSDKJNI {
    static {
        // load the native library referenced by this wrapper
        System.loadLibrary("playfiqobuz");
    }

    /**
     * Forwards the artist id and paging values in the same order; the ArtistDetails comes straight
     * from native code, with no null check here.
     */
    protected static ArtistDetails getArtistDetails(String artistId, int limit,                                                  int offset, QobuzException exception) {
        return getArtistDetailsNative(artistId, limit, offset, exception);
    }

    /**
     * Returns the native boolean unchanged; the wrapper does not check playlistId.
     */
    protected static boolean unsubscribePlaylist(String playlistId, QobuzException exception) {
        return unsubscribePlaylistNative(playlistId, exception);
    }

    /**
     * type is converted with getValue, so FEATURED_ALBUM_NEW_RELEASES reaches native code as 2;
     * genreId is passed as given, including null.
     */
    protected static AlbumDataSet getFeaturedAlbums(QobuzTypes.FeaturedAlbumType type, int limit, int offset,
                                       String genreId, QobuzException exception) {
        // The native method is named for a featured album collection but takes the same argument
        // order as this wrapper.
        return getFeaturedAlbumCollectionDataSetNative(type.getValue(), limit, offset, genreId, exception);
    }

    /**
     * order is sent as its ordinal, which matches the declared value for both constants:
     * ORDER_ASCENDING gives 0 and ORDER_DESCENDING gives 1. Reordering the enum constants would
     * change the int that native code receives.
     */
    protected static UserPlaylists getUserPlaylists(int limit, int offset, QobuzTypes.SortOrder order, String extra,
                                       String type, QobuzException exception) {
        UserPlaylists userPlaylists = getUserPlaylistsNative(limit, offset, order.ordinal(), extra, type, exception);
        return userPlaylists;
    }

    /**
     * Maps FavoriteType through getValue, so USER_FAVORITES_ALBUMS becomes 1, and calls the native
     * method whose name uses the plural createFavorites.
     */
    protected static boolean createFavorite(String id, QobuzTypes.FavoriteType type, QobuzException exception) {
        return createFavoritesNative(id, type.getValue(), exception);
    }

    /**
     * Takes extra before the paging values but passes it after them: a call with (id, 2, 50, 0)
     * reaches native code as (id, 50, 0, 2).
     */
    protected static Playlist getPlaylistWithExtras(String playlistId, int extra, int limit, int offset,
                                                    QobuzException exception) {
        return getPlaylistDetailsNative(playlistId, limit, offset, extra, exception);
    }

    /**
     * Hands username, password and appId to native code in the same order; the wrapper neither
     * stores nor checks them.
     */
    protected static UserLogin login(String username, String password, String appId, QobuzException exception) {
        return loginNative(username, password, appId, exception);
    }

    /**
     * Uses the same FavoriteType int mapping as createFavorite and isFavorite, so the three calls
     * agree on type codes.
     */
    protected static boolean deleteFavorites(String id, QobuzTypes.FavoriteType type, QobuzException exception) {
        return deleteFavoritesNative(id, type.getValue(), exception);
    }

    /**
     * Forwards the search term and paging values to the native autocomplete call in the same
     * order.
     */
    protected static AutoCompleteDataSet getAutoCompleteDataSet(String term, int limit, int offset,
                                                                QobuzException exception) {
        return autoCompleteNative(term, limit, offset, exception);
    }

    /**
     * trackIds is a single String, so any list of ids must be joined before this call, in whatever
     * form the native side accepts.
     */
    protected static Playlist deleteTracksFromPlaylist(String playlistId, String trackIds, QobuzException exception) {
        return deleteTracksFromPlaylistNative(playlistId, trackIds, exception);
    }

    /**
     * SearchType is sent through getValue, so SEARCH_CATALOG_ALL reaches native code as 4.
     */
    protected static SearchDataSet searchAll(String query, QobuzTypes.SearchType type, int limit, int offset,
                                             QobuzException exception) {
        return searchNative(query, type.getValue(), limit, offset, exception);
    }

    /**
     * Counterpart of unsubscribePlaylist; both pass only the playlist id and return the native
     * boolean.
     */
    protected static boolean subscribePlaylist(String playlistId, QobuzException exception) {
        return subscribePlaylistNative(playlistId, exception);
    }

    /**
     * Receives name before description but passes description first: native code sees authToken,
     * playlistId, description, name, then the two flags.
     */
    protected static Playlist updatePlaylist(String authToken, String playlistId, String name,                                              boolean isPublic, boolean isCollaborative, String description, QobuzException exception) {
        return updatePlaylistNative(authToken, playlistId, description, name, isPublic, isCollaborative, exception);
    }

    protected static boolean isSubscribedToPlaylist(String playlistId, QobuzException exception) {
        return isSubscribedToPlaylistNative(playlistId, exception);
    }

    /**
     * Converts the playlist type with getValue, so FEATURED_PLAYLIST_EDITOR_PICKS arrives as 1;
     * genreId is forwarded untouched.
     */
    protected static PlaylistDataSet getFeaturedPlaylist(QobuzTypes.FeaturedPlaylistType type, int limit, int offset,
                                                String genreId, QobuzException exception) {
        return getFeaturedPlaylistDataSetNative(type.getValue(), limit, offset, genreId, exception);
    }

    /**
     * Moves description and trackIds ahead of name: a call (token, name, pub, collab, desc, ids)
     * reaches native code as (token, desc, ids, name, pub, collab).
     */
    protected static Playlist createPlaylist(String authToken, String name, boolean isPublic,
                                             boolean isCollaborative, String description, String trackIds, QobuzException exception) {
        return createPlaylistNative(authToken, description, trackIds, name, isPublic, isCollaborative, exception);
    }

    protected static boolean isFavorite(String id, QobuzTypes.FavoriteType type, QobuzException exception) {
        return isFavoriteNative(id, type.getValue(), exception);
    }

    /**
     * Same id-plus-paging shape as getArtistDetails, forwarded in the same order.
     */
    protected static AlbumDetails getAlbumDetails(String albumId, int limit, int offset, QobuzException exception) {
        return getAlbumDetailsNative(albumId, limit, offset, exception);
    }

    /**
     * formatId and intent are plain ints here; this wrapper does not derive intent from
     * IntentType.
     */
    protected static FileUrl getFileUrl(String trackId, int formatId, int intent, QobuzException exception) {
        return getFileUrlNative(trackId, formatId, intent, exception);
    }

    protected static boolean deletePlaylist(String playlistId, QobuzException exception) {
        return deletePlaylistNative(playlistId, exception);
    }

    /**
     * Like deleteTracksFromPlaylist, takes the track ids as one String and returns the Playlist
     * built by native code.
     */
    protected static Playlist addTracksToPlaylist(String playlistId, String trackIds, QobuzException exception) {
        return addTracksToPlaylistNative(playlistId, trackIds, exception);
    }

    protected static Playlist addAlbumToPlaylist(String playlistId, String albumId, QobuzException exception) {
        return addAlbumToPlaylistNative(playlistId, albumId, exception);
    }

    /**
     * This calls the native start-report method. The end phase goes through reportStreamingEnd,
     * which adds a trackSeconds argument and takes a trackId where this takes sourceId.
     */
    protected static boolean reportStreaming(String authToken, String sourceId, boolean isDemo, boolean isOffline,
                                             int id, int duration, boolean isCloud, boolean isRadio,
                                             QobuzException exception) {
        return reportStreamingStartNative(authToken, sourceId, isDemo, isOffline, id, duration, isCloud, isRadio, exception);
    }

    /**
     * type is already an int here, unlike createFavorite, which converts a FavoriteType itself.
     */
    protected static UserFavorites getUserFavorites(int limit, int offset, int type, QobuzException exception){
        return getUserFavoritesNative(limit, offset, type, exception);
    }

    /**
     * Passes all ten arguments to the native end-report call in the order received.
     */
    protected static boolean reportStreamingEnd(String authToken, int trackSeconds, String trackId, boolean isDemo,                                                boolean isOffline, int id, int duration, boolean isCloud, boolean isRadio,                                                QobuzException exception) {
        return reportStreamingEndNative(authToken, trackSeconds, trackId, isDemo, isOffline, id, duration, isCloud,                 isRadio, exception);
    }

    /**
     * scope arrives as a raw int, so any SearchScope conversion happens before this call.
     */
    protected static UserPurchases getUserPurchases(int limit, int offset, int scope, String type, String extra,
                                         boolean withStreaming, QobuzException exception) {
        return getUserPurchasesNative(limit, offset, scope, type, extra, withStreaming, exception);
    }

    /**
     * position is a String, not an int, and is forwarded unchanged along with the trackId.
     */
    protected static Playlist updateTracksPositionInPlaylist(String playlistId, String trackId, String position,                                                QobuzException exception) {
        return updateTracksPositionInPlaylistNative(playlistId, trackId, position, exception);
    }

    /**
     * The only wrapper without a QobuzException argument, so the native logout has no such object
     * to report through.
     */
    protected static void logout() {
        logoutNative();
    }

    //region JNI native interface methods
    private static native UserLogin loginNative(String username, String password, String appId,
                                                QobuzException exception);

    /**
     * Renaming any native method here or changing its parameter types changes the JNI name or
     * signature it is looked up by, which shows up as UnsatisfiedLinkError on the first call.
     */
    private static native void logoutNative();

    private static native SearchDataSet searchNative(String query, int type, int limit, int offset,
                                                     QobuzException exception);

    private static native AutoCompleteDataSet autoCompleteNative(String term, int limit,
                                                                 int offset, QobuzException exception);

    private static native AlbumDetails getAlbumDetailsNative(String albumId, int limit,
                                                             int offset, QobuzException exception);

    private static native ArtistDetails getArtistDetailsNative(String artistId, int limit, int offset,
                                                               QobuzException exception);

    private static native FileUrl getFileUrlNative(String trackId, int formatId, int intent,
                                                   QobuzException exception);

    private static native boolean createFavoritesNative(String id, int type, QobuzException exception);

    private static native boolean deleteFavoritesNative(String id, int type, QobuzException exception);

    private static native boolean isFavoriteNative(String id, int type, QobuzException exception);

    private static native UserFavorites getUserFavoritesNative(int limit, int offset, int type,
                                                        QobuzException exception);

    private static native UserPurchases getUserPurchasesNative(int limit, int offset, int scope,
                                                               String type, String extra,
                                                               boolean withStreaming,
                                                               QobuzException exception);

    private static native UserPlaylists getUserPlaylistsNative(int limit, int offset, int order, String extra,
                                                               String type, QobuzException exception);

    /**
     * The native parameter order is playlistId, limit, offset, extra, which is why
     * getPlaylistWithExtras reorders its arguments.
     */
    private static native Playlist getPlaylistDetailsNative(String playlistId, int limit, int offset, int extra,
                                                      QobuzException exception);

    private static native Playlist deleteTracksFromPlaylistNative(String playlistId, String trackIds,
                                                         QobuzException exception);

    private static native Playlist addTracksToPlaylistNative(String playlistId, String trackIds,
                                                             QobuzException exception);

    private static native boolean deletePlaylistNative(String playlistId, QobuzException exception);

    /**
     * The native order puts description and trackIds before name; createPlaylist adapts to it.
     */
    private static native Playlist createPlaylistNative(String authToken, String description, String trackIds,
                                                        String name, boolean isPublic, boolean isCollaborative,
                                                        QobuzException exception);

    /**
     * Same description-before-name order as createPlaylistNative, with playlistId in place of
     * trackIds.
     */
    private static native Playlist updatePlaylistNative(String authToken, String playlistId, String description,
                                                        String name, boolean isPublic, boolean isCollaborative,
                                                        QobuzException exception);

    private static native AlbumDataSet getFeaturedAlbumCollectionDataSetNative(int type, int limit, int offset,
                                                                               String genreId,
                                                                               QobuzException exception);

    private static native PlaylistDataSet getFeaturedPlaylistDataSetNative(int type, int limit, int offset,
                                                                           String genreId,
                                                                           QobuzException exception);

    private static native boolean subscribePlaylistNative(String playlistId, QobuzException exception);

    private static native boolean unsubscribePlaylistNative(String playlistId, QobuzException exception);

    private static native boolean isSubscribedToPlaylistNative(String playlistId, QobuzException exception);

    private static native Playlist updateTracksPositionInPlaylistNative(String playlistId, String trackId,
                                                             String position, QobuzException exception);

    private static native Playlist addAlbumToPlaylistNative(String playlistId, String albumId, QobuzException exception);

    /**
     * Shares its flag and id parameters with reportStreamingEndNative, which adds trackSeconds and
     * takes trackId where this takes sourceId.
     */
    private static native boolean reportStreamingStartNative(String authToken, String sourceId,
                                              boolean isDemo, boolean isOffline, int id, int duration,
                                              boolean isCloud, boolean isRadio, QobuzException exception);

    private static native boolean reportStreamingEndNative(String authToken, int trackSeconds, String trackId,
                                            boolean isDemo, boolean isOffline, int id, int duration,
                                            boolean isCloud, boolean isRadio, QobuzException exception);

    //endregion
}
