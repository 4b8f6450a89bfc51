/*
 * Binds Java callers in this package to the native library playfiiheartradio. The static
 * initializer loads the library when the class is first initialised. Each private static native
 * method is paired with a protected static wrapper that forwards its arguments in order, with four
 * wrappers narrowing a long to int. Every call except cleanup also takes an IHeartRadioException
 * as its last argument, passed by reference, so the caller still holds that same object after the
 * call returns. Results come back as data-set objects, arrays, strings or booleans built by native
 * code, with no Java-side null or range checks.
 */
package com.solrovia.playfi.sdk.iheartradio;

public class PlayFiIHeartRadioSDKJNI {
    // Loads the native library backing the methods below.
    static {
        // loadLibrary maps the base name to a platform file such as libplayfiiheartradio.so and
        // throws UnsatisfiedLinkError if it cannot be loaded; the class then fails to initialise,
        // and later uses raise NoClassDefFoundError.
        System.loadLibrary("playfiiheartradio");
    }

    /**
     * The port is declared as a String, so no numeric parsing or range check happens on the Java
     * side before native code receives it.
     */
    private static native void initNative(String deviceid, String serverPort,
            String serverUrl, IHeartRadioException exception);

    /**
     * Nothing in this class records whether init has run, so the order of init relative to the
     * other calls is left to callers and native code.
     */
    protected static void init(String deviceid, String serverPort,
            String serverUrl, IHeartRadioException exception) {
        initNative(deviceid, serverPort, serverUrl, exception);
    }

    /**
     * The native name keeps the spelling registorNewClientNative; JNI binds native methods by name
     * and signature, so renaming it to match the wrapper would break the link to the library
     * symbol.
     */
    private static native RegisterClient registorNewClientNative(
            String secretId, String thirdPartyId, String apiServer,
            IHeartRadioException exception);

    /**
     * Passes secret id, third-party id and API server in declared order and returns the
     * RegisterClient unchecked, so a null from native code reaches the caller directly.
     */
    protected static RegisterClient registerClient(String secretId,
            String thirdPartyId, String apiServer, IHeartRadioException exception) {
        return registorNewClientNative(secretId, thirdPartyId, apiServer, exception);
    }

    private static native DeviceProfile getStatusNative(String userKey,
                                                        String accessToken, IHeartRadioException exception);

    /**
     * Shares its exact parameter list and return type with removeDeviceProfile, so calling the
     * wrong one of the two compiles without any warning.
     */
    protected static DeviceProfile getStatus(String userKey, String accessToken,
            IHeartRadioException exception) {
        return getStatusNative(userKey, accessToken, exception);
    }

    private static native LiveRadioDataSet getLiveRadioThumbsUpTracksNative(IHeartRadioException exception);

    /**
     * Takes no identifiers at all, so any account or station context behind the returned thumbs-up
     * list must already be held on the native side.
     */
    protected static LiveRadioDataSet getLiveRadioThumbsUpTracks(IHeartRadioException exception) {
        return getLiveRadioThumbsUpTracksNative(exception);
    }

    private static native Login loginNative(String userLoginKey, String tokenKey, IHeartRadioException exception);

    /**
     * Passes the login key before the token key; login3rdParty further down is the variant that
     * adds type, attrs and a keepInfo flag and returns the same Login type.
     */
    protected static Login login(String userLoginKey, String tokenKey, IHeartRadioException exception) {
        return loginNative(userLoginKey, tokenKey, exception);

    }

    private static native String isSeedFavoriteNative(int seedType, IHeartRadioException exception);

    /**
     * Returns a String rather than the boolean that isStationFavorite returns, so callers must
     * interpret the returned text themselves.
     */
    protected static String isSeedFavorite(int seedType, IHeartRadioException exception) {
        return isSeedFavoriteNative(seedType, exception);
    }

    private static native DeviceProfile removeDeviceProfileNative(String userKey, String accessToken, IHeartRadioException exception);

    protected static DeviceProfile removeDeviceProfile(String userKey, String accessToken, IHeartRadioException exception) {
        return removeDeviceProfileNative(userKey, accessToken, exception);
    }

    /**
     * The boolean result and whatever native code writes into the exception holder are the only
     * channels back to the caller.
     */
    private static native boolean removeStationFromFavoriteNative(String dataKey, String tokenKey, IHeartRadioException exception);

