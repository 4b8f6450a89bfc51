/*
 * Wraps the static native calls of PlayFiIHeartRadioSDKJNI in protected methods that turn errors
 * reported through an out-parameter into thrown IHeartRadioException instances. Most methods
 * create a fresh exception and hand it to one native call. They then either throw if the call set
 * an error enum on it, or pass it to handleErrors, which can also read the first Error inside the
 * returned result. handleErrors answers a logged-out or invalid-user error by calling login with
 * the stored userName and password and returning true, so methods that loop on it repeat the
 * native call after logging in again. The three credential fields are the only shared state: login
 * and loginWithDevice fill them, logout and signOut clear them, and isLoggedIn reads them.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * Wrapper for iHeart Native Library
 */
public class IHeartRadioClient {

    /**
     * userName and password are stored together by login, and only after a successful result.
     * handleErrors reads them to log in again, and logout and signOut reset both to null.
     */
    private String userName;
    private String password;
    /**
     * Set by loginWithDevice from the profile id of a successful result and held as text; on its
     * own it is enough for isLoggedIn to return true.
     */
    private String profileId;

    /**
     * Reports failure in two ways: an error enum the native call sets on the out-parameter, or an
     * errors array inside the returned Login, whose first entry picks the code. handleErrors also
     * calls this method to log in again, so an exception thrown here ends that caller's retry
     * loop.
     */
    protected Login login (String userName, String password) throws IHeartRadioException {
        // A new exception per call keeps one call's error from leaking into the next; it is thrown
        // only once something sets an error on it.
        IHeartRadioException e = new IHeartRadioException();
        Login login = PlayFiIHeartRadioSDKJNI.login(userName, password, e);
        // An error the native layer reports directly wins and is thrown before the returned Login
        // is looked at.
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }

