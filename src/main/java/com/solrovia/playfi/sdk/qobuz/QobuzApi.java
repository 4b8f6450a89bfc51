/*
 * Each method creates a fresh QobuzException, passes it as an out-parameter to the matching static
 * PlayFiQobuzSDKJNI call, and then hands it to checkError, which throws it if the native side set
 * an error enum. A value is therefore returned only when the call reported no error. For
 * connection failures and for server codes 402 and 500, checkError also collapses the code into
 * one shared enum value, sends a zone command to the current playback owner's player and updates
 * QobuzSessionManager before throwing. release is the only method that takes no exception object
 * and checks nothing.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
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

/**
 * Wraps the native Qobuz SDK calls and turns reported errors into thrown QobuzExceptions.
 */
class QobuzApi {

    /**
     * The exception object is the native call's error channel, so it must be created fresh per
     * call: reusing one would carry a stale error enum into the next checkError. The userLogin
     * reference is returned only if checkError does not throw.
     */
    UserLogin login(final String userName, final String password, final String appId) throws QobuzException {
        QobuzException exception = new QobuzException();
        final UserLogin userLogin = PlayFiQobuzSDKJNI.login(userName, password, appId, exception);
        checkError(exception);
        return userLogin;
    }

    /**
     * startOffset and pageSize are forwarded unchanged, so paging rules such as allowed ranges are
     * whatever the native call applies; the same holds for every paged method below.
     */
    AlbumDetails getAlbumDetails(final String id, final int startOffset, final int pageSize) throws QobuzException {
        QobuzException exception = new QobuzException();
        final AlbumDetails albumDetails = PlayFiQobuzSDKJNI.getAlbumDetails(id, startOffset, pageSize, exception);
        checkError(exception);
        return albumDetails;
    }

    ArtistDetails getArtistDetails(final String id, final int startOffset, final int pageSize) throws QobuzException {
        QobuzException exception = new QobuzException();
        final ArtistDetails artistDetails = PlayFiQobuzSDKJNI.getArtistDetails(id, startOffset, pageSize, exception);
        checkError(exception);
        return artistDetails;
    }

    /**
     * The boolean is the native result and is seen by callers only when no error was reported; a
     * failure surfaces as a thrown exception, not as false.
     */
    boolean unsubscribePlaylist(final String playlistId) throws QobuzException {
        QobuzException exception = new QobuzException();
        boolean ret = PlayFiQobuzSDKJNI.unsubscribePlaylist(playlistId, exception);
        checkError(exception);
        return ret;
    }

    /**
     * Forwards to the native getFeaturedAlbums; genreId is passed through as given, with no null
     * check here.
     */
    AlbumDataSet getFeaturedAlbumCollection(final QobuzTypes.FeaturedAlbumType type, final int startOffset, final int pageSize, final String
            genreId) throws QobuzException {
        QobuzException exception = new QobuzException();
        AlbumDataSet dataSet = PlayFiQobuzSDKJNI.getFeaturedAlbums(type, startOffset, pageSize, genreId, exception);
        checkError(exception);
        return dataSet;
    }

    boolean deleteFavorites(final String favoriteId, final QobuzTypes.FavoriteType type) throws QobuzException {
        QobuzException exception = new QobuzException();
        final boolean ret = PlayFiQobuzSDKJNI.deleteFavorites(favoriteId, type, exception);
        checkError(exception);
        return ret;
    }

    /**
     * trackIds is a single String handed to the native call as is; this wrapper does no splitting
     * or validation of it.
     */
    Playlist deleteTracksFromPlaylist(final String playlistId, final String trackIds) throws QobuzException {
        QobuzException exception = new QobuzException();
        Playlist playlist = PlayFiQobuzSDKJNI.deleteTracksFromPlaylist(playlistId, trackIds, exception);
        checkError(exception);
        return playlist;
    }

    /**
     * formatId and intId are forwarded untouched; the streaming report methods below take a pair
     * with the same names.
     */
    FileUrl getFileUrl(final String trackId, final int formatId, final int intId) throws QobuzException {
        QobuzException exception = new QobuzException();
        FileUrl fileUrl = PlayFiQobuzSDKJNI.getFileUrl(trackId, formatId, intId, exception);
        checkError(exception);
        return fileUrl;
    }