    protected static boolean removeStationFromFavorite(String dataKey, String tokenKey, IHeartRadioException exception) {
        return removeStationFromFavoriteNative(dataKey, tokenKey, exception);
    }

    private static native CuratedPlaylists renamePlaylistNative(String dataKey, String tokenKey, IHeartRadioException exception);

    /**
     * Uses the same dataKey and tokenKey parameters as removeStationFromFavorite but yields a
     * CuratedPlaylists object instead of a boolean.
     */
    protected static CuratedPlaylists renamePlaylist(String dataKey, String tokenKey, IHeartRadioException exception) {
        return renamePlaylistNative(dataKey, tokenKey, exception);
    }

    /**
     * Both id and sid are Strings here, whereas the thumbs-up and thumbs-down live radio calls
     * take id as an int, so callers moving between them must convert the number to text.
     */
    private static native LiveRadioDataSet thumpsResetLiveRadioTracksNative(String id, String sid, IHeartRadioException exception);

    protected static LiveRadioDataSet thumpsResetLiveRadioTracks(String id, String sid, IHeartRadioException exception) {
        return thumpsResetLiveRadioTracksNative(id, sid, exception);
    }

    private static native CitiesDataSet getCitiesListNative(IHeartRadioException exception);

    /**
     * Like getLiveRadioGenreList, getStateList and getPodcastCategoryList, this passes nothing but
     * the exception holder, so its result depends on no argument from Java.
     */
    protected static CitiesDataSet getCitiesList(IHeartRadioException exception) {
        return getCitiesListNative(exception);
    }

    private static native GenreDataSet getLiveRadioGenreListNative(IHeartRadioException exception);

    protected static GenreDataSet getLiveRadioGenreList(IHeartRadioException exception) {
        return getLiveRadioGenreListNative(exception);
    }

    /**
     * Takes only the data key, without the token that removeStationFromFavorite and
     * addStationToFavorite also receive.
     */
    private static native boolean isStationFavoriteNative(String dataKey, IHeartRadioException exception);

    protected static boolean isStationFavorite(String dataKey, IHeartRadioException exception) {
        return isStationFavoriteNative(dataKey, exception);
    }

    private static native LiveRadioDataSet liveRadioRemoveNative(String id, IHeartRadioException exception);

    /**
     * Removal takes a String id, while liveRadioAdd takes an int id plus a String sid, so the two
     * are not symmetric in their argument types.
     */
    protected static LiveRadioDataSet liveRadioRemove(String id, IHeartRadioException exception) {
        return liveRadioRemoveNative(id, exception);
    }

    private static native TrackDataSet getTrackByTrackIdNative(int id, IHeartRadioException exception);

    protected static TrackDataSet getTrackByTrackId(int id, IHeartRadioException exception) {
        return getTrackByTrackIdNative(id, exception);
    }

    private static native boolean notForMeNative(String apiServer, String errorReport, IHeartRadioException exception);

    /**
     * Both the API server and the error report go to native code as raw strings with no formatting
     * or validation in Java.
     */
    protected static boolean notForMe(String apiServer, String errorReport, IHeartRadioException exception) {
        return notForMeNative(apiServer, errorReport, exception);
    }

    private static native StateDataSet getStateListNative(IHeartRadioException exception);

    protected static StateDataSet getStateList(IHeartRadioException exception) {
        return getStateListNative(exception);
    }

    private static native void logoutNative(IHeartRadioException exception);

    /**
     * Returns void, so any outcome can reach the caller only through the exception holder.
     */
    protected static void logout(IHeartRadioException exception) {
        logoutNative(exception);
    }

    /**
     * The capital L in Login3rdPartyNative is part of the JNI binding name and must stay as
     * written unless the native symbol changes with it.
     */
    private static native Login Login3rdPartyNative(String userKey, String token, String type, String attrs, boolean keepInfo, IHeartRadioException exception);

    protected static Login login3rdParty(String userKey, String token, String type, String attrs, boolean keepInfo, IHeartRadioException exception) {
        return Login3rdPartyNative(userKey, token, type, attrs, keepInfo, exception);
    }

    private static native CustomRadioDataSet resetThumbsCustomRadioTrackNative(String id, int tId, IHeartRadioException exception);


