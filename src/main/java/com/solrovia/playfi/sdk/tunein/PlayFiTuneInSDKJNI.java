package com.solrovia.playfi.sdk.tunein;

/**
 * This class is for the native TuneIn library interface.
 */
public class PlayFiTuneInSDKJNI {
    static {
        // Runs once when the class is initialized, before any native method here can be called. If
        // the library cannot be found, the UnsatisfiedLinkError escapes the class initializer, and
        // later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("playfitunein");
    }

    /**
     * Initializes the native TuneIn library.
     *
     * @param partnerId        TuneIn Partner Id.
     * @param partnerKey       TuneIn Partner Key.
     * @param deviceId         Device identifier.
     * @param partnerVersion   Partner version.
     * @param tuneInException  Exception that could occur during initialization.
     */
    protected static void initialize(String partnerId, String partnerKey, String deviceId,
                                     String partnerVersion, TuneInException tuneInException) {

        // The native calls report failure by filling the passed TuneInException, not by throwing
        // it. The caller has to inspect it afterwards, as TuneInNativeWrapper does.
        initializeNative(partnerId, partnerKey, deviceId, partnerVersion, tuneInException);

    }

    /**
     * Requests the media end point for the given parameters.
     *
     * @param parameters       Set of URL parameters used to get the {@link MediaEndPointDataSet}.
     * @param tuneInException  Exception that could occur while fetching the end point.
     *
     * @return The MediaEndPointDataSet.
     */
    protected static MediaEndPointDataSet getMediaEndPoint(String parameters, TuneInException tuneInException) {

        return getMediaEndPointNative(parameters, tuneInException);

    }

    /**
     * Gets information about the given guideId.
     *
     * @param guideId          Identifier of the guide used to get the NowPlayingDataSet.
     * @param tuneInException  Exception that could occur while getting the information.
     *
     * @return A NowPlayingDataSet for the given guideId.
     */
    protected static NowPlayingDataSet getNowPlaying(String guideId, TuneInException tuneInException) {

        return getNowPlayingNative(guideId, tuneInException);

    }

    /**
     * Requests station 'More' info.
     *
     * @param url              Station 'More' URL.
     * @param tuneInException  Exception that could occur while fetching station information.
     *
     * @return The MoreDataSet.
     */
    protected static MoreDataSet getMore(String url, TuneInException tuneInException) {

        return moreNative(url, tuneInException);

    }

    /**
     * Sets the Partner Id to be used for making requests.
     *
     * @param partnerId        TuneIn Partner Id.
     * @param tuneInException  Exception that could occur while setting the partner id.
     */
    protected static void setPartnerId(String partnerId, TuneInException tuneInException) {

        setPartnerIdNative(partnerId, tuneInException);

    }

    /**
     * Reports the current state of the stream.
     *
     * @param stationId        Id of the station.
     * @param guideId          Guide Id.
     * @param contextId        Context Id.
     * @param serverTime       Server time.
     * @param streamUrl        Stream URL.
     * @param isPlaying        Whether the stream is playing.
     * @param extra            Extra information.
     * @param tuneInException  All request errors will be set here.
     *
     * @return Result of the report.
     */
    protected static int getStreamStatusReport(String stationId, String guideId, String contextId,
                                               long serverTime, String streamUrl, boolean isPlaying,
                                               String extra, TuneInException tuneInException) {

        // The return value is the native status. ReportSyncTask treats 0 as success and stashes
        // the report for any other value.
        return getStreamStatusReportNative(stationId, guideId, contextId, serverTime, streamUrl,
                isPlaying, extra, tuneInException);

    }

    /**
     * Notifies TuneIn of a listening event.
     *
     * @param stationId        Id of the station.
     * @param event            Event that should be reported to TuneIn.
     * @param offsetTime       Offset time.
     * @param contextId        Context Id.
     * @param serverTime       Server time.
     * @param extra            Extra information.
     * @param tuneInException  All request errors will be set here.
     *
     * @return Result of the report.
     */
    protected static int listeningReport(String stationId, Trigger event, int offsetTime,
                                         String contextId, long serverTime, String extra,
                                         TuneInException tuneInException) {

        // The Trigger is sent as its ordinal, so reordering or inserting Trigger constants changes
        // the number the native side receives. A null event throws NullPointerException before the
        // native call.
        return listeningReportNative(stationId, event.ordinal(), offsetTime, contextId, serverTime,
                extra, tuneInException);

    }

    /**
     * Gets the user's profile from the native TuneIn library.
     *
     * @param partnerUserId         Partner user Id.
     * @param userAgreementVersion  User agreement version.
     * @param tuneInException       All request errors will be set here.
     *
     * @return ProfileDataSet
     */
    protected static ProfileDataSet getProfile(String partnerUserId, String userAgreementVersion, TuneInException tuneInException) {

        return getProfileNative(partnerUserId, userAgreementVersion, tuneInException);

    }

    /**
     * Requests browse information from a URL.
     *
     * @param url              Url for the get request.
     * @param tuneInException  All request errors will be set here.
     *
     * @return Browse data set.
     */
    protected static BrowseDataSet browse(String url, TuneInException tuneInException) {

        return browseNative(url, tuneInException);

    }

    /**
     * Requests search results for a search query.
     *
     * @param query            Search query to be performed.
     * @param typed_guide_id   Search flag passed to the native library.
     * @param tuneInException  All request errors will be set here.
     *
     * @return Search Data Set.
     */
    protected static SearchDataSet search(String query, boolean typed_guide_id, TuneInException tuneInException) {

        return searchNative(query, typed_guide_id, tuneInException);

    }

    /**
     * These declarations are bound by name and signature to functions in the playfitunein library.
     * Renaming one, or changing a parameter type, still compiles but throws UnsatisfiedLinkError
     * on the first call.
     */
    private static native void initializeNative(String partnerId, String partnerKey,
                                                String deviceId, String partnerVersion,
                                                TuneInException error);

    private static native MediaEndPointDataSet getMediaEndPointNative(String parameters, TuneInException error);

    private static native NowPlayingDataSet getNowPlayingNative(String guideId, TuneInException error);

    private static native MoreDataSet moreNative(String url, TuneInException error);

    private static native void setPartnerIdNative(String partnerId, TuneInException error);

    private static native int getStreamStatusReportNative(String stationId, String guideId,
                                                          String contextId, long serverTime,
                                                          String streamUrl, boolean isPlaying,
                                                          String extra, TuneInException error);

    private static native int listeningReportNative(String stationId, int event, int offsetTime,
                                                    String contextId, long serverTime, String extra,
                                                    TuneInException error);

    private static native ProfileDataSet getProfileNative(String partnerUserId, String userAgreementVersion, TuneInException error);

    private static native BrowseDataSet browseNative(String url, TuneInException error);

    private static native SearchDataSet searchNative(String query, boolean typed_guide_id, TuneInException error);

}
