/*
 * Wraps the native Tidal SDK, reached through JNI, in package-private methods for login, session,
 * browsing, search, favorites and playlist edits. Each method creates a fresh TidalException, lets
 * the native call fill it on failure, and passes it to handleError2. handleError2 throws the
 * exception whenever an error enum is set, so a result is returned only when no error was
 * reported. Before throwing, it maps substatus codes and network errors to a TidalErrorCode and,
 * for some failures, dispatches a zone command to the current source and updates the session
 * manager. initialize must run first, since it sets the context that handleAuthError uses to read
 * stored tokens.
 */
package com.solrovia.playfi.sdk.tidal;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;

import lombok.SneakyThrows;

/**
 * Helper class providing convenience methods for Tidal API calls.
 */
class TidalApi {

    /**
     * When true, handleError2 still throws the "playing on another client" error but skips the
     * zone command and session update. The field starts false and logout resets it to false.
     */
    private boolean mbIgnoreSimultaneousPlaybackError;

    /**
     * Set only by initialize and read only by handleAuthError to open the secure preferences, so
     * it is null until initialize has run.
     */
    private Context mContext;

    /**
     * Initializes the Tidal SDK with the client credentials of the brand.
     *
     * @param context  Application {@link Context}
     * @param playId Identifier passed to the SDK on initialization.
     * @param brand  Currently authorized brand.
     */
    void initialize(Context context, int playId, Brand brand) {
        mContext = context;

        // Device credentials are chosen per brand and handed to the native init together with
        // playId and a fixed URI string. No error is checked here, because init takes no
        // TidalException.
        AuthCredentials authCredentialsDevice = TidalAuthConfig.forDevice(brand);

        // Retrieve the client credentials for this brand
        String clientId = authCredentialsDevice.getClientId();
        // Both values come from the same brand-specific credential object, so switching brands
        // requires calling initialize again to re-initialize the native SDK.
        String clientSecret = authCredentialsDevice.getClientSecret();

        // Initialize the Tidal SDK
        PlayFiTidalSDKJNI.init(clientId, clientSecret, playId, "app://media.example/tidal/");
    }

    /**
     * Renews the session from a refresh token and is called by handleAuthError. On a native error
     * it throws through handleError2 instead of returning the login data.
     */
    LoginData loginWithRefreshToken(String refreshToken) {
        TidalException tidalException = new TidalException();
        LoginData response = PlayFiTidalSDKJNI.reAuthenticate(refreshToken, tidalException);
        // If an error enum is set, handleError2 throws here, and the response fetched above is
        // discarded rather than returned.
        handleError2(tidalException);
        return response;
    }