    /**
     * Narrows tId with (int), which keeps only the low 32 bits: 2147483648L arrives as -2147483648
     * and 4294967297L as 1, so ids must fit in int range.
     */
    protected static CustomRadioDataSet resetThumbsCustomRadioTrack(String id, long tId, IHeartRadioException exception) {
        return resetThumbsCustomRadioTrackNative(id, (int) tId, exception);
    }

    /**
     * The lowercase u in thumpsupLiveRadioTrackNative is what JNI resolves against, so the
     * wrapper's different capitalisation applies to the Java side only.
     */
    private static native LiveRadioDataSet thumpsupLiveRadioTrackNative(int id, String sid, IHeartRadioException exception);

    protected static LiveRadioDataSet thumpsUpLiveRadioTrack(int id, String sid, IHeartRadioException exception) {
        return thumpsupLiveRadioTrackNative(id, sid, exception);
    }

    private static native PodcastDataSet getPodcastsByCategoryNative(int categoryId, IHeartRadioException exception);

    protected static PodcastDataSet getPodcastsByCategory(int categoryId, IHeartRadioException exception) {
        return getPodcastsByCategoryNative(categoryId, exception);
    }

    private static native CustomRadioDataSet removeCustomRadioNative(String id, IHeartRadioException exception);

    /**
     * Takes the custom radio id as a String and returns a CustomRadioDataSet, the same result type
     * that customTalkRemove returns.
     */
    protected static CustomRadioDataSet removeCustomRadio(String id, IHeartRadioException exception) {
        return removeCustomRadioNative(id, exception);
    }

    private static native Profile getProfileNative(IHeartRadioException exception);

    protected static Profile getProfile(IHeartRadioException exception) {
        return getProfileNative(exception);
    }

    private static native boolean unfollowPodcastByIdNative(int stationId, IHeartRadioException exception);

    /**
     * Counterpart of followPodcastById further down; both take an int stationId and return a
     * boolean.
     */
    protected static boolean unfollowPodcastById(int stationId, IHeartRadioException exception) {
        return unfollowPodcastByIdNative(stationId, exception);
    }

    private static native FavoriteStation[] getFavoriteStationListNative(int offset, int limit, IHeartRadioException exception);

    /**
     * Offset is passed before limit, as in getMarketList, getPodcastEpisodes and
     * getUserCollections, while getForYouList takes limit before offset, so argument order differs
     * between paging calls.
     */
    protected static FavoriteStation[] getFavoriteStationList(int offset, int limit, IHeartRadioException exception) {
        return getFavoriteStationListNative(offset, limit, exception);
    }

    private static native LiveRadioDataSet thumpsDownLiveRadioTracksNative(int id, String sid, IHeartRadioException exception);

    /**
     * Same argument shape as thumpsUpLiveRadioTrack, an int id and a String sid, so swapping the
     * two calls compiles silently.
     */
    protected static LiveRadioDataSet thumpsDownLiveRadioTracks(int id, String sid, IHeartRadioException exception) {
        return thumpsDownLiveRadioTracksNative(id, sid, exception);
    }

    private static native LiveRadioDataSet getLiveRadioThumbsDownTracksNative(IHeartRadioException exception);

    protected static LiveRadioDataSet getLiveRadioThumbsDownTracks(IHeartRadioException exception) {
        return getLiveRadioThumbsDownTracksNative(exception);
    }

    private static native UserSubscriptionInfo locationConfigurationNative(String deviceUserKey, String deviceToken, IHeartRadioException exception);

    /**
     * Returns a UserSubscriptionInfo, the same type getUserSubscription returns, although it takes
     * only a device user key and token.
     */
    protected static UserSubscriptionInfo locationConfiguration(String deviceUserKey, String deviceToken, IHeartRadioException exception) {
        return locationConfigurationNative(deviceUserKey, deviceToken, exception);
    }

    /**
     * getPodcastCatergoryListNative keeps its spelling because the JNI binding depends on the
     * exact native method name.
     */
    private static native CategoryDataSet getPodcastCatergoryListNative(IHeartRadioException exception);

    protected static CategoryDataSet getPodcastCategoryList(IHeartRadioException exception) {
        return getPodcastCatergoryListNative(exception);
    }


