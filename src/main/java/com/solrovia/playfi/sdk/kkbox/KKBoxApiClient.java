/*
 * Wraps the native KKBox SDK calls for the rest of the package. Each API method creates a fresh
 * KKBoxException, passes it to a PlayFiKKBoxSDKJNI call that fills it on failure, and then hands
 * it to handleError. handleError throws on any reported error, except that an
 * invalid-authentication error first tries up to three re-logins with the refresh token kept in
 * SecureSharedPreferences. When a re-login succeeds, most data methods call themselves again, and
 * getPlaybackUrl repeats its call once. authorize, reAuthenticate and retryLogin write the refresh
 * token under the key "refresh_token". initialize must run first so the Context used for that
 * storage is set.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Playback;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationTrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.User;
import com.solrovia.playfi.sdk.player.PlayerManager;

class KKBoxApiClient {

    /**
     * Null until initialize runs. retryLogin skips re-login while it is null, and every token read
     * or write passes it to SecureSharedPreferences.getInstance.
     */
    private Context context; //context is required because SecureSharedPreference need it.

    /**
     * Must be called before the other methods, since it stores the Context that refresh-token
     * storage needs; the Context is saved before the native call, so it is set even if
     * initialization then throws.
     */
    void initialize(String apiClientID, String apiSecret, Context context) throws KKBoxException {
        this.context = context;
        KKBoxException err = new KKBoxException();

        // The native side reports failure only by filling err, and a non-null error enum
        // afterwards makes handleError throw.
        PlayFiKKBoxSDKJNI.initialize(apiClientID, apiSecret, err);

        // Error handling
        handleError(err);
    }

     /**
      * Blank counts as missing, so a null, empty or whitespace-only saved token all give false.
      */
     boolean hasSavedRefreshToken() {
        String refreshToken = getSavedRefreshToken();
        return !org.apache.commons.lang3.StringUtils.isBlank(refreshToken);
    }

    StationDataSet getMoodStations(PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();

        // Only region.ordinal() crosses to native, so the declaration order of the MarketRegion
        // constants is part of the contract with the library, and reordering them changes which
        // region is requested.
        StationDataSet result = PlayFiKKBoxSDKJNI.getMoodStations(region.ordinal(), limit, offset, err);

        // Error handling
        boolean shouldRetry = handleError(err);

        // handleError returns true only after an invalid-authentication error was followed by a
        // successful re-login. The method then calls itself with the same arguments, and each
        // further round again needs a fresh successful re-login before it recurses.
        if (shouldRetry) {
            // retry
            return getMoodStations(region, limit, offset);
        }
        return result;
    }

    /**
     * Exchanges the saved refresh token for a new login, storing any non-blank refresh token that
     * comes back before the error is checked, so a returned token is kept even if handleError then
     * throws.
     */
    LoginDataSet reAuthenticate() throws KKBoxException
    {
        LoginDataSet loginDataSet = null;

        KKBoxException err = new KKBoxException();

        // When no token is saved, whatever getSavedRefreshToken returned, possibly null, is what
        // the native call receives.
        loginDataSet = PlayFiKKBoxSDKJNI.reAuthenticate(getSavedRefreshToken(), err);

        if (loginDataSet != null && !org.apache.commons.lang3.StringUtils.isBlank(loginDataSet.getRefreshToken())) {
            putString( "refresh_token",loginDataSet.getRefreshToken());
        }

        // Error handling
        handleError(err);

        // The boolean from handleError is not used here, so after a successful internal re-login
        // this returns the first result, which may be null.
        return loginDataSet;
    }

    PlaylistDataSet getMyPlaylistCollection(PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {

        KKBoxException err = new KKBoxException();

        // Follows the same call, check and recursive-retry pattern as getMoodStations, with limit
        // and offset forwarded unchecked.
        PlaylistDataSet result = PlayFiKKBoxSDKJNI.getMyPlaylistCollection(region.ordinal(), limit, offset, err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getMyPlaylistCollection(region, limit, offset);
        }
        return result;
    }

    CategoryDataSet getNewReleaseCategories(PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();

        // Categories are fetched with the same paging pair; the ids inside the result feed
        // getNewReleaseCategoryAlbums.
        CategoryDataSet result = PlayFiKKBoxSDKJNI.getNewReleaseCategories(region.ordinal(), limit, offset, err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getNewReleaseCategories(region, limit, offset);
        }
        return result;


    }

    StationDataSet getGenreStations(PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();

        // Differs from getMoodStations only in the native entry point called.
        StationDataSet result = PlayFiKKBoxSDKJNI.getGenreStations(region.ordinal(), limit, offset, err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getGenreStations(region, limit, offset);
        }
        return result;
    }

    /**
     * Tries the saved refresh token up to three times and stores the first non-blank refresh token
     * it gets back. The counter goes 3, then --retryLoop gives 2, 1 and finally 0, which ends the
     * loop after the third attempt. The err filled by the native call is not examined. Only a
     * non-null login with a non-blank refresh token counts as success, and an exception is printed
     * before the next attempt.
     */
    private boolean retryLogin() {
        // The context check comes first, so with && the token is never read when initialize has
        // not set a Context.
        if(context != null && org.apache.commons.lang3.StringUtils.isNotBlank(getSavedRefreshToken())) {
            int retryLoop = 3;
            do {
                try {
                    KKBoxException err = new KKBoxException();
                    // The token is read again on every attempt rather than once before the loop.
                    LoginDataSet loginDataSet = PlayFiKKBoxSDKJNI.reAuthenticate(getSavedRefreshToken(), err);
                    if (loginDataSet != null && org.apache.commons.lang3.StringUtils.isNotBlank(loginDataSet.getRefreshToken())) {
                        KkboxLog.log("sdk.kkbox", " KKBoxAPI -   === retryLogin was Success Got fresh refreshToken");
                        putString("refresh_token", loginDataSet.getRefreshToken());
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (--retryLoop > 0);
        }
        // Reached both when all three attempts fail and when the check at the top fails, in which
        // case no attempt is made at all.
        KkboxLog.log("sdk.kkbox", " KKBoxAPI -   === All retryLogin attempt failed,,, returing with empty hands :( ");
        return false;
    }

    /**
     * handleError's boolean is ignored here, so an invalid authentication that is recovered by
     * re-login returns the first native result, while every other reported error throws.
     */
    String getAuthorizationUrl(String apiClientID, String redirectUrl) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        String authorizeURL = PlayFiKKBoxSDKJNI.getAuthorizationURL(apiClientID, redirectUrl, err);

        // Error handling
        handleError(err);

        return authorizeURL;
    }

    PlaylistDataSet getFeaturedPlaylistsByCategory(String catId, PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        // catId goes through unchanged alongside the region ordinal and paging values.
        PlaylistDataSet result = PlayFiKKBoxSDKJNI.getFeaturedPlaylistByCategories(catId, region.ordinal(), limit, offset, err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getFeaturedPlaylistsByCategory(catId, region, limit, offset);
        }
        return result;
    }

    TrackDataSet getSharedPlaylistTracklist(String playlistId, PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        // Returns a TrackDataSet for a shared playlist, paged by limit and offset.
        TrackDataSet result = PlayFiKKBoxSDKJNI.getSharedPlaylistTracklist(playlistId, region.ordinal(), limit, offset,  err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getSharedPlaylistTracklist(playlistId, region, limit, offset);
        }
        return result;
    }

    StationTrackDataSet getMoodStationsTracks(String kkstationId, PlayfiAppCredentials.MarketRegion region) throws KKBoxException {
        KKBoxException err = new KKBoxException();

        // Station track calls pass no paging arguments, only the station id and region ordinal.
        StationTrackDataSet result = PlayFiKKBoxSDKJNI.getMoodStationsTracks(kkstationId, region.ordinal(), err);

        // Error handling
        boolean shouldRetry = handleError(err);
        if (shouldRetry) {
            // retry
            return getMoodStationsTracks(kkstationId, region);
        }

        return result;
    }

    AlbumDataSet getMyAlbumCollection(PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        // Uses the same recursive retry as the other collection methods.
        AlbumDataSet result = PlayFiKKBoxSDKJNI.getMyAlbumCollection(region.ordinal(), limit, offset, err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getMyAlbumCollection(region, limit, offset);
        }
        return result;
    }

    /**
     * Trades an authorization code for a login and stores a non-blank refresh token under the key
     * that retryLogin and hasSavedRefreshToken read. As in reAuthenticate, the token is stored
     * before handleError runs, and handleError's boolean is ignored.
     */
    LoginDataSet authorize(String authCode) throws KKBoxException
    {
        LoginDataSet loginDataSet = null;

        KKBoxException err = new KKBoxException();

        loginDataSet = PlayFiKKBoxSDKJNI.authorize(authCode, err);

        if (loginDataSet != null && !org.apache.commons.lang3.StringUtils.isBlank(loginDataSet.getRefreshToken())) {
            putString( "refresh_token",loginDataSet.getRefreshToken());
        }

        // Error handling
        handleError(err);

        return loginDataSet;
    }

    private String getSavedRefreshToken() {
        // The key must match the one used by putString callers, or saved tokens are never found.
        String refreshToken = SecureSharedPreferences.getInstance(context).getString2("refresh_token", null);
        // The log records only whether a token was found, not the token itself.
        KkboxLog.log("sdk.kkbox", " KKBoxAPI -   === SavedRereshToken === :" + (refreshToken != null));
        return refreshToken;
    }

    TrackPlaylistDataSet getNewHitsPlaylistTracks(String newHitsPlaylistId, PlayfiAppCredentials.MarketRegion region) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        // Takes a playlist id, presumably from getNewHitsPlaylist, and a region, with no paging.
        TrackPlaylistDataSet result = PlayFiKKBoxSDKJNI.getNewHitsPlaylistTracks(newHitsPlaylistId, region.ordinal(), err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getNewHitsPlaylistTracks(newHitsPlaylistId, region);
        }
        return result;
    }

    PlaylistDataSet getMyPrivatePlaylists(int limit, int offset) throws KKBoxException {

        KKBoxException err = new KKBoxException();

        // Private playlists and favorite tracks take no region, so only the paging values reach
        // native.
        PlaylistDataSet result = PlayFiKKBoxSDKJNI.getMyPrivatePlaylists(limit, offset, err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getMyPrivatePlaylists(limit, offset);
        }
        return result;
    }

    Track getTrackMetadata(String trackId, PlayfiAppCredentials.MarketRegion region) throws KKBoxException {
        KKBoxException err = new KKBoxException();

        // On a retry, the first call's track is discarded and the recursive call's result
        // returned.
        Track track = PlayFiKKBoxSDKJNI.getTrackMetadata(trackId, region.ordinal(), err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getTrackMetadata(trackId, region);
        }
        return track;
    }

    StationTrackDataSet getGenreStationsTracks(String kkstationId, PlayfiAppCredentials.MarketRegion region) throws KKBoxException {
        KKBoxException err = new KKBoxException();

        StationTrackDataSet result = PlayFiKKBoxSDKJNI.getGenreStationsTracks(kkstationId, region.ordinal(), err);

        // Error handling
        boolean shouldRetry = handleError(err);
        if (shouldRetry) {
            // retry
            return getGenreStationsTracks(kkstationId, region);
        }

        return result;
    }

    /**
     * This method only asks the native library to log out and does not itself clear the stored
     * refresh token.
     */
    void logout() {
        PlayFiKKBoxSDKJNI.logout();
    }

    /**
     * Retries once inline instead of recursing. If the first handleError returns true after a
     * re-login, a fresh err is created and the call repeated; the second handleError's result is
     * ignored, so there is no third attempt.
     */
    Playback getPlaybackUrl(String track) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        Playback playback = PlayFiKKBoxSDKJNI.getPlaybackUrl(track, err);
        // Error handling
        if (handleError(err)) {
            // A new exception object is needed because the first still holds the earlier error
            // enum, which would make handleError act on it again.
            err = new KKBoxException();

            playback = PlayFiKKBoxSDKJNI.getPlaybackUrl(track, err);

            // Error handling
            handleError(err);
        }

        return playback;
    }

    AlbumDataSet getNewReleaseCategoryAlbums(String categoryId, PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        AlbumDataSet result = PlayFiKKBoxSDKJNI.getNewReleaseCategoryAlbums(categoryId, region.ordinal(), limit, offset, err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getNewReleaseCategoryAlbums(categoryId, region, limit, offset);
        }
        return result;
    }

    CategoryDataSet getFeaturedPlaylistCategories(PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        // Featured categories pair with getFeaturedPlaylistsByCategory, which takes one of their
        // ids.
        CategoryDataSet result = PlayFiKKBoxSDKJNI.getFeaturedPlaylistCategories(region.ordinal(), limit, offset, err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getFeaturedPlaylistCategories(region, limit, offset);
        }
        return result;
    }

    AlbumDataSet getArtistAlbums(String artistId, PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        // artistId goes through as given, with the usual region ordinal and paging.
        AlbumDataSet result = PlayFiKKBoxSDKJNI.getArtistAlbums(artistId, region.ordinal(), limit, offset, err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getArtistAlbums(artistId, region, limit, offset);
        }
        return result;
    }

    TrackDataSet getMyFavoriteTracks(int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        TrackDataSet result = PlayFiKKBoxSDKJNI.getMyFavoriteTracks(limit, offset, err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getMyFavoriteTracks(limit, offset);
        }
        return result;
    }

    PlaylistDataSet getNewHitsPlaylist(PlayfiAppCredentials.MarketRegion region) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        // Takes only a region; no paging arguments are sent.
        PlaylistDataSet result = PlayFiKKBoxSDKJNI.getNewHitsPlaylist(region.ordinal(), err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getNewHitsPlaylist(region);
        }
        return result;
    }

    User getMyProfile() throws KKBoxException {
        KKBoxException err = new KKBoxException();

        User myProfile = PlayFiKKBoxSDKJNI.getMyProfile(err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getMyProfile();
        }
        return myProfile;
    }

    /**
     * Every caller in this class writes the "refresh_token" key through it.
     */
    private void putString( String key, String value) {
        SecureSharedPreferences pref = SecureSharedPreferences.getInstance(context);
        pref.putString(key, value);
    }

    TrackDataSet getMyPrivatePlaylistsTracks(String playlistId, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        TrackDataSet result = PlayFiKKBoxSDKJNI.getMyPrivatePlaylistsTracks(playlistId, limit, offset, err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getMyPrivatePlaylistsTracks(playlistId, limit, offset);
        }
        return result;
    }

    TrackDataSet getAlbumTracks(String albumId, PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {

        KKBoxException err = new KKBoxException();

        TrackDataSet result = PlayFiKKBoxSDKJNI.getAlbumTracks(albumId, region.ordinal(), limit, offset, err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getAlbumTracks(albumId, region, limit, offset);
        }
        return result;
    }

    SearchDataSet search(String keyword, int[] type, PlayfiAppCredentials.MarketRegion region, int limit, int offset) throws KKBoxException {
        KKBoxException err = new KKBoxException();
        // type is an int array handed to native unchanged, together with the keyword, region
        // ordinal and paging.
        SearchDataSet result = PlayFiKKBoxSDKJNI.search(keyword, type, region.ordinal(), limit, offset, err);
        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return search(keyword, type, region, limit, offset);
        }
        return result;
    }

    PlaylistDataSet getCharts(PlayfiAppCredentials.MarketRegion region) throws KKBoxException {
        KKBoxException err = new KKBoxException();

        // Charts take only a region, with no paging arguments.
        PlaylistDataSet result = PlayFiKKBoxSDKJNI.getCharts(region.ordinal(), err);

        // Error handling
        boolean shouldRetry = handleError(err);

        if (shouldRetry) {
            // retry
            return getCharts(region);
        }
        return result;
    }

    // Returns true when the call should be retried after a successful re-login; otherwise throws the error.
    private boolean handleError(KKBoxException e) throws KKBoxException {
        // A null error enum means the native call succeeded, and the method returns false so
        // callers keep their result.
        if (e.getErrorEnum() != null) {
            switch (e.getErrorEnum()) {

                // A successful retryLogin returns true without throwing so the caller can repeat
                // its request. If every attempt fails, the active zone's session listeners get the
                // original error, the singleton logs out, and the exception is thrown after the
                // switch.
                case PLAYFI_KKBOX_INVALID_AUTHENTICATION:
                    if (retryLogin()) {
                        return true;
                    } else {
                        ZoneId zoneId =  PlayFiKKBoxSingleton.getInstance().getActiveCallback();
                        KkboxSessionState.getInstance().notifyError(e.getErrorEnum(), e.getError(), zoneId);
                        PlayFiKKBoxSingleton.getInstance().logout();
                    }
                    break;
                // Every listed network and TLS failure is reported to session listeners as
                // CONNECTION_TIMEOUT, whatever the original code, after a command is sent to the
                // active zone. The original exception is still thrown unchanged.
                case PLAYFI_LIBCURLE_CONNECTION_FAILED:
                case PLAYFI_LIB_CURL_SEND_ERROR :
                case PLAYFI_LIB_CURL_RECV_ERROR:
                case CONNECTION_TIMEOUT:
                case UNKNOWN_NETWORK_EXCEPTION:
                case PLAYFI_KKBOX_SSL_ERROR:
                case PLAYFI_SSL_PEER_UNVERIFIED: {
                    ZoneId zoneId =  PlayFiKKBoxSingleton.getInstance().getActiveCallback();
                    PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932678, new Object[0]);
                    KkboxSessionState.getInstance().notifyError(KkboxErrorCode.CONNECTION_TIMEOUT, e.getError(), zoneId);
                    break;
                }
                // Any other error enum is thrown without any notification.
                default:
                    break;
            }
            // Every non-null error except a recovered invalid authentication ends here, so callers
            // see the same exception object they passed in.
            throw e;
        }
        return false;
    }
}