    /**
     * Forwards to the native searchAll, with searchType choosing what the native call searches.
     */
    SearchDataSet search(final String query, final QobuzTypes.SearchType searchType, final int startOffset, final int pageSize) throws
            QobuzException {
        QobuzException exception = new QobuzException();
        final SearchDataSet searchDataSet = PlayFiQobuzSDKJNI.searchAll(query, searchType, startOffset, pageSize, exception);
        checkError(exception);
        return searchDataSet;
    }

    Playlist addTracksToPlaylist(final String playlistId, final String trackIds) throws QobuzException {
        QobuzException exception = new QobuzException();
        final Playlist playlist = PlayFiQobuzSDKJNI.addTracksToPlaylist(playlistId, trackIds, exception);
        checkError(exception);
        return playlist;
    }

    boolean subscribePlaylist(final String playlistId) throws QobuzException {
        QobuzException exception = new QobuzException();
        boolean ret = PlayFiQobuzSDKJNI.subscribePlaylist(playlistId, exception);
        checkError(exception);
        return ret;
    }

    AutoCompleteDataSet autoComplete(final String query, final int startOffset, final int pageSize) throws QobuzException {
        QobuzException exception = new QobuzException();
        final AutoCompleteDataSet autoCompleteDataSet = PlayFiQobuzSDKJNI.getAutoCompleteDataSet(query, startOffset, pageSize, exception);
        checkError(exception);
        return autoCompleteDataSet;
    }

    /**
     * trackIds and trackPositions are passed as two separate Strings, so keeping them in step with
     * each other is left to the caller and the native call.
     */
    Playlist updateTracksPositionInPlaylist(final String playlistId, final String trackIds, final String trackPositions) throws QobuzException {
        QobuzException exception = new QobuzException();
        final Playlist playlist = PlayFiQobuzSDKJNI.updateTracksPositionInPlaylist(playlistId, trackIds, trackPositions, exception);
        checkError(exception);
        return playlist;
    }

    /**
     * Because errors are thrown, a false return means the native call answered without error
     * rather than that the check failed.
     */
    boolean isFavorite(final String favoriteId, final QobuzTypes.FavoriteType type) throws QobuzException {
        QobuzException exception = new QobuzException();
        boolean ret = PlayFiQobuzSDKJNI.isFavorite(favoriteId, type, exception);
        checkError(exception);
        return ret;
    }

    /**
     * Forwards to the native createFavorite (singular); the result is returned only when no error
     * was reported.
     */
    boolean createFavorites(final String favoriteId, final QobuzTypes.FavoriteType type) throws QobuzException {
        QobuzException exception = new QobuzException();
        final boolean ret = PlayFiQobuzSDKJNI.createFavorite(favoriteId, type, exception);
        checkError(exception);
        return ret;
    }

    boolean isSubscribedToPlaylist(final String playlistId) throws QobuzException {
        QobuzException exception = new QobuzException();
        boolean subscribed = PlayFiQobuzSDKJNI.isSubscribedToPlaylist(playlistId, exception);
        checkError(exception);
        return subscribed;
    }

    /**
     * Unlike the other favorite methods, the type here is a raw int rather than
     * QobuzTypes.FavoriteType, and it is passed on unchanged.
     */
    UserFavorites getUserFavorites(final int startOffset, final int pageSize, final int type) throws QobuzException {
        QobuzException qobuzException = new QobuzException();
        final UserFavorites userFavorites = PlayFiQobuzSDKJNI.getUserFavorites(startOffset, pageSize, type, qobuzException);
        checkError(qobuzException);
        return userFavorites;
    }

    /**
     * Forwards to the native getPlaylistWithExtras, passing extra as an int after the paging
     * values.
     */
    Playlist getPlaylistDetails(final String id, final int startOffset, final int pageSize, final int extra) throws QobuzException {
        QobuzException exception = new QobuzException();
        final Playlist playlistDetails = PlayFiQobuzSDKJNI.getPlaylistWithExtras(id, startOffset, pageSize, extra, exception);
        checkError(exception);
        return playlistDetails;
    }

