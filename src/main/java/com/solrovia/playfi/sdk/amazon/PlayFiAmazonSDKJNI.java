/*
 * A thin static bridge to the native playfiamazon library. Each package-level method forwards its
 * arguments unchanged to a matching native method and returns that method's result. Together they
 * cover setup, token and settings updates, browsing, playback reporting, rating, logout and
 * cleanup. Most calls also take an AmazonException that is handed to native code with the other
 * arguments, and the Java side never reads or throws it. Separately, one static listener can be
 * registered, and getFreshAccessToken invokes it when a fresh access token is needed.
 */
package com.solrovia.playfi.sdk.amazon;

class PlayFiAmazonSDKJNI {
    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // native method here can be called. If the library cannot be loaded, that first use fails
        // with UnsatisfiedLinkError and every later use of the class fails with
        // NoClassDefFoundError.
        System.loadLibrary("playfiamazon");
    }

    /**
     * Holds at most one listener, shared by the whole process, and registering again replaces it.
     */
    private static TokenRefreshCallback mRefreshAccessTokenListener;

    static void initialize(String playerType,
                           String playerVersion,
                           String serialNumber,
                           String friendlyName,
                           String acceptLanguage,
                           int streamAudioQuality,
                           AmazonException amazonException) {
        // Adds this class's own ClassLoader, which callers do not supply, as an extra argument to
        // the native setup call.
        initNative(playerType, playerVersion, serialNumber, friendlyName, acceptLanguage, PlayFiAmazonSDKJNI.class.getClassLoader(), streamAudioQuality, amazonException);
    }

    private static native void initNative(String playerType,
                                          String playerVersion,
                                          String serialNumber,
                                          String friendlyName,
                                          String acceptLanguage,
                                          ClassLoader classLoader,
                                          int streamAudioQuality,
                                          AmazonException amazonException);

    static void setStreamAudioQuality(int streamAudioQuality) {
        setStreamAudioQualityNative(streamAudioQuality);
    }

    private static native void setStreamAudioQualityNative(int streamAudioQuality);

    /**
     * The boolean setters return the native result unchanged and add no checks of their own.
     */
    static boolean setMacAddress(String macAddressString,
                                 AmazonException amazonException) {
        return setMacAddressStringNative(macAddressString, amazonException);
    }

    private static native boolean setMacAddressStringNative(String macAddressString,
                                                            AmazonException amazonException);

    static boolean setAcceptLanguage(String acceptLanguage,
                                     AmazonException amazonException) {
        return setAcceptLanguageNative(acceptLanguage, amazonException);
    }

    private static native boolean setAcceptLanguageNative(String accept_language,
                                                          AmazonException amazonException);

    static boolean setAccessToken(String accessTokenString,
                                  AmazonException amazonException) {
        return setAccessTokenNative(accessTokenString, amazonException);
    }

    private static native boolean setAccessTokenNative(String accessTokenString,
                                                       AmazonException amazonException);

    static boolean checkServerAvailability(AmazonException amazonException) {
        return checkServerAvailabilityNative(amazonException);
    }

    private static native boolean checkServerAvailabilityNative(AmazonException amazonException);

    /**
     * The paging values trackIndex and count are passed as strings, not numbers, and go to native
     * code exactly as given.
     */
    static BrowseSuperSet browse(String nodeString,
                                 String trackIndex,
                                 String count,
                                 AmazonException amazonException) {
        return browseNative(nodeString, trackIndex, count, amazonException);
    }

    private static native BrowseSuperSet browseNative(String nodeString,
                                                      String trackIndex,
                                                      String count,
                                                      AmazonException amazonException);

    /**
     * The position is an int in milliseconds, while the distribution time and the content duration
     * are passed as strings.
     */
    static PlaybackEventReport playbackEventReporting(int streamingEvent,
                                                      String contentId,
                                                      String contentIdentifier,
                                                      int contentPositionMillis,
                                                      String distributor,
                                                      String distributionTime,
                                                      String contentDuration,
                                                      AmazonException amazonException) {
        return playbackEventReportingNative(streamingEvent, contentId, contentIdentifier, contentPositionMillis, distributor, distributionTime, contentDuration, amazonException);
    }

    private static native PlaybackEventReport playbackEventReportingNative(int streamingEvent,
                                                                           String contentId,
                                                                           String contentIdentifier,
                                                                           int contentPositionMillis,
                                                                           String distributor,
                                                                           String distributionTime,
                                                                           String contentDuration,
                                                                           AmazonException amazonException);

    /**
     * The rating is passed as a plain int rather than as a TrackRating constant.
     */
    static TrackRatingResponse doTrackRating(int ratingEnum,
                                             String trackId,
                                             String distributionTime,
                                             String distributor,
                                             AmazonException amazonException) {
        return doTrackRatingNative(ratingEnum, trackId, distributionTime, distributor, amazonException);
    }

    private static native TrackRatingResponse doTrackRatingNative(int ratingEnum,
                                                                  String trackId,
                                                                  String distributionTime,
                                                                  String distributor,
                                                                  AmazonException amazonException);

    /**
     * logout, clearCache and cleanUp return nothing, and of these only logout receives an
     * AmazonException.
     */
    static void logout(AmazonException amazonException) {
        logoutNative(amazonException);
    }

    private static native void logoutNative(AmazonException amazonException);

    static void clearCache() {
        clearCacheNative();
    }

    private static native void clearCacheNative();

    static void cleanUp() {
        cleanupNative();
    }

    private static native void cleanupNative();

    static void postError(final String error,
                          AmazonException amazonException) {
        postErrorNative(error, amazonException);
    }

    private static native void postErrorNative(final String error,
                                               AmazonException amazonException);


    /**
     * Register result listener for get token request
     */
    public static void registerRefreshAccessTokenListener(TokenRefreshCallback listener) {
        // Passing null unregisters the listener, after which getFreshAccessToken does nothing.
        mRefreshAccessTokenListener = listener;
    }

    /**
     * Asks the registered listener for a new token, and with no listener registered the request is
     * silently dropped; nothing is returned in either case.
     */
    public static void getFreshAccessToken(){
        if (mRefreshAccessTokenListener != null){
            mRefreshAccessTokenListener.onAccessTokenRefresh();
        }
    }
}
