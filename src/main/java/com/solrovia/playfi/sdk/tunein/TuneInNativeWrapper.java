/*
 * Instance layer over the static JNI calls. Each method creates a fresh TuneInException, passes it
 * to the native call to be filled, and runs checkError before returning the native result.
 * checkError produces one of three outcomes: with no code it returns normally; a network or SSL
 * code is rewritten to OPERATION_TIMED_OUT and dispatched to the current zone without throwing;
 * and any other code is thrown. After a network failure, callers therefore receive whatever the
 * native call returned instead of an exception.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Wrapper around the native TuneIn calls that checks the error set by each call.
 */
class TuneInNativeWrapper {

    void initialize(String partnerId, String partnerKey, String deviceId, String partnerVersion)
            throws TuneInException {

        // A new exception object on every call keeps a code set by an earlier call out of this
        // one.
        TuneInException tuneInException = new TuneInException();

        PlayFiTuneInSDKJNI.initialize(partnerId, partnerKey, deviceId, partnerVersion, tuneInException);

        checkError(tuneInException);
    }

    MediaEndPointDataSet getMediaEndPoint(String parameters) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        MediaEndPointDataSet endPointDataSet = PlayFiTuneInSDKJNI.getMediaEndPoint(parameters, tuneInException);

        checkError(tuneInException);

        // Both branches yield endPointDataSet, so a null result passes through unchanged. The same
        // holds for the profile result below.
        return endPointDataSet == null ? null : endPointDataSet;
    }

    NowPlayingDataSet getNowPlaying(String guideId) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        NowPlayingDataSet nowPlayingDataSet = PlayFiTuneInSDKJNI.getNowPlaying(guideId, tuneInException);

        checkError(tuneInException);

        return nowPlayingDataSet;
    }

    MoreDataSet getMore(String url) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        MoreDataSet moreDataSet = PlayFiTuneInSDKJNI.getMore(url, tuneInException);

        checkError(tuneInException);

        return moreDataSet;
    }

    void setPartnerId(String partnerId) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        PlayFiTuneInSDKJNI.setPartnerId(partnerId, tuneInException);

        checkError(tuneInException);
    }

    int getStreamStatusReport(String stationId, String guideId, String contextId, long serverTime,
                              String streamUrl, boolean isPlaying, String extra) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        // The status is returned even when checkError swallowed a network error, so callers have
        // to inspect it as well as catch exceptions.
        int status = PlayFiTuneInSDKJNI.getStreamStatusReport(stationId, guideId, contextId, serverTime,
                streamUrl, isPlaying, extra, tuneInException);

        checkError(tuneInException);

        return status;
    }

    int listeningReport(String stationId, Trigger event, int offsetTime, String contextId,
                        long serverTime, String extra) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        // The Trigger is passed whole; the JNI layer sends its ordinal to native code.
        int status = PlayFiTuneInSDKJNI.listeningReport(stationId, event, offsetTime, contextId,
                    serverTime, extra, tuneInException);

        checkError(tuneInException);

        return status;
    }

    ProfileDataSet getProfile(String partnerUserId, String userAgreementVersion) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        ProfileDataSet profileDataSet = PlayFiTuneInSDKJNI.getProfile(partnerUserId, userAgreementVersion, tuneInException);

        checkError(tuneInException);

        return profileDataSet == null ? null : profileDataSet;
    }

    BrowseDataSet browse(String url) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        BrowseDataSet browseDataSet = PlayFiTuneInSDKJNI.browse(url, tuneInException);

        checkError(tuneInException);

        return browseDataSet;
    }

    SearchDataSet search(String query, boolean typed_guide_id) throws TuneInException {

        TuneInException tuneInException = new TuneInException();

        SearchDataSet searchSet = PlayFiTuneInSDKJNI.search(query, typed_guide_id, tuneInException);

        checkError(tuneInException);

        return searchSet;
    }

    private void checkError(TuneInException error) throws TuneInException {
        // A null code means the native call reported no error.
        TuneInErrorCode errorEnum = error.getTuneInErrorEnum();
        if(errorEnum != null){
            switch(errorEnum){
                case SSL_ERROR:
                case OPERATION_TIMED_OUT:
                case CURL_COULDNT_RESOLVE_HOST:
                case CURL_COULDNT_CONNECT:
                case CURL_SEND_ERROR:
                case CURL_RECV_ERROR:
                case PLAYFI_SSL_PEER_UNVERIFIED:
                    // Example: CURL_COULDNT_CONNECT is rewritten on this local exception and
                    // dispatched to the current zone as OPERATION_TIMED_OUT. The method then
                    // returns normally and the exception object is dropped.
                    error.setTuneInErrorEnum(TuneInErrorCode.OPERATION_TIMED_OUT);
                    TuneInCallbackManager.getInstance().dispatchResult(TuneInErrorCode.OPERATION_TIMED_OUT, PlayFiController.getInstance().getCurrentZone());
                    break;
                default:
                    // Any code not in the list above is thrown to the caller as the filled
                    // exception.
                    throw error;
            }
        }
    }
}