    PlaylistDataSet getFeaturedPlaylistDataSet(final QobuzTypes.FeaturedPlaylistType type, final int startOffset, final int pageSize, final String
            genreId) throws QobuzException {
        QobuzException exception = new QobuzException();
        final PlaylistDataSet playlistDataSet = PlayFiQobuzSDKJNI.getFeaturedPlaylist(type, startOffset, pageSize, genreId, exception);
        checkError(exception);
        return playlistDataSet;
    }

    /**
     * sortByParams and filterString are forwarded as given, alongside the sortOrder enum.
     */
    UserPlaylists getUserPlaylists(final int startOffset, final int pageSize, final QobuzTypes.SortOrder sortOrder, final String
            sortByParams, final String filterString) throws QobuzException {
        QobuzException exception = new QobuzException();
        UserPlaylists userPlaylists = PlayFiQobuzSDKJNI.getUserPlaylists(startOffset, pageSize, sortOrder, sortByParams, filterString, exception);
        checkError(exception);
        return userPlaylists;
    }

    /**
     * The wrapper's parameter order matches the native createPlaylist order exactly, so reordering
     * either side requires changing both.
     */
    Playlist createPlaylist(final String trackIds, final String description, final boolean isPublic, final boolean collaborative, final String name,
                            final String albumIds) throws QobuzException {
        QobuzException exception = new QobuzException();
        Playlist playlist = PlayFiQobuzSDKJNI.createPlaylist(trackIds, description, isPublic, collaborative, name, albumIds, exception);
        checkError(exception);
        return playlist;
    }

    Playlist updatePlaylist(final String playlistId, final String name, final String description, final boolean isPublic, final boolean collaborative,
                            final String tags) throws QobuzException {
        QobuzException exception = new QobuzException();
        Playlist playlist = PlayFiQobuzSDKJNI.updatePlaylist(playlistId, name, description, isPublic, collaborative, tags, exception);
        checkError(exception);
        return playlist;
    }

    boolean deletePlaylist(final String playlistId) throws QobuzException {
        QobuzException exception = new QobuzException();
        final boolean ret = PlayFiQobuzSDKJNI.deletePlaylist(playlistId, exception);
        checkError(exception);
        return ret;
    }

    /**
     * Forwards to the native reportStreaming; unlike reportStreamingEnd it carries no duration.
     */
    boolean reportStreamingStart(final String deviceId, final String timeStamp, final boolean online, final boolean local, final int formatId,
                                 final int intId, final boolean sample, final boolean purchase) throws QobuzException {
        QobuzException exception = new QobuzException();
        final boolean ret = PlayFiQobuzSDKJNI.reportStreaming(deviceId, timeStamp, online, local, formatId, intId, sample, purchase, exception);
        checkError(exception);
        return ret;
    }

    /**
     * Same arguments as reportStreamingStart plus duration, which goes to the native call directly
     * after deviceId.
     */
    boolean reportStreamingEnd(final String deviceId, final int duration, final String timeStamp, final boolean online, final boolean local,
                               final int formatId, final int intId, final boolean sample, final boolean purchase) throws QobuzException {
        QobuzException exception = new QobuzException();
        final boolean ret = PlayFiQobuzSDKJNI.reportStreamingEnd(deviceId, duration, timeStamp, online, local, formatId, intId, sample, purchase, exception);
        checkError(exception);
        return ret;
    }

    /**
     * The native call takes its arguments in a different order from this method: paging and
     * purchaseType come first, then deviceId, timeStamp and online.
     */
    UserPurchases getUserPurchases(final String deviceId, final String timeStamp, final boolean online, int startOffset, int pageSize, int purchaseType)
            throws QobuzException {
        QobuzException exception = new QobuzException();
        final UserPurchases purchases = PlayFiQobuzSDKJNI.getUserPurchases(startOffset, pageSize, purchaseType, deviceId, timeStamp, online, exception);
        checkError(exception);
        return purchases;
    }