    /**
     * Five Strings, one int offset and eleven adjacent booleans precede the exception holder.
     */
    private static native SearchSuperSet searchAllNative(String query, String log, String artistSearchTerm, String similarArtistSearchTerm, String sort, int offset, boolean track, boolean artistsOnly, boolean artist, boolean LR, boolean CR, boolean album, boolean genre, boolean album_filter, boolean artwork, boolean artistTracks, boolean tracksLink, IHeartRadioException exception);

    /**
     * Because the eleven boolean flags share one type, swapping any two compiles without error;
     * the wrapper keeps the exact order of the native declaration.
     */
    protected static SearchSuperSet searchAll(String query, String log, String artistSearchTerm, String similarArtistSearchTerm, String sort, int offset, boolean track, boolean artistsOnly, boolean artist, boolean LR, boolean CR, boolean album, boolean genre, boolean album_filter, boolean artwork, boolean artistTracks, boolean tracksLink, IHeartRadioException exception) {
        return searchAllNative(query, log, artistSearchTerm, similarArtistSearchTerm, sort, offset, track, artistsOnly, artist, LR, CR, album, genre, album_filter, artwork, artistTracks, tracksLink, exception);

    }

    private static native CustomRadioDataSet thumpsDownCustomRadioTrackNative(String id, int tId, IHeartRadioException exception);

    /**
     * Takes tId first and id second, the reverse of the native declaration, and swaps them back
     * while narrowing tId; for example 4294967301L arrives as 5.
     */
    protected static CustomRadioDataSet thumpsDownCustomRadioTrack(long tId, String id, IHeartRadioException exception) {
        return thumpsDownCustomRadioTrackNative(id, (int) tId, exception);
    }

    private static native LiveRadioStationRecommendation getLiveRadioStationsRecommendationNative(int id, IHeartRadioException exception);

    protected static LiveRadioStationRecommendation getLiveRadioStationsRecommendation(int id, IHeartRadioException exception) {
        return getLiveRadioStationsRecommendationNative(id, exception);
    }

    private static native ArtistDataSet getSimilarArtistByArtistIdNative(int limit, IHeartRadioException exception);

    /**
     * The long argument, named limit, is cast to int, so 2147483648L becomes -2147483648 when it
     * reaches native code.
     */
    protected static ArtistDataSet getSimilarArtistByArtistId(long limit, IHeartRadioException exception) {
        return getSimilarArtistByArtistIdNative((int) limit, exception);
    }

    private static native MarketDataSet[] getMarketListNative(int offset, int limit, String city, String objectId, String state, String objectZipCode, String extraFilter, String additionalFilter, String settings, boolean meta, String id, IHeartRadioException exception);

    /**
     * Twelve arguments are forwarded in order, and the result is an array of MarketDataSet rather
     * than a single data set.
     */
    protected static MarketDataSet[] getMarketList(int offset, int limit, String city, String objectId, String state, String objectZipCode, String extraFilter, String additionalFilter, String settings, boolean meta, String id, IHeartRadioException exception) {
        return getMarketListNative(offset, limit, city, objectId, state, objectZipCode, extraFilter, additionalFilter, settings, meta, id, exception);
    }

    private static native CustomRadioDataSet thumpsUpCustomRadioTrackNative(String id, int tId, IHeartRadioException exception);

    /**
     * Mirrors thumpsDownCustomRadioTrack: tId comes first in Java, is swapped to second place, and
     * is narrowed to int before the native call.
     */
    protected static CustomRadioDataSet thumpsUpCustomRadioTrack(long tId, String id, IHeartRadioException exception) {
        return thumpsUpCustomRadioTrackNative(id, (int) tId, exception);
    }

    private static native ForYouDataSet getForYouListNative(int limit, int offset, int settings, String id, String id1, String feature, IHeartRadioException exception);

    /**
     * Takes limit before offset, the reverse of the other paging calls, so for example limit 10
     * and offset 20 must be written getForYouList(10, 20, ...).
     */
    protected static ForYouDataSet getForYouList(int limit, int offset, int settings, String id, String id1, String feature, IHeartRadioException exception) {
        return getForYouListNative(limit, offset, settings, id, id1, feature, exception);
    }

    private static native LiveRadioDataSet liveRadioRegisterListenerNative(int mediaCodesetId, boolean setId, IHeartRadioException exception);

