/*
 * Wraps native PlayFiAmazonSDKJNI calls and turns native failures into thrown exceptions. Most
 * methods create a fresh AmazonException and pass it to the native call as an out-parameter. After
 * the call they throw it if the native side set an error enum, so a result is returned only when
 * no error was set. initialize also fills the static base-URL table, so getBaseUrls returns null
 * until initialize has run. cleanUp, clearCache, setStreamAudioQuality and
 * registerRefreshAccessTokenListener pass no exception object, so they cannot report a failure
 * this way.
 */
package com.solrovia.playfi.sdk.amazon;

import java.util.HashMap;

import lombok.SneakyThrows;

/**
 * This class acts as a thin wrapper around the native Amazon SDK calls.
 *
 */

class AmazonSdkBridge {
    /**
     * Static, so every bridge instance shares one table; each initialize call replaces it with a
     * new map.
     */
    private static HashMap<AmazonConfig.Environment2, String> baseUrls;

    @SneakyThrows
    void initialize(String clientId, int logLevel) {
        // Native state is cleaned up first, so a repeated initialize starts from cleaned-up native
        // state.
        PlayFiAmazonSDKJNI.cleanUp();

        AmazonException exception = new AmazonException();

        // The table is rebuilt before the native call, so it is filled even when native
        // initialization then throws.
        baseUrls = new HashMap<>();
        baseUrls.put(AmazonConfig.Environment2.PRODUCTION, "https://music-api.amazon.com/");
        baseUrls.put(AmazonConfig.Environment2.SANDBOX_EDGE_CASE, "https://www.amazon.com/clientbuddy/compartments/redbird/rest/sandbox/");
        baseUrls.put(AmazonConfig.Environment2.SANDBOX_PRODUCTION, "https://www.amazon.com/clientbuddy/compartments/redbird/rest/");

        // The four fixed image-size strings come ahead of clientId and logLevel; this argument
        // order must match the native method's parameter order.
        PlayFiAmazonSDKJNI.initialize("160x160",
                "500x500",
                "500x500",
                "500x500",
                clientId,
                logLevel,
                exception);

        // A non-null error enum is the only failure signal, because the native initialize returns
        // nothing.
        if (exception.getErrorEnum() != null) {
            throw exception;
        }
    }

    void cleanUp() {
        PlayFiAmazonSDKJNI.cleanUp();
    }

    @SneakyThrows
    boolean setAccessToken(String accessToken) {
        AmazonException exception = new AmazonException();
        // If the native side sets an error, the returned boolean is discarded and the exception is
        // thrown instead.
        boolean result = PlayFiAmazonSDKJNI.setAccessToken(
                accessToken,
                exception);

        if (exception.getErrorEnum() != null) {
            throw exception;
        }

        return result;
    }

    @SneakyThrows
    boolean setMacAddress(String mac) {
        AmazonException exception = new AmazonException();
        boolean result = PlayFiAmazonSDKJNI.setMacAddress(
                mac,
                exception);

        if (exception.getErrorEnum() != null) {
            throw exception;
        }

        return  result;
    }

    @SneakyThrows
    void logout() {
        AmazonException exception = new AmazonException();
        PlayFiAmazonSDKJNI.logout(
                exception);

        if (exception.getErrorEnum() != null) {
            throw exception;
        }
    }

    @SneakyThrows
    boolean setAcceptLanguage(String key) {
        AmazonException exception = new AmazonException();
        boolean result = PlayFiAmazonSDKJNI.setAcceptLanguage(
                key,
                exception);
        if (exception.getErrorEnum() != null) {
            throw exception;
        }

        return result;
    }

    void clearCache() {
        PlayFiAmazonSDKJNI.clearCache();
    }

    /**
     * Returns the shared map itself, not a copy, so a change by one caller is seen by all users of
     * the bridge.
     */
    HashMap<AmazonConfig.Environment2, String> getBaseUrls() { return baseUrls; }

    void setStreamAudioQuality(int quality) { PlayFiAmazonSDKJNI.setStreamAudioQuality(quality); }

    void registerRefreshAccessTokenListener(TokenRefreshCallback callback) { PlayFiAmazonSDKJNI.registerRefreshAccessTokenListener(callback); }

    @SneakyThrows
    boolean checkServerAvailability() {
        AmazonException exception = new AmazonException();
        boolean result = PlayFiAmazonSDKJNI.checkServerAvailability(
                exception);
        if (exception.getErrorEnum() != null) {
            throw exception;
        }

        return result;
    }

    @SneakyThrows
    BrowseSuperSet browse(String id, String terminology, String imageSize) {
        AmazonException exception = new AmazonException();
        // A null result with no error enum set is passed on to the caller as it is.
        BrowseSuperSet result = PlayFiAmazonSDKJNI.browse(
                id,
                terminology,
                imageSize,
                exception);

        if (exception.getErrorEnum() != null) {
            throw exception;
        }

        return result;

    }

    @SneakyThrows
    TrackRatingResponse doTrackRating(int operationCodePWS, String operationCodeREST, String trackTag, String trackSeed) {
        AmazonException amzException = new AmazonException();
        // Both operation codes go to the native call; the bridge does not choose between them.
        TrackRatingResponse result = PlayFiAmazonSDKJNI.doTrackRating(
                operationCodePWS,
                operationCodeREST,
                trackTag,
                trackSeed,
                amzException);
        if (amzException.getErrorEnum() != null) {
            throw amzException;
        }

        return result;
    }

    @SneakyThrows
    PlaybackEventReport reportPlaybackEvent(int type, String uri, String expires, int count, String tag, String seed, String sessionUuid) {
        AmazonException exception = new AmazonException();
        // The arguments are forwarded in the native method's parameter order, with the exception
        // object always last.
        PlaybackEventReport result = PlayFiAmazonSDKJNI.playbackEventReporting(
                type,
                uri,
                expires,
                count,
                tag,
                seed,
                sessionUuid,
                exception);

        if (exception.getErrorEnum() != null) {
            throw exception;
        }

        return result;
    }

    @SneakyThrows
    void postError(String error) {

        AmazonException exception = new AmazonException();
        // Errors raised while posting an error are thrown like any other call's, not swallowed.
        PlayFiAmazonSDKJNI.postError(
                error,
                exception);

        if (exception.getErrorEnum() != null) {
            throw exception;
        }
    }
}
