/*
 * Bridges the Tidal SDK's Java side to a native library that is loaded once when this class
 * initializes. Each package-level static method forwards to a private native method. Most wrappers
 * turn numeric ids, limits, offsets and indices into decimal strings with String.valueOf, but the
 * favorite checks for artists, tracks and albums pass the number itself. Every enum argument is
 * sent as its ordinal, so the native side depends on each enum's constant order. Every call except
 * init hands its TidalException argument to the native method unchanged.
 */
package com.solrovia.playfi.sdk.tidal;

/**
 * Native interface to the PlayFi Tidal SDK.
 */
class PlayFiTidalSDKJNI {


    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and class
        // initialization fails, after which every later use of this class throws
        // NoClassDefFoundError.
        System.loadLibrary("playfitidal");
    }


    /**
     * Initializes the native Tidal library.
     */
    static void init(String tidal_url, String token_url, int server_type, String user_agent) {
        // This is the only wrapper without a TidalException, and all four arguments, including the
        // int server_type, go through unchanged.
        initNative(tidal_url,token_url,server_type,user_agent);
    }



    /**
     * The keyword is passed unchanged, while limit and offset are sent as decimal strings, so a
     * limit of 20 arrives as "20".
     */
    static ArtistResultSet searchArtists(String keyword, int limit, int offset, final TidalException tidalError) {
        return searchArtistsNative(String.valueOf(offset),String.valueOf(limit),keyword,tidalError);
    }



    /**
     * Takes a user name and password, whereas reAuthenticate below takes only a token. Both return
     * the native LoginData result.
     */
    static LoginData login(String userName, String password, final TidalException exception) {
        return loginNative(userName,password,exception);
    }

    static LoginData reAuthenticate(String token, final TidalException exception) {
        return reAuthenticateNative(token, exception);
    }


    static TrackResultSet searchTracks(String keyword, int limit, int offset, final TidalException tidalError) {
        return searchTracksNative(String.valueOf(offset),String.valueOf(limit),keyword,tidalError);
    }

    /**
     * The long id becomes a decimal string, so 123456789012 is sent as "123456789012", whereas
     * isFavoriteArtist sends the long itself.
     */
    static boolean removeArtistFromFavorites(long id, final TidalException tidalError) {
        return removeArtistFromFavoritesNative(String.valueOf(id),tidalError);
    }

    static Session getCurrentSessionDetails(final TidalException tidalError) {
        return getCurrentSessionDetailsNative(tidalError);
    }

    /**
     * The category string goes through unchanged and the ExploreCategory goes as its ordinal, so
     * FEATURED arrives as 2. The offset string precedes the limit string.
     */
    static PlaylistResultSet getPlaylistForType(String category, ExploreCategory type,int limit, int offset, final TidalException tidalError) {
        return getPlaylistForTypeNative(String.valueOf(offset),String.valueOf(limit),category,type.ordinal(),tidalError);
    }

    static void logout(final TidalException tidalError) {
        logoutNative(tidalError);
    }


    /**
     * Converts limit and offset the same way searchArtists does and passes the keyword unchanged.
     */
    static PlaylistResultSet searchPlaylists(String keyword, int limit, int offset, final TidalException tidalError) {
        return searchPlaylistsNative(String.valueOf(offset),String.valueOf(limit),keyword,tidalError);
    }

    static boolean removeAlbumFromFavorites(long id, final TidalException tidalError) {
        return removeAlbumFromFavoritesNative(String.valueOf(id),tidalError);
    }

    /**
     * Sends the three enum ordinals in parameter order, then offset and limit as strings.
     * Reordering constants in SortOrder, ArtistSortField or SortDirection changes what the native
     * side receives.
     */
    static ArtistResultSet getFavoriteArtists(final SortOrder order, final ArtistSortField field, final SortDirection direction, int limit, int offset, final TidalException tidalError) {
        return getFavoriteArtistsNative(order.ordinal(),field.ordinal(),direction.ordinal(),String.valueOf(offset),String.valueOf(limit),tidalError);
    }


    static Playlist getPlaylistDetails(String uuid, final TidalException tidalError) {
        return getPlaylistDetailsNative(uuid,tidalError);
    }

    static SearchAutoCompleteResultSet searchAutoComplete(String keyword, int limit, int offset, final TidalException tidalError) {
        // Callers cannot narrow the result kinds: types is always
        // "TRACKS,ALBUMS,ARTISTS,PLAYLISTS" and includeContent is always the string "true".
        return searchAutoCompleteNative(String.valueOf(offset),String.valueOf(limit),keyword,"TRACKS,ALBUMS,ARTISTS,PLAYLISTS", "true",tidalError);
    }

    /**
     * Track ids are int here while artist and album ids are long. Either way the id is sent as a
     * decimal string.
     */
    static boolean removeTrackFromFavorites(int trackId, final TidalException tidalError) {
        return removeTrackFromFavoritesNative(String.valueOf(trackId), tidalError);
    }

    /**
     * Playlists are keyed by a uuid string, passed unchanged, unlike the numeric ids of tracks,
     * albums and artists.
     */
    static boolean removePlaylistFromFavorites(String uuid, final TidalException tidalError) {
        return removePlaylistFromFavoritesNative(uuid, tidalError);
    }

    /**
     * Uses the same argument layout as getFavoriteArtists, with AlbumSortField supplying the
     * middle ordinal.
     */
    static AlbumResultSet getFavoriteAlbums(final SortOrder order, final AlbumSortField field, final SortDirection direction, int limit, int offset, final TidalException tidalError) {
        return getFavoriteAlbumsNative(order.ordinal(),field.ordinal(),direction.ordinal(),String.valueOf(offset),String.valueOf(limit),tidalError);
    }

    static Track getTrackDetails(int id, final TidalException tidalError) {
        return getTrackDetailsNative(String.valueOf(id),tidalError);
    }

    /**
     * Uses the same layout as getPlaylistForType: the category string goes unchanged and the
     * ExploreCategory goes as its ordinal, so DISCOVERY arrives as 4.
     */
    static TrackResultSet getTrackByType(String category, ExploreCategory type,int limit, int offset, final TidalException tidalError) {
        return getTrackByTypeNative(String.valueOf(offset),String.valueOf(limit),category,type.ordinal(),tidalError);
    }

    /**
     * Unlike the add and remove calls, the favorite checks for artists, albums and tracks pass the
     * numeric id itself, not a string.
     */
    static boolean isFavoriteArtist(long artistId, final TidalException tidalError) {
        return isFavoriteArtistNative(artistId,tidalError);
    }

    /**
     * The TrackSortField ordinal fills the middle slot, so LENGTH sends 4.
     */
    static TrackResultSet getFavoriteTracks(final SortOrder order, final TrackSortField field, final SortDirection direction, int limit, int offset, final TidalException tidalError) {
        return getFavoriteTrackssNative(order.ordinal(),field.ordinal(),direction.ordinal(),String.valueOf(offset),String.valueOf(limit),tidalError);
    }

    /**
     * The offset and limit strings come before the track id, which is also sent as a decimal
     * string.
     */
    static TrackResultSet getTrackRadio(int trackId, int limit, int offset, final TidalException tidalError) {
        return getTrackRadioNative(String.valueOf(offset),String.valueOf(limit),String.valueOf(trackId),tidalError);
    }

    static boolean isFavoritePlaylist(String uuid, final TidalException tidalError) {
        return isFavoritePlaylistNative(uuid,tidalError);
    }

    /**
     * The second sort argument is a SortOrder2 rather than a field enum, and all three go as
     * ordinals in parameter order.
     */
    static PlaylistResultSet getFavoritePlaylist(final SortOrder order, final SortOrder2 order2, final SortDirection direction, int limit, int offset, final TidalException tidalError) {
        return getFavoritePlaylistNative(order.ordinal(),order2.ordinal(),direction.ordinal(),String.valueOf(offset),String.valueOf(limit),tidalError);
    }

    static TrackResultSet getTopTracksForArtist(long artistId, int limit, int offset, final TidalException tidalError) {
        return getTopTracksForArtistNative(String.valueOf(offset),String.valueOf(limit),String.valueOf(artistId), tidalError);
    }

    static boolean isFavoriteAlbum(long albumId, final TidalException exception){
        return isFavoriteAlbumNative(albumId,exception);
    }

    static PlaylistResultSet getUserPlaylists(final SortOrder order, final SortOrder2 order2, int limit, int offset, final TidalException tidalError) {
        // There is no direction argument here. After the offset and limit strings, the ordinals
        // are sent with order2 first, then order, the reverse of the parameter order.
        return getUserPlaylistsNative(String.valueOf(offset),String.valueOf(limit),order2.ordinal(),order.ordinal(),tidalError);
    }

    static boolean addArtistToFavorite(long artistId, final TidalException tidalError) {
        return addArtistToFavoriteNative(String.valueOf(artistId),tidalError);
    }

    static boolean isFavoriteTrack(int id, final TidalException tidalError) {
        return isFavoriteTrackNative(id,tidalError);
    }

    static AlbumResultSet searchAlbums(String keyword, int limit, int offset, final TidalException tidalError) {
        return searchAlbumsNative(String.valueOf(offset),String.valueOf(limit),keyword,tidalError);
    }

    /**
     * Both uuid and etag are passed unchanged.
     */
    static boolean deletePlaylist(String uuid, String etag, final TidalException tidalError) {
        return deletePlaylistNative(uuid,etag,tidalError);
    }


    /**
     * Only the category's ordinal is sent, with no category string, so MOODS sends 1.
     */
    static GenreResultSet getTypeList(ExploreCategory category, int limit, int offset, final TidalException tidalError) {
        return getTypeListNative(String.valueOf(offset),String.valueOf(limit),category.ordinal(),tidalError);
    }

    /**
     * Unlike deletePlaylist and the track-editing calls further down, this update takes no etag.
     */
    static boolean updatePlaylist(String uuid, String title, String description, final TidalException tidalError) {
        return updatePlaylistNative(uuid,title,description,tidalError);
    }


    static AlbumResultSet getAlbumForType(String category, ExploreCategory type,int limit, int offset, final TidalException tidalError) {
        // Here the ExploreCategory ordinal precedes the category string, the reverse of
        // getPlaylistForType and getTrackByType.
        return getAlbumForTypeNative(String.valueOf(offset),String.valueOf(limit),type.ordinal(),category,tidalError);
    }

    static Subscriptions getSubscriptions(final TidalException exception) {
        return getSubscriptionsNative(exception);
    }

    static TrackResultSet getPlaylistTrack(String uuid,final SortOrder order, final TrackSortField trackSortField, int limit, int offset, final TidalException tidalError) {
        // The uuid leads, then the offset and limit strings. The TrackSortField ordinal comes
        // before the SortOrder ordinal, the reverse of the parameter order.
        return getPlaylistTrackNative(uuid,String.valueOf(offset),String.valueOf(limit),trackSortField.ordinal(),order.ordinal(),tidalError);
    }

    static Playback getPlaybackTrackUrl(int trackId, StreamType stream, AssetPresentation asset, AudioQuality quality, final TidalException tidalError) {
        // Every option goes as an ordinal: STREAM is 0, and quality runs HI_RES 0, LOSSLESS 1,
        // HIGH 2, LOW 3. AudioQuality's string value is never sent.
        return getPlaybackTrackUrlNative(String.valueOf(trackId),stream.ordinal(),asset.ordinal(),quality.ordinal(),tidalError);
    }


    /**
     * Uses the same layout as getTrackRadio: offset, then limit, then the track id, all as decimal
     * strings.
     */
    static ContributorResultSet getTrackContributor(int trackId, int limit, int offset, final TidalException tidalError) {
        return getTrackContributorNative(String.valueOf(offset),String.valueOf(limit),String.valueOf(trackId),tidalError);
    }


    static AlbumResultSet getAlbumByArtist(long artistId, AlbumFilterType filter, int limit, int offset, final TidalException tidalError) {
        // The AlbumFilterType ordinal goes first, then the artist id, offset and limit as decimal
        // strings.
        return getAlbumByArtistNative(filter.ordinal(),String.valueOf(artistId),String.valueOf(offset),String.valueOf(limit),tidalError);
    }

    static TrackResultSet getAlbumTrack(long albumId, int limit, int offset, final TidalException tidalError) {
        return getAlbumTrackNative(String.valueOf(offset),String.valueOf(limit),String.valueOf(albumId),tidalError);
    }

    static boolean addTrackToFavorite(final int  trackId, final TidalException exception) {
        return addTrackToFavoriteNative(String.valueOf(trackId), exception);
    }

    /**
     * The long id, named trackId here, is sent as a decimal string to the album call.
     */
    static boolean addAlbumToFavorite(final long  trackId, final TidalException exception) {
        return addAlbumToFavoriteNative(String.valueOf(trackId), exception);
    }


    static boolean addPlaylistToFavorite(final String uuid, final TidalException exception) {
        return addPlaylistToFavoriteNative(uuid, exception);
    }

    /**
     * Passes both strings unchanged and returns the native Playlist result.
     */
    static Playlist createPlaylist(String uuid, String etag, final TidalException exception) {
        return createPlaylistNative(uuid,etag,exception);
    }

    /**
     * The two ints, onArrayIds and trackCount, become decimal strings, while the etag and the
     * returned String go through untouched.
     */
    static String addTracksInPlaylist(String id, int onArrayIds, int trackCount, String etag, final TidalException exception) {
        return addTracksInPlaylistNative(id,String.valueOf(onArrayIds),String.valueOf(trackCount),etag,exception);
    }

    /**
     * The int index becomes a decimal string, so 3 is sent as "3".
     */
    static String deleteTracksFromPlaylist(String playlistId,int index, String etag, final TidalException exception) {
        return deleteTracksFromPlaylistNative(playlistId,String.valueOf(index),etag,exception);
    }

    /**
     * Only the album id needs converting, since playlistId and etag are already strings.
     */
    static String addAlbumTracksToPlaylist(long id, String playlistId, String etag, final TidalException exception) {
        return addAlbumTracksToPlaylistNative(String.valueOf(id),playlistId,etag,exception);
    }


    /**
     * All three values are already strings, so nothing is converted.
     */
    static String addPlaylistTracksToPlaylist(String fromId,String toId, String etag, final TidalException exception) {
        return addPlaylistTracksToPlaylistNative(fromId, toId, etag, exception);
    }

    /**
     * Both indices arrive as strings and go through as they are, so callers must format them. By
     * contrast, deleteTracksFromPlaylist converts an int index.
     */
    static String moveTracksInPlaylist(String uuid,String index,String toIndex, String etag, final TidalException exception) {
        return moveTracksInPlaylistNative(uuid, index, toIndex, etag, exception);
    }


    /**
     * Each native method is resolved by name and signature in the loaded library. Renaming one, or
     * changing its parameter types without matching native changes, makes the call fail with
     * UnsatisfiedLinkError.
     */
    private static native void initNative(String tidal_url, String token_url, int server_type, String user_agent);

    private static native ArtistResultSet searchArtistsNative(String limit, String offset, String artist, final TidalException tidalError);

    private static native boolean removeArtistFromFavoritesNative(String id, final TidalException tidalError);

    private static native LoginData reAuthenticateNative(String token, final TidalException exception);

    private static native LoginData loginNative(String userName, String password, final TidalException exception);


    private static native Session getCurrentSessionDetailsNative(final TidalException tidalError);

    private static native TrackResultSet searchTracksNative(String limit, String offset, String track, final TidalException tidalError);

    private static native PlaylistResultSet getPlaylistForTypeNative(String offset, String limit, String category, int type, final TidalException tidalError);

    private static native void logoutNative(final TidalException tidalError);


    private static native PlaylistResultSet searchPlaylistsNative(String limit, String offset, String playlist, final TidalException tidalError);

    private static native boolean removeAlbumFromFavoritesNative(String id, final TidalException tidalError);

    private static native ArtistResultSet getFavoriteArtistsNative(int order,int sortType,int sortOrder,String offset, String limit, final TidalException tidalError);

    private static native Playlist getPlaylistDetailsNative(String uuid, final TidalException tidalError);

    private static native SearchAutoCompleteResultSet searchAutoCompleteNative(String limit, String offset, String keyword, String types, String includeContent, final TidalException tidalError);

    private static native boolean removeTrackFromFavoritesNative(String trackId, final TidalException tidalError);

    private static native boolean removePlaylistFromFavoritesNative(String uuid, final TidalException tidalError);

    private static native AlbumResultSet getFavoriteAlbumsNative(int order,int sortType,int sortOrder,String offset, String limit, final TidalException tidalError);

    private static native TrackResultSet getTrackByTypeNative(String offset, String limit, String category, int type, final TidalException tidalError);

    private static native Track getTrackDetailsNative(String id, final TidalException tidalError);

    private static native boolean isFavoriteArtistNative(long artistId, final TidalException tidalError);


    private static native TrackResultSet getFavoriteTrackssNative(int order,int sortType,int sortOrder,String offset, String limit, final TidalException tidalError);

    private static native TrackResultSet getTrackRadioNative(String offset,String limit, String trackId, final TidalException tidalError);

    private static native boolean isFavoritePlaylistNative(String uuid, final TidalException exception);

    private static native PlaylistResultSet getFavoritePlaylistNative(int order,int order2,int direction,String offset, String limit, final TidalException tidalError);

    private static native TrackResultSet getTopTracksForArtistNative(String offset,String limit, String artistId, final TidalException tidalError);

    private static native boolean isFavoriteAlbumNative(long albumId, final TidalException exception);

    private static native PlaylistResultSet getUserPlaylistsNative(String offset,String limit,int order,int sortOrder, final TidalException tidalError);


    private static native boolean addArtistToFavoriteNative(final String artistId, final TidalException tidalError);

    private static native boolean isFavoriteTrackNative(int trackId, final TidalException tidalError);

    private static native AlbumResultSet searchAlbumsNative(String offset,String limit, String album, final TidalException tidalError);

    private static native boolean deletePlaylistNative(String uuid, String etag, final TidalException tidalError);


    private static native GenreResultSet getTypeListNative(String offset,String limit,int type, final TidalException tidalError);

    private static native boolean updatePlaylistNative(String uuid, String title,String description, final TidalException tidalError);

    private static native AlbumResultSet getAlbumForTypeNative(String offset, String limit,int category, String type, final TidalException tidalError);


    private static native Subscriptions getSubscriptionsNative(final TidalException exception);

    private static native TrackResultSet getPlaylistTrackNative(String uuid, String onsetindex, String trackCount, int orderBy, int orderSort, final TidalException tidalError);

    private static native Playback getPlaybackTrackUrlNative(String id, int streamType, int playbackMode, int quality, final TidalException tidalError);

    private static native ContributorResultSet getTrackContributorNative(String offset, String limit, String trackId, final TidalException tidalError);

    private static native AlbumResultSet getAlbumByArtistNative(int filter,String artistId,String offset, String limit, final TidalException tidalError);

    private static native TrackResultSet getAlbumTrackNative(String offset, String limit, String albumId, final TidalException tidalError);

    private static native boolean addTrackToFavoriteNative(String trackId, final TidalException exception);

    private static native boolean addAlbumToFavoriteNative(String albumId, final TidalException exception);

    private static native boolean addPlaylistToFavoriteNative(String uuid, final TidalException exception);

    private static native Playlist createPlaylistNative(String uuid, String json, final TidalException exception);

    private static native String addTracksInPlaylistNative(String id, String onsetIndex,String trackCount, String etag, final TidalException exception);

    private static native String deleteTracksFromPlaylistNative(String playlistId, String index,String etag, final TidalException exception);

    private static native String addAlbumTracksToPlaylistNative(String id, String playlistid,String etag, final TidalException exception);

    private static native String addPlaylistTracksToPlaylistNative(String fromId, String toId,String etag, final TidalException exception);

    private static native String moveTracksInPlaylistNative(String uuid, String index,String toIndex,String etag, final TidalException exception);

}