    /**
     * Here mediaCodesetId is an int, while getLiveRadioPlayback takes a parameter of the same name
     * as a String.
     */
    protected static LiveRadioDataSet liveRadioRegisterListener(int mediaCodesetId, boolean setId, IHeartRadioException exception) {
        return liveRadioRegisterListenerNative(mediaCodesetId, setId, exception);
    }

    private static native LiveStationDataSet getLiveStationListNative(int offset, int progress, String playlistId, String id, String settings, String settings1, String log, String genreId, String genre, boolean hideNewsStations, String stationZip, IHeartRadioException exception);

    /**
     * The second int is named progress, not limit, and is forwarded unchanged after offset.
     */
    protected static LiveStationDataSet getLiveStationList(int offset, int progress, String playlistId, String id, String settings, String settings1, String log, String genreId, String genre, boolean hideNewsStations, String stationZip, IHeartRadioException exception) {
        return getLiveStationListNative(offset, progress, playlistId, id, settings, settings1, log, genreId, genre, hideNewsStations, stationZip, exception);
    }

    private static native CodeDataSet getCodeNative(String adsCodeId, String tag, IHeartRadioException exception);

    protected static CodeDataSet getCode(String adsCodeId, String tag, IHeartRadioException exception) {
        return getCodeNative(adsCodeId, tag, exception);
    }

    private static native LiveStationDataSet getLiveStationDeltaNative(int playlistId, int id, long artistId, IHeartRadioException exception);

    /**
     * artistId is a long on both sides, so unlike the custom radio thumbs calls it passes through
     * without narrowing.
     */
    protected static LiveStationDataSet getLiveStationDelta(int playlistId, int id, long artistId, IHeartRadioException exception) {
        return getLiveStationDeltaNative(playlistId, id, artistId, exception);
    }

    private static native CuratedPlaylists createPersonalPlaylistNative(String dataId, int[] dataIds, IHeartRadioException exception);

    /**
     * The int array goes to native code as given, with no null or length check on the Java side.
     */
    protected static CuratedPlaylists createPersonalPlaylist(String dataId, int[] dataIds, IHeartRadioException exception) {
        return createPersonalPlaylistNative(dataId, dataIds, exception);
    }

    private static native boolean addStationToFavoriteNative(String dataId, String id, IHeartRadioException exception);

    protected static boolean addStationToFavorite(String dataId, String id, IHeartRadioException exception) {
        return addStationToFavoriteNative(dataId, id, exception);
    }

    private static native boolean deletePlaylistNative(String playlistId, IHeartRadioException exception);

    /**
     * Takes the playlist id as a String, whereas getCuratedPlaylistDetails takes its playlistId as
     * a long.
     */
    protected static boolean deletePlaylist(String playlistId, IHeartRadioException exception) {
        return deletePlaylistNative(playlistId, exception);
    }

    /**
     * Of its seventeen arguments before the exception holder, only stationId and
     * customRadioStationId are ints; all others are Strings.
     */
    private static native String getLiveRadioPlaybackNative(String dataId, String contributorName, String genreName, String id, String mediaCodesetId, String wmid, String liveRadioStationId, String stationName, String companionelastic, String listenerSetId, int stationId, int customRadioStationId, String customRadioStationSeed, String artistName, String scalePlaylistId, String artistId, String userId, IHeartRadioException exception);

    /**
     * With fifteen String parameters, swapped arguments cannot be caught by the compiler, so call
     * sites must follow the declared order exactly.
     */
    protected static String getLiveRadioPlayback(String dataId, String contributorName, String genreName, String id, String mediaCodesetId, String wmid, String liveRadioStationId, String stationName, String companionelastic, String listenerSetId, int stationId, int customRadioStationId, String customRadioStationSeed, String artistName, String scalePlaylistId, String artistId, String userId, IHeartRadioException exception) {
        return getLiveRadioPlaybackNative(dataId, contributorName, genreName, id, mediaCodesetId, wmid, liveRadioStationId, stationName, companionelastic, listenerSetId, stationId, customRadioStationId, customRadioStationSeed, artistName, scalePlaylistId, artistId, userId, exception);
    }

    private static native FollowedPodcastDataSet getAllFollowedPodcastsNative(int offset, IHeartRadioException exception);

    /**
     * Only an offset is passed, with no limit, so the page size is decided by native code.
     */
    protected static FollowedPodcastDataSet getAllFollowedPodcasts(int offset, IHeartRadioException exception) {
        return getAllFollowedPodcastsNative(offset, exception);
    }