    Playlist addAlbumToPlaylist(final String playlistId, final String albumId) throws QobuzException {
        QobuzException exception = new QobuzException();
        final Playlist playlist = PlayFiQobuzSDKJNI.addAlbumToPlaylist(playlistId, albumId, exception);
        checkError(exception);
        return playlist;
    }

    /**
     * Calls the native logout with no exception object, so nothing is checked or thrown here.
     */
    void release() {
        PlayFiQobuzSDKJNI.logout();
    }

    /**
     * Returns normally only when no error enum is set; any error enum leads to a throw at the end,
     * whether or not a case below matched. A null getError() marks an error raised inside the
     * native layer; otherwise getError() holds the server's reply and its code decides the case.
     */
    private void checkError(final QobuzException exception) throws QobuzException {
        // could be internal error or a server error
        if (exception.getErrorEnum() != null) {
            // internal error
            if (exception.getError() == null) {
                // Internal codes not listed here, such as a JSON error, skip the switch and are
                // thrown with their enum unchanged.
                switch (exception.getErrorEnum()) {
                    // Connection errors are all reported as LIBCURLE_OPERATION_TIMEDOUT.
                    case LIBCURLE_OPERATION_TIMEDOUT:
                    case LIBCURLE_COULDNT_RESOLVE_HOST:
                    case LIBCURLE_SSL_CONNECT_ERROR:
                    case PLAYFI_LIBCURLE_CONNECTION_FAILED:
                    case PLAYFI_LIB_CURL_SEND_ERROR:
                    case PLAYFI_LIB_CURL_RECV_ERROR:
                    case PLAYFI_SSL_PEER_UNVERIFIED:
                        // After this rewrite the thrown exception carries timeout code 28 even if
                        // the native side reported, for example, 6 for an unresolved host.
                        exception.setErrorEnum(QobuzError.LIBCURLE_OPERATION_TIMEDOUT);
                        // The playback owner is read when the error happens, and the same zone is
                        // used both for the zone command and for the session update that follows.
                        final ZoneId currentZoneId = QobuzManager.getInstance().getPlaybackOwner();
                        // notify the player of the playback owner
                        PlayerManager.getInstance().dispatchZoneCommand(currentZoneId, 9932695, new Object[0]);
                        // The session manager receives the collapsed code, so it sees one value
                        // for every connection failure listed above.
                        QobuzSessionManager.getInstance().updateSession(QobuzError.LIBCURLE_OPERATION_TIMEDOUT, currentZoneId);
                        break;
                }
            } else {
                final com.solrovia.playfi.sdk.qobuz.models.Error error = exception.getError();
                // fromCode never returns null, because unknown codes become
                // PLAYFI_QOBUZ_OPERATION_FAILED, so this switch cannot fail on a null enum. For
                // example, server code 403 maps to that fallback, triggers no session update and
                // is still thrown.
                final QobuzError qobuzError = QobuzError.fromCode(error.getCode());
                switch (qobuzError) {
                    // these server errors are reported as PLAYFI_QOBUZ_REQ_ERROR_FAILED
                    case PLAYFI_QOBUZ_REQ_ERROR_FAILED:
                    case PLAYFI_QOBUZ_REQ_ERROR_SERV_ERR:
                        // A server code of 500 is rewritten here to the 402 enum, so callers and
                        // the session manager see one value for both cases.
                        exception.setErrorEnum(QobuzError.PLAYFI_QOBUZ_REQ_ERROR_FAILED);
                        final ZoneId currentZoneId = QobuzManager.getInstance().getPlaybackOwner();
                        // notify the player of the playback owner
                        PlayerManager.getInstance().dispatchZoneCommand(currentZoneId, 9932695, new Object[0]);
                        QobuzSessionManager.getInstance().updateSession(QobuzError.PLAYFI_QOBUZ_REQ_ERROR_FAILED, currentZoneId);
                        break;
                }
            }
            // Reached for every non-null error enum, including codes that matched no case and were
            // left unchanged.
            throw exception;
        }
    }
}