        if (login != null) {
            if (login.getErrors() != null) {
                // Code 1 is replaced by the entry's httpCode: an entry with code 1 and httpCode
                // 404 sets the enum from 404, while code 7 sets it from 7 and httpCode is not
                // read.
                if (login.getErrors()[0].getCode() == 1) {
                    e.setErrorEnum(login.getErrors()[0].getHttpCode());
                } else {
                    e.setErrorEnum(login.getErrors()[0].getCode());
                }
                throw e;
            } else {
                // Credentials are kept only for a non-null Login without errors, so a failed
                // attempt leaves any earlier credentials in place.
                this.userName = userName;
                this.password = password;
            }
        }
        // A null Login with no error set is returned as is and stores nothing, so isLoggedIn keeps
        // its previous answer.
        return login;
    }

    /**
     * Same error handling as login, but login3rdParty takes a login URL, device details and the
     * termsOfUse flag instead of credentials. On success it stores only profileId, so a later
     * relogin from handleErrors passes whatever userName and password already hold.
     */
    protected Login loginWithDevice (String loginUrl, String deviceId, String osVersion, String firmwareVersion,boolean termsOfUse) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        Login login = PlayFiIHeartRadioSDKJNI.login3rdParty(loginUrl, deviceId, osVersion, firmwareVersion, termsOfUse, e);
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }

        if (login != null) {
            if (login.getErrors() != null) {
                if (login.getErrors()[0].getCode() == 1) {
                    e.setErrorEnum(login.getErrors()[0].getHttpCode());
                } else {
                    e.setErrorEnum(login.getErrors()[0].getCode());
                }
                throw e;
            } else {
                // String.valueOf turns the returned profile id into text; any value stored here
                // makes isLoggedIn true.
                this.profileId = String.valueOf(login.getProfileId());
            }
        }
        return login;
    }

    /**
     * Calls the native cleanup and then clears all three credential fields; unlike signOut it
     * checks no error and never throws.
     */
    protected void logout () {
        PlayFiIHeartRadioSDKJNI.cleanup();
        this.userName = null;
        this.password = null;
        this.profileId = null;
    }

    /**
     * Asks the native layer to log out and clears the stored credentials only if that call
     * reported no error.
     */
    protected void signOut () throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        PlayFiIHeartRadioSDKJNI.logout(e);
        // Throwing here skips the clearing below, so after a failed sign-out isLoggedIn keeps its
        // previous answer.
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }
        this.userName = null;
        this.password = null;
        this.profileId = null;
    }

    /**
     * && binds tighter than ||, so this reads (userName and password both set) or profileId set:
     * userName "a" with a null password and a null profileId gives false, while a set profileId
     * alone gives true.
     */
    protected boolean isLoggedIn () {
        return userName != null && password != null
                || profileId != null;
    }

    /**
     * Repeats the native getProfile call as long as handleErrors asks for a retry, which it does
     * only right after logging in again.
     */
    protected Profile getProfile () throws IHeartRadioException {
        Profile profile;
        IHeartRadioException e;
        // Each pass needs a new exception, because reusing the old one would carry the logged-out
        // error into the next check and trigger another login even after the retried call
        // succeeded.
        do {
            e = new IHeartRadioException();
            // The first entry of the profile's errors array, when there is one, goes to
            // handleErrors and replaces any enum the native call set.
            profile = PlayFiIHeartRadioSDKJNI.getProfile(e);
        } while (handleErrors(e, profile != null && profile.getErrors() != null && profile.getErrors().length > 0 ? profile.getErrors()[0] : null));
        return profile;
    }

    protected UserSubscriptionInfo getSubscriptionInfo (String id, String token) throws IHeartRadioException {
        // Unlike the methods that loop on handleErrors, this one retries any reported error, not
        // only a logged-out one, and never logs in again.
        int attempts = 0;
        IHeartRadioException e;
        UserSubscriptionInfo info;
        // try up to three times before reporting the error
        do {
            e = new IHeartRadioException();
            info = PlayFiIHeartRadioSDKJNI.locationConfiguration(id, token, e);
            attempts++;
        } while (e.getIHeartRadioErrorEnum() != null && attempts < 3);
        // An error is still set here only if all three calls failed; a failure on the first call
        // and a success on the second stops after two attempts and returns the second result.
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }
        return info;
    }

    /**
     * handleErrors runs once and its result is ignored, so a relogin it performs is not followed
     * by a second deletePlaylist call; the method returns the value of the single call.
     */
    protected boolean deletePlaylist (String id) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        boolean value = PlayFiIHeartRadioSDKJNI.deletePlaylist(id, e);
        handleErrors(e, null);
        return value;
    }

    /**
     * Loops until handleErrors finds no error. Any error other than logged-out or invalid-user is
     * thrown, so only those two cause another pass.
     */
    protected boolean removeStationFromFavorites (String id, String name) throws IHeartRadioException {
        IHeartRadioException e;
        boolean value;
        do {
            e = new IHeartRadioException();
            value = PlayFiIHeartRadioSDKJNI.removeStationFromFavorite(id, name, e);
        } while (handleErrors(e, null));
        return value;
    }

    /**
     * Sends id and value to the native notForMe call, repeating it only after handleErrors has
     * logged in again.
     */
    protected boolean updateProfileValue (String id, String value) throws IHeartRadioException {
        IHeartRadioException e;
        boolean result;
        do {
            e = new IHeartRadioException();
            result = PlayFiIHeartRadioSDKJNI.notForMe(id, value, e);
        } while (handleErrors(e, null));
        return result;
    }

    /**
     * Forwards the token, query, ids, page and every flag to searchAll in the same order and
     * throws on any error enum the call sets; there is no relogin or retry here.
     */
    protected SearchSuperSet search (String token,
                                      String search,
                                      String artistId,
                                      String genreId,
                                      String trackId,
                                      int page,
                                      boolean aTags,
                                      boolean aPers,
                                      boolean aSlice,
                                      boolean aGen,
                                      boolean showLi,
                                      boolean aTracks,
                                      boolean aAlbums,
                                      boolean aCPlaylist,
                                      boolean aFPlaylist,
                                      boolean aTalkId,
                                      boolean showLRMeta) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            SearchSuperSet set = PlayFiIHeartRadioSDKJNI.searchAll(token, search, artistId, genreId,
                    trackId, page, aTags, aPers, aSlice, aGen, showLi, aTracks, aAlbums, aCPlaylist,
                    aFPlaylist, aTalkId, showLRMeta, e);
            IHeartRadioException temp = e;
            if (temp.getIHeartRadioErrorEnum() != null) {
                throw temp;
            }
            return set;
        } finally {

        }
    }

    /**
     * Runs handleErrors once with no Error from the result, so only the exception's own enum or
     * errors array decides whether it throws.
     */
    protected CategoryDataSet getCategories () throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        CategoryDataSet categoryDataSet = PlayFiIHeartRadioSDKJNI.getPodcastCategoryList(e);
        handleErrors(e, null);
        return categoryDataSet;
    }

    /**
     * Single call with page, count and stationId forwarded unchanged; a relogin inside
     * handleErrors is not followed by a repeat.
     */
    protected EpisodeDataSet getEpisodes (int page, int count, String stationId) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        EpisodeDataSet dataSet = PlayFiIHeartRadioSDKJNI.getPodcastEpisodes(page, count, stationId, e);
        handleErrors(e, null);
        return dataSet;
    }

    /**
     * Throws directly on an error enum; an error held only in the exception's errors array is not
     * checked on this path, unlike in handleErrors.
     */
    protected FavoriteStation[] getFavoriteStations (int page, int count) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            FavoriteStation[] stations = PlayFiIHeartRadioSDKJNI.getFavoriteStationList(page, count, e);
            IHeartRadioException temp = e;
            if (temp.getIHeartRadioErrorEnum() != null) {
                throw temp;
            }
            return stations;
        } finally {

        }
    }

    /**
     * Follow and unfollow share this shape: one native call, one handleErrors pass, and the native
     * boolean returned as is.
     */
    protected boolean unfollowPodcast (int id) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        boolean value = PlayFiIHeartRadioSDKJNI.unfollowPodcastById(id, e);
        handleErrors(e, null);
        return value;
    }

    protected boolean followPodcast (int id) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        boolean value = PlayFiIHeartRadioSDKJNI.followPodcastById(id, e);
        handleErrors(e, null);
        return value;
    }

    /**
     * Repeats the report after a relogin; an error of any other kind is thrown.
     */
    protected boolean reportLiveStreamStarted (int broadCastId, String stationId, String session) throws IHeartRadioException {
        IHeartRadioException e;
        boolean value;
        do {
            e = new IHeartRadioException();
            value = PlayFiIHeartRadioSDKJNI.reportedStreamStartedLiveRadio(broadCastId, stationId, session, e);
        } while (handleErrors(e, null));
        return value;
    }

    /**
     * Passes the timeout through to the native tracking request and returns its string once a pass
     * ends without error.
     */
    protected String requestNewListenerTracking (String url, String stationId, String session, String listenerId, String token, long timeout) throws IHeartRadioException {
        IHeartRadioException e;
        String str;
        do {
            e = new IHeartRadioException();
            str = PlayFiIHeartRadioSDKJNI.getNewListenerAndoTracking(url,
                    stationId, session, listenerId, token, timeout, e);
        } while(handleErrors(e, null));
        return str;
    }

    /**
     * The first Error inside the returned Reporting takes part in the retry decision, so an error
     * carried only in the result is thrown or answered with a relogin just like one set on the
     * exception.
     */
    protected Reporting sendReporting (int broadCastId, int seedId, String seedType, String session, int playCount, long timeout) throws IHeartRadioException {
        IHeartRadioException e;
        Reporting reporting;
        do {
            e = new IHeartRadioException();
            reporting = PlayFiIHeartRadioSDKJNI.playbackReporting(broadCastId,
                    seedId, seedType, session, playCount, timeout, e);
        } while (handleErrors(e, reporting != null && reporting.getErrors() != null && reporting.getErrors().length > 0 ? reporting.getErrors()[0] : null));
        return reporting;
    }

    /**
     * Same loop as requestNewListenerTracking, with only the URL and timeout sent to the native
     * call.
     */
    protected String pingTracking(String url, long timeout) throws IHeartRadioException {
        IHeartRadioException e;
        String str;
        do {
            e = new IHeartRadioException();
            str = PlayFiIHeartRadioSDKJNI.getPingAndoTracking(url, timeout, e);
        } while (handleErrors(e, null));
        return str;
    }

    /**
     * Returns the native answer as a string, repeating the query only after a relogin.
     */
    protected String isSeedFavorite (int id) throws IHeartRadioException {
        IHeartRadioException e;
        String str;
        do {
            e = new IHeartRadioException();
            str = PlayFiIHeartRadioSDKJNI.isSeedFavorite(id, e);
        } while (handleErrors(e, null));
        return str;
    }

    /**
     * Throws on any error enum and never calls handleErrors, so no relogin is attempted for this
     * call.
     */
    protected RegisterClient registerClient (String url, String version, String buildNumber) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        RegisterClient client = PlayFiIHeartRadioSDKJNI.registerClient(url, version, buildNumber, e);
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }
        return client;
    }

    /**
     * Same direct pattern as registerClient: the code data set is returned only when no error enum
     * was set.
     */
    protected CodeDataSet getCodes (String subscriber, String carrierId) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        CodeDataSet dataSet = PlayFiIHeartRadioSDKJNI.getCode(subscriber, carrierId, e);
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }
        return dataSet;
    }

    /**
     * Hands station, id and type to the native init; nothing is returned, so the only outcomes are
     * success or a thrown exception.
     */
    protected void init (String station, String id, String type) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        PlayFiIHeartRadioSDKJNI.init(station, id, type, e);
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }
    }

    /**
     * Reads the device profile through the native getStatus call and throws on any error enum.
     */
    protected DeviceProfile getDeviceProfileForUser (String clientId, String partnerId) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        DeviceProfile response = PlayFiIHeartRadioSDKJNI.getStatus(clientId, partnerId, e);
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }
        return response;
    }

    /**
     * Loops like getProfile, with the first Error of the returned info feeding handleErrors.
     */
    protected RecentPlayListInfo getRecentPlaylists (int pageNumber, int startIndex, int maxResults, int sortOrder) throws IHeartRadioException {
        IHeartRadioException e;
        RecentPlayListInfo info;
        do {
            e = new IHeartRadioException();
            info = PlayFiIHeartRadioSDKJNI.getRecentlyPlayedStations(
                    pageNumber, startIndex, maxResults, sortOrder, e);
        } while (handleErrors(e, info != null && info.getErrors() != null && info.getErrors().length > 0 ? info.getErrors()[0] : null));
        return info;
    }

    protected CitiesDataSet getCities () throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        CitiesDataSet citiesDataset = PlayFiIHeartRadioSDKJNI.getCitiesList(e);
        if (e.getIHeartRadioErrorEnum() != null) {
            throw e;
        }
        return citiesDataset;
    }

    /**
     * All filter arguments go to getMarketList unchanged; the array is returned as given,
     * including null when the call returned null without an error.
     */
    protected MarketDataSet[] getMarkets (int page,
                                          int count,
                                          String countryId,
                                          String postalCode,
                                          String stateId,
                                          String countyId,
                                          String lmtCity,
                                          String cityId,
                                          String lmtState,
                                          boolean lmtUsb,
                                          String musicCenterId) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            MarketDataSet[] marketDataset = PlayFiIHeartRadioSDKJNI.getMarketList(
                    page, count, countryId, postalCode, stateId, countyId, lmtCity, cityId, lmtState,
                    lmtUsb, musicCenterId, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return marketDataset;
        } finally {

        }
    }

    /**
     * Takes the same filter list as getMarkets but returns a single LiveStationDataSet from
     * getLiveStationList.
     */
    protected LiveStationDataSet getLiveStations (int page,
                                          int count,
                                          String countryId,
                                          String postalCode,
                                          String stateId,
                                          String countyId,
                                          String lmtCity,
                                          String cityId,
                                          String lmtState,
                                          boolean lmtUsb,
                                          String musicCenterId) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            LiveStationDataSet dataSet = PlayFiIHeartRadioSDKJNI.getLiveStationList(
                    page, count, countryId, postalCode, stateId, countyId, lmtCity, cityId,
                    lmtState, lmtUsb, musicCenterId, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }

    /**
     * Sends the two ids and lastModifiedDate to getLiveStationDelta and throws on any error enum.
     */
    protected LiveStationDataSet getLiveStationsSince(int countryId, int stateId, long lastModifiedDate) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            LiveStationDataSet dataSet = PlayFiIHeartRadioSDKJNI.getLiveStationDelta(
                    countryId, stateId, lastModifiedDate, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }


    /**
     * One call, one handleErrors pass; no repeat after a relogin.
     */
    protected FollowedPodcastDataSet getFollowedPodcasts (int page) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        FollowedPodcastDataSet dataSet = PlayFiIHeartRadioSDKJNI.getAllFollowedPodcasts(page, e);
        handleErrors(e, null);
        return dataSet;
    }

    protected GenreDataSet getGenres () throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            GenreDataSet genres = PlayFiIHeartRadioSDKJNI.getLiveRadioGenreList(e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return genres;
        } finally {

        }
    }

    /**
     * All ten strings go to getUserSubscription in order; unlike getSubscriptionInfo, passes here
     * repeat only after handleErrors has logged in again.
     */
    protected UserSubscriptionInfo getSubscriptionDetails (
            String accountType,
            String duration,
            String musicService,
            String postalCode,
            String status,
            String transactionReceipt,
            String carrierKey,
            String mobileNumber,
            String description,
            String productId) throws IHeartRadioException {
        IHeartRadioException e;
        UserSubscriptionInfo userSubscriptionInfo;
        do {
            e = new IHeartRadioException();
            userSubscriptionInfo = PlayFiIHeartRadioSDKJNI.getUserSubscription(
                    accountType,
                    duration,
                    musicService,
                    postalCode,
                    status,
                    transactionReceipt,
                    carrierKey,
                    mobileNumber,
                    description,
                    productId,
                    e);
        } while (handleErrors(e, userSubscriptionInfo != null && userSubscriptionInfo.getErrors() != null && userSubscriptionInfo.getErrors().length > 0 ? userSubscriptionInfo.getErrors()[0] : null));
        return userSubscriptionInfo;
    }

    /**
     * The thumbs-down and thumbs-up lists both loop on handleErrors with the first Error of the
     * returned data set.
     */
    protected LiveRadioDataSet getLiveRadioThumbsDownTracks () throws IHeartRadioException {
        LiveRadioDataSet dataSet;
        IHeartRadioException e;
        do {
            e = new IHeartRadioException();
            dataSet = PlayFiIHeartRadioSDKJNI.getLiveRadioThumbsDownTracks(e);
        } while (handleErrors(e, dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0 ? dataSet.getErrors()[0] : null));
        return dataSet;
    }

    protected LiveRadioDataSet getLiveRadioThumbsUpTracks () throws IHeartRadioException {
        LiveRadioDataSet dataSet;
        IHeartRadioException e;
        do {
            e = new IHeartRadioException();
            dataSet = PlayFiIHeartRadioSDKJNI.getLiveRadioThumbsUpTracks(e);
        } while (handleErrors(e, dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0 ? dataSet.getErrors()[0] : null));
        return dataSet;
    }

    /**
     * Resets the thumbs for one track on one station and throws on any error enum.
     */
    protected LiveRadioDataSet resetLiveRadioTrackThumbs(String trackId, String stationId) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            LiveRadioDataSet dataSet = PlayFiIHeartRadioSDKJNI.thumpsResetLiveRadioTracks(trackId, stationId, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }

    protected CustomRadioDataSet removeCustomRadio (String id) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            CustomRadioDataSet dataSet = PlayFiIHeartRadioSDKJNI.removeCustomRadio(id, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }

    /**
     * Creates the playlist with one call and one handleErrors pass; a relogin there does not
     * repeat the creation, and the result comes from that single call.
     */
    protected CuratedPlaylists createPlaylist(String name, int[] trackIds) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        CuratedPlaylists curatedPlaylists = PlayFiIHeartRadioSDKJNI.createPersonalPlaylist(
                name, trackIds, e);
        handleErrors(e, null);
        return curatedPlaylists;
    }

    protected PodcastDataSet getPodcastsByCategory(int id) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        PodcastDataSet podcastDataSet = PlayFiIHeartRadioSDKJNI.getPodcastsByCategory(id, e);
        handleErrors(e, null);
        return podcastDataSet;
    }

    protected CustomRadioDataSet getCustomRadiosByName (String name) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            CustomRadioDataSet dataSet = PlayFiIHeartRadioSDKJNI.customTalkRemove(
                    name, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }

    protected DeviceProfile removeDeviceProfile(String name, String code) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            DeviceProfile response = PlayFiIHeartRadioSDKJNI.removeDeviceProfile(name, code, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return response;
        } finally {

        }
    }

    /**
     * One native rename call and one handleErrors pass.
     */
    protected CuratedPlaylists renamePlaylist(String playlistId, String name) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        CuratedPlaylists curatedPlaylists = PlayFiIHeartRadioSDKJNI.renamePlaylist(playlistId, name, e);
        handleErrors(e, null);
        return curatedPlaylists;
    }

    /**
     * Fetches playlist details by id and name with a single call and a single handleErrors pass.
     */
    protected CuratedPlaylists getCuratedPlaylistById(long id, String name) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        CuratedPlaylists curatedPlaylists = PlayFiIHeartRadioSDKJNI.getCuratedPlaylistDetails(
                id, name, e);
        handleErrors(e, null);
        return curatedPlaylists;
    }

    protected LiveRadioDataSet getLiveRadioStationsByType(int type, boolean isAdvancedMetaData) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            LiveRadioDataSet dataSet = PlayFiIHeartRadioSDKJNI.liveRadioRegisterListener(
                    type, isAdvancedMetaData, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }

    /**
     * Repeats the creation after a relogin, with errors inside the returned CustomRadioInfo
     * checked as well.
     */
    protected CustomRadioInfo createCustomRadioStation (int sourceType, int sourceId, boolean dud) throws IHeartRadioException {
        IHeartRadioException e;
        CustomRadioInfo customRadioInfo;
        do {
            e = new IHeartRadioException();
            customRadioInfo = PlayFiIHeartRadioSDKJNI.createCustomRadioStation(
                    sourceType, sourceId, dud, e);
        } while (handleErrors(e, customRadioInfo != null && customRadioInfo.getErrors() != null && customRadioInfo.getErrors().length > 0 ? customRadioInfo.getErrors()[0] : null));
        return customRadioInfo;
    }

    protected LiveRadioDataSet getLiveRadioData(String stationId) throws IHeartRadioException {
        IHeartRadioException e;
        LiveRadioDataSet dataSet;
        do {
            e = new IHeartRadioException();
            dataSet = PlayFiIHeartRadioSDKJNI.liveRadioRemove(stationId, e);
        } while (handleErrors(e, null));
        return dataSet;
    }

    protected ArtistDataSet getSimilarArtists(long id) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            ArtistDataSet dataSet = PlayFiIHeartRadioSDKJNI.getSimilarArtistByArtistId(id, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }

    /**
     * handleFavoriteNotFound calls this to create a station before the favorite is added again;
     * the result is discarded there, so only the call itself and any exception it throws matter to
     * that caller.
     */
    protected LiveRadioDataSet getLiveRadioByStation (int id, String station) throws IHeartRadioException {
        IHeartRadioException e;
        LiveRadioDataSet dataSet;
        do {
            e = new IHeartRadioException();
            dataSet = PlayFiIHeartRadioSDKJNI.liveRadioAdd(id, station, e);
        } while (handleErrors(e, dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0 ? dataSet.getErrors()[0] : null));
        return dataSet;
    }

    /**
     * Also used by handleFavoriteNotFound, with the parsed sessionToken as stationType and
     * isAdvancedMetaData false.
     */
    protected TalkStationDataSet getTalkStations (int stationType, boolean isAdvancedMetaData) throws IHeartRadioException {
        IHeartRadioException e;
        TalkStationDataSet dataSet;
        do {
            e = new IHeartRadioException();
            dataSet = PlayFiIHeartRadioSDKJNI.addTalkStation(stationType, isAdvancedMetaData, e);
        } while (handleErrors(e, dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0 ? dataSet.getErrors()[0] : null));
        return dataSet;
    }

    /**
     * trackIds and uniqueIds travel as separate arrays; one handleErrors pass and no repeat after
     * a relogin.
     */
    protected CuratedPlaylists reorderPlaylistSongs(String playlistId, int[] trackIds, String[] uniqueIds, String name) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        CuratedPlaylists curatedPlaylists = PlayFiIHeartRadioSDKJNI.reorderSongsInPlaylist(playlistId, trackIds, uniqueIds, name, e);
        handleErrors(e, null);
        return curatedPlaylists;
    }

    protected TrackDataSet getTrack (int id) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            TrackDataSet dataSet = PlayFiIHeartRadioSDKJNI.getTrackByTrackId(id, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }

    protected CustomRadioDataSet resetCustomRadioTrackThumbs(String seedKey, long id) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            CustomRadioDataSet dataSet = PlayFiIHeartRadioSDKJNI.resetThumbsCustomRadioTrack(
                    seedKey, id, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return dataSet;
        } finally {

        }
    }

    /**
     * Loops on handleErrors with the first Error of the returned data set, like addCustomRadio's
     * sibling createCustomRadioStation.
     */
    protected CustomRadioDataSet addCustomRadio(int sourceType, int sourceId, int catalogType, String configToken) throws IHeartRadioException {
        IHeartRadioException e;
        CustomRadioDataSet dataSet;
        do {
            e = new IHeartRadioException();
            dataSet = PlayFiIHeartRadioSDKJNI.addCustomRadio(
                    sourceType, sourceId, catalogType, configToken, e);
        } while (handleErrors(e, dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0 ? dataSet.getErrors()[0] : null));
        return dataSet;
    }

    /**
     * Every seed and stream setting goes to the native getStreamingUrl. The loop repeats only
     * after a relogin and throws for any other error, including one carried in the returned
     * StreamingUrlInfo.
     */
    protected StreamingUrlInfo getStreamingUrl(String seedKey, int seedId, String listenerId, int catalogType, int streamingConfig, int[] seedIds, int streamType, int isSkipUrl) throws IHeartRadioException {
        IHeartRadioException e;
        StreamingUrlInfo streamingUrlInfo;
        do {
            e = new IHeartRadioException();
            streamingUrlInfo = PlayFiIHeartRadioSDKJNI.getStreamingUrl(
                    seedKey, seedId, listenerId, catalogType, streamingConfig, seedIds, streamType,
                    isSkipUrl, e);
        } while (handleErrors(e, streamingUrlInfo != null && streamingUrlInfo.getErrors() != null && streamingUrlInfo.getErrors().length > 0 ? streamingUrlInfo.getErrors()[0] : null));
        return streamingUrlInfo;
    }

    protected LiveRadioStationRecommendation getLiveRadioRecommendation(int stationId) throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            LiveRadioStationRecommendation stationRecommendation = PlayFiIHeartRadioSDKJNI.getLiveRadioStationsRecommendation(
                    stationId, e);
            if(e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return stationRecommendation;
        } finally {

        }
    }

    /**
     * Adds the given track ids with a single call and a single handleErrors pass.
     */
    protected CuratedPlaylists addSongsToPlaylist(String playlistId, int[] trackIds) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        CuratedPlaylists curatedPlaylists = PlayFiIHeartRadioSDKJNI.addSongtoPlaylistFromCustomRadio(
                playlistId, trackIds, e);
        handleErrors(e, null);
        return curatedPlaylists;
    }

    /**
     * Returns the native boolean after one handleErrors pass.
     */
    protected boolean deleteSongsFromPlaylist (String playlistId, String[] uniqueIds) throws IHeartRadioException {
        IHeartRadioException e = new IHeartRadioException();
        boolean value = PlayFiIHeartRadioSDKJNI.deleteSongsFromPlaylist(playlistId, uniqueIds, e);
        handleErrors(e, null);
        return value;
    }

    /**
     * Loops on handleErrors with the first Error of the returned collection info.
     */
    protected UserCollectionInfo getUserCollection(int startIndex, int maxResults, String skipFilter, boolean includePersonalCurated, String token, String deviceType) throws IHeartRadioException {
        IHeartRadioException e;
        UserCollectionInfo collectionInfo;
        do {
            e = new IHeartRadioException();
            collectionInfo = PlayFiIHeartRadioSDKJNI.getUserCollections(
                    startIndex, maxResults, skipFilter, includePersonalCurated, token, deviceType, e);
        } while (handleErrors(e, collectionInfo != null && collectionInfo.getErrors() != null && collectionInfo.getErrors().length > 0 ? collectionInfo.getErrors()[0] : null));
        return collectionInfo;
    }

    /**
     * Same loop shape as getUserCollection, with every argument forwarded unchanged to
     * getForYouList.
     */
    protected ForYouDataSet getForYou(int ehbIdentifier, int mixInSet, int direction, String artist, String album, String trackKey) throws IHeartRadioException {
        IHeartRadioException e;
        ForYouDataSet dataSet;
        do {
            e = new IHeartRadioException();
            dataSet = PlayFiIHeartRadioSDKJNI.getForYouList(
                    ehbIdentifier, mixInSet, direction, artist, album, trackKey, e);
        } while (handleErrors(e, dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0 ? dataSet.getErrors()[0] : null));
        return dataSet;
    }


    /**
     * After the retry loop, returns true if the native call gave back a data set and false if it
     * returned null without any error.
     */
    protected boolean thumbUpLiveRadioTrack (int trackId, String stationId) throws IHeartRadioException {
        IHeartRadioException e;
        LiveRadioDataSet liveRadioDataSet;
        boolean value = false;
        do {
            e = new IHeartRadioException();
            liveRadioDataSet = PlayFiIHeartRadioSDKJNI.thumpsUpLiveRadioTrack(
                    trackId, stationId, e);

        } while (handleErrors(e, liveRadioDataSet != null && liveRadioDataSet.getErrors() != null && liveRadioDataSet.getErrors().length > 0 ? liveRadioDataSet.getErrors()[0] : null));

        // Errors were already thrown inside the loop, so reaching here means none was reported; a
        // null result still gives false.
        if (liveRadioDataSet != null) {
            value = true;
        }

        return value;
    }

    protected boolean thumbDownLiveRadioTrack (int trackId, String stationId) throws IHeartRadioException {
        IHeartRadioException e;
        LiveRadioDataSet liveRadioDataSet;
        boolean value = false;
        do {
            e = new IHeartRadioException();
            liveRadioDataSet = PlayFiIHeartRadioSDKJNI.thumpsDownLiveRadioTracks(
                    trackId, stationId, e);
        } while (handleErrors(e, liveRadioDataSet != null && liveRadioDataSet.getErrors() != null && liveRadioDataSet.getErrors().length > 0 ? liveRadioDataSet.getErrors()[0] : null));

        // As in thumbUpLiveRadioTrack, the result is true only for a non-null data set.
        if (liveRadioDataSet != null) {
            value = true;
        }

        return value;
    }

    protected boolean thumbUpCustomRadioTrack (long trackId, String stationId) throws IHeartRadioException {
        IHeartRadioException e;
        CustomRadioDataSet customRadioDataSet;
        boolean value = false;
        do {
            e = new IHeartRadioException();
            customRadioDataSet = PlayFiIHeartRadioSDKJNI.thumpsUpCustomRadioTrack(
                    trackId, stationId, e);
        } while (handleErrors(e, customRadioDataSet != null && customRadioDataSet.getErrors() != null && customRadioDataSet.getErrors().length > 0 ? customRadioDataSet.getErrors()[0] : null));

        // As in thumbUpLiveRadioTrack, the result is true only for a non-null data set.
        if (customRadioDataSet != null) {
            value = true;
        }

        return value;
    }

    protected boolean thumbDownCustomRadioTrack (long trackId, String stationId) throws IHeartRadioException {
        IHeartRadioException e;
        CustomRadioDataSet customRadioDataSet;
        boolean value = false;
        do {
            e = new IHeartRadioException();
            customRadioDataSet = PlayFiIHeartRadioSDKJNI.thumpsDownCustomRadioTrack(
                    trackId, stationId, e);
        } while (handleErrors(e, customRadioDataSet != null && customRadioDataSet.getErrors() != null && customRadioDataSet.getErrors().length > 0 ? customRadioDataSet.getErrors()[0] : null));

        // As in thumbUpLiveRadioTrack, the result is true only for a non-null data set.
        if (customRadioDataSet != null) {
            value = true;
        }

        return value;
    }

    /**
     * Each pass creates a fresh exception and calls addStationToFavorite with sessionToken and
     * contentId. Until it has created a station once, the favorites-not-found handler gets the
     * first chance at the error. Only if it
     * declines does handleErrors choose between retry, throw and success. deviceIdentifier is used
     * only by that handler.
     */
    protected boolean addStationToFavorites (String sessionToken, String deviceIdentifier, String contentId) throws IHeartRadioException {
        // Keeps the value from the last pass, the one that ended the loop.
        boolean response;
        boolean handlingContinues;
        // Allows the favorites-not-found recovery at most once per call: after one creation, a
        // second not-found error goes straight to handleErrors, which throws it.
        boolean favoriteCreated = false;
        do {
            IHeartRadioException e = new IHeartRadioException();
            response = PlayFiIHeartRadioSDKJNI.addStationToFavorite(sessionToken, contentId, e);
            // Until a station has been created, this runs even when e holds no error. In that
            // case it returns false, and handleErrors below ends the loop.
            handlingContinues = !favoriteCreated && handleFavoriteNotFound(sessionToken, deviceIdentifier, contentId, e);
            // Becomes true on the pass where the handler created a station and stays true, because
            // |= never clears it.
            favoriteCreated |= handlingContinues;
            // handleErrors runs only when the handler declined. Example: pass one fails with
            // favorites-not-found and the handler creates the station; pass two succeeds, the
            // handler is skipped, handleErrors returns false and the loop ends.
            if (!handlingContinues) {
                handlingContinues = handleErrors(e, null);
            }
        } while (handlingContinues);
        return response;
    }

    /**
     * Loops on handleErrors like removeStationFromFavorites and returns the native boolean from
     * the last call.
     */
    protected boolean isStationFavorite(String token) throws IHeartRadioException {
        IHeartRadioException e;
        boolean jniResponse;
        do {
            e = new IHeartRadioException();
            jniResponse = PlayFiIHeartRadioSDKJNI.isStationFavorite(token, e);
        } while (handleErrors(e, null));
        return jniResponse;
    }

    /**
     * Handles only IHEARTRADIO_FAVORITES_NOT_FOUND and leaves every other error to handleErrors.
     * contentId must be the exact name of an ItemType constant, or valueOf throws
     * IllegalArgumentException. sessionToken must parse as an int, or Integer.valueOf throws
     * NumberFormatException. It returns true after the switch for every ItemType with a case, and
     * that makes the caller repeat the add. Types with no case return false.
     */
    private boolean handleFavoriteNotFound(String sessionToken, String deviceIdentifier, String contentId, IHeartRadioException e) throws IHeartRadioException {
        // Stays false when no error is set and for any error other than favorites-not-found.
        boolean handled = false;
        if (e.getIHeartRadioErrorEnum() != null && e.getIHeartRadioErrorEnum() == IHeartRadioError.IHEARTRADIO_FAVORITES_NOT_FOUND) {
            /*
            The favorites entry is missing: create the station first so the caller can retry.
             */
            ItemType q = ItemType.valueOf(contentId);
            // LR, LRRM and DL create through getLiveRadioByStation with the parsed sessionToken as
            // id and deviceIdentifier as its station argument; PODCAST and CT go through
            // getTalkStations. Both loop on handleErrors and can throw, which ends the caller's
            // add.
            switch (q) {
                case LR: {
                    getLiveRadioByStation(Integer.valueOf(sessionToken), deviceIdentifier);
                    break;
                }
                case LRRM: {
                    getLiveRadioByStation(Integer.valueOf(sessionToken), deviceIdentifier);
                    break;
                }
                case DL: {
                    getLiveRadioByStation(Integer.valueOf(sessionToken), deviceIdentifier);
                    break;
                }
                case PODCAST: {
                    getTalkStations(Integer.valueOf(sessionToken), false);
                    break;
                }
                case CT: {
                    getTalkStations(Integer.valueOf(sessionToken), false);
                    break;
                }
                // An ItemType with no case returns false at once, so handleErrors then throws the
                // favorites-not-found error.
                default: {
                    return false;
                }
            }
            // Reached only after a creating call returned normally, so true here means a station
            // was just requested.
            handled = true;
        }
        return handled;
    }

    /**
     * Fetches the state list with a single call and throws on any error enum.
     */
    protected StateDataSet getStates () throws IHeartRadioException {
        try {
            IHeartRadioException e = new IHeartRadioException();
            StateDataSet stateDataSet = PlayFiIHeartRadioSDKJNI.getStateList(e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return stateDataSet;
        } finally {

        }
    }

    /**
     * Forwards all seventeen arguments to getLiveRadioPlayback in declared order and returns its
     * string; any error enum is thrown without a relogin.
     */
    protected String getPlaybackToken(String url, String oauth, String origininitialEntity, String lendinitialEntity, String GUID, String trackToken, String titleURL, String playerProfile, String errorMsg, String broadcastURL, int trackMaxDur, int trackDur, String itemToken, String recommendationToken, String recommendationText, String tuneInToken, String streamToken) throws IHeartRadioException{
        try {
            IHeartRadioException e = new IHeartRadioException();
            String response = PlayFiIHeartRadioSDKJNI.getLiveRadioPlayback(url, oauth, origininitialEntity, lendinitialEntity, GUID, trackToken, titleURL, playerProfile, errorMsg, broadcastURL, trackMaxDur, trackDur, itemToken, recommendationToken, recommendationText, tuneInToken, streamToken, e);
            if (e.getIHeartRadioErrorEnum() != null) {
                throw e;
            }
            return response;
        } finally {

        }
    }

    /**
     * Decides the outcome of a native call from its exception plus an optional Error taken from
     * the result. It returns true after logging in again on a logged-out or invalid-user error,
     * throws e for any other error, and returns false when nothing is set. Callers in a do-while
     * loop treat true as a request to call again.
     */
    private boolean handleErrors(IHeartRadioException e, Error err) throws IHeartRadioException {
        boolean error = false;

        // An Error from the result replaces whatever enum the native call set, so the result's own
        // error takes precedence.
        if (err != null) {
            // Same code rule as login: code 1 with httpCode 500 gives 500, while code 12 gives 12.
            int errorCode = err.getCode() == 1 ? err.getHttpCode() : err.getCode();
            e.setErrorEnum(errorCode);
        }

        // This branch also covers an enum just set from err; the errors array on e is checked only
        // when no enum is set.
        if (e.getIHeartRadioErrorEnum() != null) {
            switch (e.getIHeartRadioErrorEnum()) {
                case IHEARTRADIO_USER_LOGGED_OUT:
                case IHEARTRADIO_INVALID_USER:
                    // re-attempt login with the stored credentials, then retry the call
                    login(userName, password);
                    error = true;
                    break;
                // Every other enum value is thrown with no retry.
                default:
                    //throw error
                    throw e;
            }
        } else if (e.getErrors() != null) {
            // Only the first entry of the exception's errors array is used.
            Error error1 = e.getErrors()[0];
            int errorCode = error1.getCode() == 1 ? error1.getHttpCode() : error1.getCode();
            // Both -1 and codes fromValue does not know fall back to IHEARTRADIO_GENERAL_ERROR:
            // code 1 with httpCode -1 gives the general error.
            if (errorCode != -1 && IHeartRadioError.fromValue(errorCode) != null) {
                e.setErrorEnum(errorCode);
            } else {
                e.setErrorEnum(IHeartRadioError.IHEARTRADIO_GENERAL_ERROR);
            }
            throw e;
        }
        // false means no error of any kind was found; true comes only from the relogin branch.
        return error;
    }
}