    private static native CustomRadioDataSet addCustomRadioNative(int artistId, int id, int trackId, String type, IHeartRadioException exception);

    /**
     * Three int ids come first and the type text last; none is validated in Java.
     */
    protected static CustomRadioDataSet addCustomRadio(int artistId, int id, int trackId, String type, IHeartRadioException exception) {
        return addCustomRadioNative(artistId, id, trackId, type, exception);
    }

    private static native LiveRadioDataSet liveRadioAddNative(int id, String sid, IHeartRadioException exception);

    protected static LiveRadioDataSet liveRadioAdd(int id, String sid, IHeartRadioException exception) {
        return liveRadioAddNative(id, sid, exception);
    }

    private static native TalkStationDataSet addTalkStationNative(int id, boolean sId, IHeartRadioException exception);

    /**
     * sId is a boolean here, unlike the String sid taken by the live radio calls.
     */
    protected static TalkStationDataSet addTalkStation(int id, boolean sId, IHeartRadioException exception) {
        return addTalkStationNative(id, sId, exception);
    }

    private static native boolean reportedStreamStartedLiveRadioNative(int id, String guidStr, String tokenStr, IHeartRadioException exception);

    protected static boolean reportedStreamStartedLiveRadio(int id, String guidStr, String tokenStr, IHeartRadioException exception) {
        return reportedStreamStartedLiveRadioNative(id, guidStr, tokenStr, exception);
    }

    private static native String getNewListenerAndoTrackingNative(String dataId, String stationName, String gender, String geo, String geolocation, long customRadioStationId, IHeartRadioException exception);

    /**
     * customRadioStationId is a long on both sides, so it passes unchanged, unlike
     * getLiveRadioPlayback where the same name is an int.
     */
    protected static String getNewListenerAndoTracking(String dataId, String stationName, String gender, String geo, String geolocation, long customRadioStationId, IHeartRadioException exception) {
        return getNewListenerAndoTrackingNative(dataId, stationName, gender, geo, geolocation, customRadioStationId, exception);
    }

    private static native String getPingAndoTrackingNative(String dataId, long id, IHeartRadioException exception);

    /**
     * The long id passes through unchanged because the native declaration also takes a long.
     */
    protected static String getPingAndoTracking(String dataId, long id, IHeartRadioException exception) {
        return getPingAndoTrackingNative(dataId, id, exception);
    }

    private static native CustomRadioDataSet customTalkRemoveNative(String id, IHeartRadioException exception);

    protected static CustomRadioDataSet customTalkRemove(String id, IHeartRadioException exception) {
        return customTalkRemoveNative(id, exception);
    }

    private static native UserSubscriptionInfo getUserSubscriptionNative(String id, String promoCode, String cookies, String trackingId, String id1, String email, String firstName, String lastName, String password, String password1, IHeartRadioException exception);

    /**
     * Ten String parameters in a row are forwarded in declared order, so the compiler cannot catch
     * swapped arguments.
     */
    protected static UserSubscriptionInfo getUserSubscription(String id, String promoCode, String cookies, String trackingId, String id1, String email, String firstName, String lastName, String password, String password1, IHeartRadioException exception) {
        return getUserSubscriptionNative(id, promoCode, cookies, trackingId, id1, email, firstName, lastName, password, password1, exception);
    }

    private static native UserCollectionInfo getUserCollectionsNative(int offset, int limit, String type, boolean contentId, String sortOrder, String sortOrder1, IHeartRadioException exception);

    /**
     * contentId is a boolean flag here, not an identifier, and is forwarded as given.
     */
    protected static UserCollectionInfo getUserCollections(int offset, int limit, String type, boolean contentId, String sortOrder, String sortOrder1, IHeartRadioException exception) {
        return getUserCollectionsNative(offset, limit, type, contentId, sortOrder, sortOrder1, exception);
    }

    private static native RecentPlayListInfo getRecentlyPlayedStationsNative(int id, int index, int count, int offset, IHeartRadioException exception);

    /**
     * Four int arguments are forwarded in order, so swapping two of them compiles without error.
     */
    protected static RecentPlayListInfo getRecentlyPlayedStations(int id, int index, int count, int offset, IHeartRadioException exception) {
        return getRecentlyPlayedStationsNative(id, index, count, offset, exception);
    }