    /**
     * The username and password are forwarded as given. A failed login throws, so a returned
     * LoginData always comes from a native call that set no error enum.
     */
    LoginData login(String username, String password) {
        TidalException tidalException = new TidalException();
        LoginData response = PlayFiTidalSDKJNI.login(username, password, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Reads the details of the current native session. handleAuthError calls it right after a
     * refresh-token login, so a renewed session that still fails throws from here.
     */
    Session getSession() {
        TidalException tidalException = new TidalException();
        Session response = PlayFiTidalSDKJNI.getCurrentSessionDetails(tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Logs the user out and invalidates the user's Tidal connection.
     */
    void logout() {
        TidalException tidalException = new TidalException();
        PlayFiTidalSDKJNI.logout(tidalException);
        // The flag is reset before handleError2 so that suppression is cleared even when the
        // native logout reports an error and this method throws.
        mbIgnoreSimultaneousPlaybackError = false;
        handleError2(tidalException);
    }

    //=================================================
    //          CONTENT API
    //=================================================

    Subscriptions getSubscriptions() {
        TidalException tidalException = new TidalException();
        Subscriptions response = PlayFiTidalSDKJNI.getSubscriptions(tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * This is the only wrapper that tries to recover. An invalid-session substatus goes to
     * handleAuthError, which always throws, so handleError2 below sees every other error. For
     * example, a substatus mapping to PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_SOUND_QUALITY skips
     * renewal and reaches handleError2, which updates the session and throws.
     */
    Playback getStreamPlayback(int trackId, AudioQuality audioQuality) throws TidalException {
        Playback response = null;
        TidalException tidalException = new TidalException();
        // Stream type and asset presentation are fixed to STREAM and FULL; only the track id and
        // the requested audio quality vary between calls.
        response = PlayFiTidalSDKJNI.getPlaybackTrackUrl(trackId, StreamType.STREAM, AssetPresentation.FULL, audioQuality, tidalException);
        // The Error object is checked for null first because the substatus is read from it. Errors
        // that lack one, such as common network failures, go straight to handleError2.
        if (tidalException.getError() != null &&
            TidalErrorCode.fromCode(tidalException.getError().getSubStatus()) == TidalErrorCode.PLAYFI_TIDAL_LOGGED_OUT_SESSIONID_NOT_VALID) {
            handleAuthError(tidalException);
        }
        handleError2(tidalException);
        return response;
    }

    Track getTrack(int trackId) {
        TidalException tidalException = new TidalException();
        Track response = PlayFiTidalSDKJNI.getTrackDetails(trackId, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Pages through favorite albums. startIndex and pageSize are forwarded unchanged with the sort
     * order, field and direction, and no range check is made on this side.
     */
    AlbumResultSet getAlbums(SortOrder sortOrder, AlbumSortField albumSortField, SortDirection sortDirection, int startIndex, int pageSize) {
        TidalException tidalException = new TidalException();
        AlbumResultSet response =
            PlayFiTidalSDKJNI.getFavoriteAlbums(sortOrder, albumSortField, sortDirection, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * The radio of tracks like the given track.
     */
    TrackResultSet getTracksByAlbumId(int albumId, int startIndex, int pageSize) {
        TidalException tidalException = new TidalException();
        TrackResultSet response = PlayFiTidalSDKJNI.getTrackRadio(albumId, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    TrackResultSet getTracksByPlaylistId(long playlistId, int startIndex, int pageSize) {
        TidalException tidalException = new TidalException();
        TrackResultSet response = PlayFiTidalSDKJNI.getAlbumTrack(playlistId, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Same paging arguments as getAlbums, with an artist sort field in place of the album one.
     */
    ArtistResultSet getArtists(SortOrder sortOrder, ArtistSortField artistSortField, SortDirection sortDirection, int startIndex, int pageSize) {
        TidalException tidalException = new TidalException();
        ArtistResultSet response =
            PlayFiTidalSDKJNI.getFavoriteArtists(sortOrder, artistSortField, sortDirection, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    PlaylistResultSet getUserPlaylists(String userId, final int startIndex, final int numItems) {
        TidalException tidalException = new TidalException();
        PlaylistResultSet response = PlayFiTidalSDKJNI.searchPlaylists(userId, startIndex, numItems, tidalException);
        handleError2(tidalException);
        return response;
    }

    Playlist getPlaylist(String id) {
        TidalException tidalException = new TidalException();
        Playlist response = PlayFiTidalSDKJNI.getPlaylistDetails(id, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Same paging arguments again, with a track sort field, returning the tracks as a
     * TrackResultSet.
     */
    TrackResultSet getTracksByFilter(SortOrder sortOrder, TrackSortField trackSortField, SortDirection sortDirection, int startIndex, int pageSize) {
        TidalException tidalException = new TidalException();
        TrackResultSet response =
            PlayFiTidalSDKJNI.getFavoriteTracks(sortOrder, trackSortField, sortDirection, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * The search wrappers forward the query text unchanged with a start index and page size. A
     * null or empty query is passed to the native call without any check here.
     */
    ArtistResultSet searchArtists(String strArtistName, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        ArtistResultSet response = PlayFiTidalSDKJNI.searchArtists(strArtistName, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    AlbumResultSet searchAlbums(String strAlbumName, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        AlbumResultSet response = PlayFiTidalSDKJNI.searchAlbums(strAlbumName, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    TrackResultSet searchTracks(String strTrackName, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        TrackResultSet response = PlayFiTidalSDKJNI.searchTracks(strTrackName, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    PlaylistResultSet searchPlaylists(String strPlaylistName, final ExploreCategory include, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        PlaylistResultSet response = PlayFiTidalSDKJNI.getPlaylistForType(strPlaylistName, include, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * searchLimit and nestedLimit are forwarded as given, and the combined autocomplete results
     * come back in a single result set.
     */
    SearchAutoCompleteResultSet autocompleteSearch(final String strQuery, final int searchLimit, final int nestedLimit) {
        TidalException tidalException = new TidalException();
        SearchAutoCompleteResultSet response = PlayFiTidalSDKJNI.searchAutoComplete(strQuery, searchLimit, nestedLimit, tidalException);
        handleError2(tidalException);
        return response;
    }

    //=================================================
    //          FAVORITE API
    //=================================================

    boolean isFavoriteArtist(String artistId, String countryCode) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.deletePlaylist(artistId, countryCode, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Favorite checks return the native boolean only when no error enum was set. A failed check
     * throws instead of returning false, so false means the native call answered false without
     * error.
     */
    boolean isFavoriteAlbumId(long id) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.isFavoriteAlbum(id, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean isFavoriteTrackId(int id) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.isFavoriteTrack(id, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean isFavoritePlaylist(String id) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.isFavoritePlaylist(id, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean isFavoriteVideo(String strVideoId, String requiredData, String exclusionsData) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.updatePlaylist(strVideoId, requiredData, exclusionsData, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Pages the user's playlists by sort order and playlist sort field only. Unlike
     * getPlaylistsByFilter, no sort direction is passed.
     */
    PlaylistResultSet getPlaylistsPage(SortOrder sortOrder, SortOrder2 playlistSortField, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        PlaylistResultSet response =
            PlayFiTidalSDKJNI.getUserPlaylists(sortOrder, playlistSortField, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Adds a sort direction to the playlist sort arguments and fetches favorite playlists rather
     * than the user's own list.
     */
    PlaylistResultSet getPlaylistsByFilter(SortOrder sortOrder, SortOrder2 playlistSortField, SortDirection sortDirection, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        PlaylistResultSet response =
            PlayFiTidalSDKJNI.getFavoritePlaylist(sortOrder, playlistSortField, sortDirection, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    TrackResultSet getTrackByFilterPage(String filter, SortOrder sortOrder, TrackSortField trackSortField, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        TrackResultSet response =
            PlayFiTidalSDKJNI.getPlaylistTrack(filter, sortOrder, trackSortField, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    TrackResultSet getTracksByStringPage(long id, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        TrackResultSet response = PlayFiTidalSDKJNI.getTopTracksForArtist(id, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    TrackResultSet getTracksByGenre(String id, final ExploreCategory type, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        TrackResultSet response = PlayFiTidalSDKJNI.getTrackByType(id, type, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    AlbumResultSet getAlbumForType(String id, final ExploreCategory type, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        AlbumResultSet response = PlayFiTidalSDKJNI.getAlbumForType(id, type, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Takes a page number rather than a start index. It is forwarded as given, together with the
     * page size, the artist id and the album filter type.
     */
    AlbumResultSet getAlbumsByFilter(long artistId, AlbumFilterType albumFilterType, final int pageNumber, final int pageSize) {
        TidalException tidalException = new TidalException();
        AlbumResultSet response = PlayFiTidalSDKJNI.getAlbumByArtist(artistId, albumFilterType, pageNumber, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Lists entries of the given ExploreCategory, paged by startIndex and pageSize exactly as
     * passed in.
     */
    GenreResultSet getGenres(ExploreCategory type, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        GenreResultSet response = PlayFiTidalSDKJNI.getTypeList(type, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * The playlist edit wrappers return the native reply as a String. Ids, etags and operation
     * lists travel as plain strings, with no parsing or validation on this side.
     */
    String getStringForRequest(String playlistId, String trackIds, String trackEtag, String moveOperations) {
        TidalException tidalException = new TidalException();
        String response = PlayFiTidalSDKJNI.moveTracksInPlaylist(playlistId, trackIds, trackEtag, moveOperations, tidalException);
        handleError2(tidalException);
        return response;
    }

    String getStringForQuery(String playlistId, String trackIds, String playlistEtag) {
        TidalException tidalException = new TidalException();
        String response = PlayFiTidalSDKJNI.addPlaylistTracksToPlaylist(playlistId, trackIds, playlistEtag, tidalException);
        handleError2(tidalException);
        return response;
    }

    String getStringForId(long playlistId, String trackIds, String onDuplicate) {
        TidalException tidalException = new TidalException();
        String response = PlayFiTidalSDKJNI.addAlbumTracksToPlaylist(playlistId, trackIds, onDuplicate, tidalException);
        handleError2(tidalException);
        return response;
    }

    String getStringWithRange(String playlistEtag, int startIndex, int numItems, String trackIds) {
        TidalException tidalException = new TidalException();
        String response = PlayFiTidalSDKJNI.addTracksInPlaylist(playlistEtag, startIndex, numItems, trackIds, tidalException);
        handleError2(tidalException);
        return response;
    }

    String getStringWithType(String playlistEtag, int startIndex, String trackIndices) {
        TidalException tidalException = new TidalException();
        String response = PlayFiTidalSDKJNI.deleteTracksFromPlaylist(playlistEtag, startIndex, trackIndices, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Pages through a track's contributors, using the same start index and page size convention as
     * the other listing wrappers.
     */
    ContributorResultSet getContributors(int id, final int startIndex, final int pageSize) {
        TidalException tidalException = new TidalException();
        ContributorResultSet response = PlayFiTidalSDKJNI.getTrackContributor(id, startIndex, pageSize, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Add and remove wrappers report success as the native boolean. Any error with an enum set
     * throws instead, so callers get either a boolean from an error-free call or an exception.
     */
    boolean addFavoriteAlbum(long albumId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.addAlbumToFavorite(albumId, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean removeFavoriteAlbum(long albumId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.removeAlbumFromFavorites(albumId, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean addFavoriteTrack(int trackId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.addTrackToFavorite(trackId, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean removeFavoriteTrack(int trackId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.removeTrackFromFavorites(trackId, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean addFavoriteArtist(long artistId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.addArtistToFavorite(artistId, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean removeFavoriteArtist(long artistId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.removeArtistFromFavorites(artistId, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Checks an artist by numeric id, in contrast to isFavoriteArtist above, which takes a string
     * id and a country code.
     */
    boolean isFavoriteArtistId(long artistId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.isFavoriteArtist(artistId, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean addFavoritePlaylist(String playlistId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.addPlaylistToFavorite(playlistId, tidalException);
        handleError2(tidalException);
        return response;
    }

    boolean removePlaylist(String playlistId) {
        TidalException tidalException = new TidalException();
        boolean response = PlayFiTidalSDKJNI.removePlaylistFromFavorites(playlistId, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Returns the created Playlist only if the native call set no error enum; otherwise the
     * exception is thrown through handleError2.
     */
    Playlist createPlaylist(String name, String description) {
        TidalException tidalException = new TidalException();
        Playlist response = PlayFiTidalSDKJNI.createPlaylist(name, description, tidalException);
        handleError2(tidalException);
        return response;
    }

    /**
     * Returns whether or not TidalExceptions related to simultaneous playback error
     * should be suppressed.
     *
     * @return true if simultaneous playback error suppression is enabled, false otherwise
     */
    public boolean getIgnoreSimultaneousPlaybackError() {
        return mbIgnoreSimultaneousPlaybackError;
    }

    /**
     * Sets whether or not TidalExceptions related to simultaneous playback error
     * should be suppressed.
     *
     * @param ignoreSimultaneousPlaybackError true to suppress the simultaneous playback error,
     *                                        false otherwise
     */
    public void setIgnoreSimultaneousPlaybackError(boolean ignoreSimultaneousPlaybackError) {
        // The new value takes effect on the next handleError2 call, and logout sets it back to
        // false.
        mbIgnoreSimultaneousPlaybackError = ignoreSimultaneousPlaybackError;
    }

    /**
     * Maps the error held by the exception to a Tidal error code, reports it where needed
     * and throws the exception. Does nothing if no error is set.
     *
     * @param tidalException the exception filled by the SDK call
     */
    @SneakyThrows
    private void handleError2(TidalException tidalException) {

        // Only the enum decides whether a call failed. An exception that carries an Error object
        // but no enum returns here and is not thrown.
        if (tidalException.getErrorEnum() == null) {
            return;
        }

        //If the Error object isn't null, we have an error from Tidal, check the substatus to get
        // the specific Tidal error code
        if (tidalException.getError() != null) {
            Error errorObject = tidalException.getError();
            TidalErrorCode errorCode = TidalErrorCode.fromCode(errorObject.getSubStatus());
            // The enum is replaced by the code mapped from the Tidal substatus, so the caller sees
            // that specific code rather than the generic enum set by the native side.
            tidalException.setErrorEnum(errorCode);
            switch (errorCode) {
                case PLAYFI_TIDAL_USER_PLAYING_ON_ANOTHER_CLIENT:
                    TidalLogger.logTag("TidalAPI", "handleError() called.. simultaneous playback error occur and mbIgnoreSimultaneousPlaybackError : " + mbIgnoreSimultaneousPlaybackError);
                    // With suppression on, the conflict error is only logged and then thrown
                    // below, and no zone command or session update is sent.
                    if (!mbIgnoreSimultaneousPlaybackError) {
                        // The zone comes from the singleton's current source, so the command and
                        // the session update target whichever zone is playing Tidal right now.
                        ZoneId zoneId = PlayFiTidalSingleton.getInstance().getCurrentSource();
                        // The same zone command is dispatched in every reporting branch of this
                        // method and of handleAuthError, each time with an empty argument array.
                        PlayerManager.getInstance()
                                .dispatchZoneCommand(zoneId, 9932690, new Object[0]);
                        TidalSessionManager.getInstance().updateSession(errorCode, errorObject.getUserMessage(), zoneId);
                    }
                    break;
                //Auth and subscription errors are reported to the session manager
                case PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_SOUND_QUALITY:
                case PLAYFI_TIDAL_LOGGED_OUT_SESSIONID_NOT_VALID:
                case PLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION: {
                    // Subscription and invalid-session errors are reported unconditionally,
                    // together with the user message from Tidal's Error object.
                    ZoneId zoneId = PlayFiTidalSingleton.getInstance().getCurrentSource();
                    PlayerManager.getInstance()
                            .dispatchZoneCommand(zoneId,
                                    9932690, new Object[0]);
                    TidalSessionManager.getInstance().updateSession(errorCode, errorObject.getUserMessage(), zoneId);
                    break;
                }
                // Any other substatus code is not reported, but the exception still carries the
                // mapped code when it is thrown below.
                default:
                    break;
            }
        }
        //If Error object is null, but errorEnum is not null, this a common error, map network
        // related errors to a network timeout
        else {
            // The enum is known to be non-null here because of the early return above, so this
            // switch cannot receive null.
            switch (tidalException.getErrorEnum()) {
                case NETWORK_TIMEOUT:
                case COULDNT_RESOLVE_HOST:
                case PLAYFI_TIDAL_OPERATION_FAILED:
                case TIDAL_NETWORK_NOT_AVAILABLE:
                case TIDAL_WIFI_NOT_AVAILABLE: {
                    // Five connectivity-related enums collapse into one code. For example,
                    // COULDNT_RESOLVE_HOST becomes NETWORK_TIMEOUT on the exception before it is
                    // reported and thrown.
                    TidalErrorCode errorCode = TidalErrorCode.NETWORK_TIMEOUT;
                    tidalException.setErrorEnum(errorCode);
                    ZoneId zoneId = PlayFiTidalSingleton.getInstance().getCurrentSource();
                    PlayerManager.getInstance()
                            .dispatchZoneCommand(zoneId,
                                    9932690, new Object[0]);
                    // The message is null because this branch has no Error object to take a user
                    // message from.
                    TidalSessionManager.getInstance().updateSession(errorCode, null, zoneId);
                    break;
                }
                // Other common errors are thrown with their enum unchanged and are not reported.
                default:
                    break;
            }
        }
        // Every path past the early return ends here. @SneakyThrows lets the exception leave
        // methods that do not declare it.
        throw tidalException;
    }

    /**
     * Tries to renew the session with the stored refresh token and always throws.
     */
    @SneakyThrows
    private void handleAuthError(TidalException tidalException) {
        Error errorObject = tidalException.getError();
        TidalErrorCode errorCode = TidalErrorCode.fromCode(errorObject.getSubStatus());
        tidalException.setErrorEnum(errorCode);
        // mContext must have been set by initialize; the stored tokens are read through the
        // brand's secure preferences.
        SecureSharedPreferences sharedPreferences = SecureSharedPreferences.getInstance(mContext);
        //Do not try to re-authenticate if there is no stored refresh or access token
        if (sharedPreferences.getString2("tidal_refresh_token", null) == null ||
            sharedPreferences.getString2("tidal_access_token", null) == null) {
            // The original exception is thrown with its mapped enum, and no renewal or session
            // update is attempted.
            throw tidalException;
        }
        TidalException tidalExceptionSDK = new TidalException();
        // The fallback value does not apply here, because the token was just confirmed to be
        // non-null. Each of these two calls throws its own exception through handleError2 if the
        // renewal fails.
        loginWithRefreshToken(sharedPreferences.getString2("tidal_refresh_token", ""));
        getSession();
        if (tidalExceptionSDK.getError() != null) {
            ZoneId zoneId = PlayFiTidalSingleton.getInstance().getCurrentSource();
            PlayerManager.getInstance()
                    .dispatchZoneCommand(zoneId,
                            9932690, new Object[0]);
            TidalSessionManager.getInstance().updateSession(errorCode, errorObject.getUserMessage(), zoneId);
            throw tidalExceptionSDK;
        }
        // This line is reached when renewal raised no error. The original session error is still
        // thrown, so getStreamPlayback never returns a result after a renewal, and the caller must
        // repeat the request.
        throw tidalException;
    }

}