    private static native StreamingUrlInfo getStreamingUrlNative(String audioUrl, int allowRedirect, String dialect, int buildType, int deviceId, int[] platform, int id, int height, IHeartRadioException exception);

    /**
     * The int[] platform array and the int arguments are passed as given; no Java code checks that
     * the array is non-null.
     */
    protected static StreamingUrlInfo getStreamingUrl(String audioUrl, int allowRedirect, String dialect, int buildType, int deviceId, int[] platform, int id, int height, IHeartRadioException exception) {
        return getStreamingUrlNative(audioUrl, allowRedirect, dialect, buildType, deviceId, platform, id, height, exception);
    }

    private static native CustomRadioInfo createCustomRadioStationNative(int id, int dataId, boolean status, IHeartRadioException exception);

    protected static CustomRadioInfo createCustomRadioStation(int id, int dataId, boolean status, IHeartRadioException exception) {
        return createCustomRadioStationNative(id, dataId, status, exception);
    }

    private static native Reporting playbackReportingNative(int id, int status, String streamId, String streamUrl, int stationId, long value, IHeartRadioException exception);

    /**
     * value is a long and passes through without narrowing, while every id in this call is an int.
     */
    protected static Reporting playbackReporting(int id, int status, String streamId, String streamUrl, int stationId, long value, IHeartRadioException exception) {
        return playbackReportingNative(id, status, streamId, streamUrl, stationId, value, exception);
    }

    private static native CuratedPlaylists getCuratedPlaylistDetailsNative(long playlistId, String type, IHeartRadioException exception);


    /**
     * playlistId stays a long all the way to native code, unlike deletePlaylist, which takes a
     * String.
     */
    protected static CuratedPlaylists getCuratedPlaylistDetails(long playlistId, String type, IHeartRadioException exception) {
        return getCuratedPlaylistDetailsNative(playlistId, type, exception);
    }

    private static native void cleanupNative();

    /**
     * Only call whose native side receives no IHeartRadioException, so it cannot report failure
     * back through this class.
     */
    protected static void cleanup() {
        cleanupNative();
    }

    private static native CuratedPlaylists addSongtoPlaylistFromCustomRadioNative(String playlistId, int[] trackId, IHeartRadioException exception);

    /**
     * trackId is an int array forwarded as given, with the playlist id as a String.
     */
    protected static CuratedPlaylists addSongtoPlaylistFromCustomRadio(String playlistId, int[] trackId, IHeartRadioException exception) {
        return addSongtoPlaylistFromCustomRadioNative(playlistId, trackId, exception);
    }

    private static native boolean followPodcastByIdNative(int stationId, IHeartRadioException exception);

    /**
     * Counterpart of unfollowPodcastById; both pass a single int stationId.
     */
    protected static boolean followPodcastById(int stationId, IHeartRadioException exception) {
        return followPodcastByIdNative(stationId, exception);
    }

    private static native EpisodeDataSet getPodcastEpisodesNative(int offset, int limit, String podcastId, IHeartRadioException exception);

    /**
     * podcastId is a String here, while getPodcastsByCategory takes its category id as an int.
     */
    protected static EpisodeDataSet getPodcastEpisodes(int offset, int limit, String podcastId, IHeartRadioException exception) {
        return getPodcastEpisodesNative(offset, limit, podcastId, exception);
    }

    private static native boolean deleteSongsFromPlaylistNative(String dataId, String[] playlistTracks, IHeartRadioException exception);

    /**
     * The String array of playlist tracks is forwarded as given, with no emptiness check in Java.
     */
    protected static boolean deleteSongsFromPlaylist(String dataId, String[] playlistTracks, IHeartRadioException exception) {
        return deleteSongsFromPlaylistNative(dataId, playlistTracks, exception);
    }

    private static native CuratedPlaylists reorderSongsInPlaylistNative(String dataId, int[] position, String[] playlistTrack, String settings, IHeartRadioException exception);

    /**
     * position and playlistTrack travel as two separate arrays, and no Java code compares their
     * lengths before native code receives them.
     */
    protected static CuratedPlaylists reorderSongsInPlaylist(String dataId, int[] position, String[] playlistTrack, String settings, IHeartRadioException exception) {
        return reorderSongsInPlaylistNative(dataId, position, playlistTrack, settings, exception);
    }
}
