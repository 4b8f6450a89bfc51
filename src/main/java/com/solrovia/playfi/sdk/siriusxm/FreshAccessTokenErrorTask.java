/*
 * Turns an integer error code into a SiriusXMException through SiriusXmStatus.fromCode, passes it
 * to the SDK's checkError and logs the boolean that comes back.
 */
package com.solrovia.playfi.sdk.siriusxm;

/**
 * Runnable that reports the error code of a failed access token refresh to the SDK callback
 */
class FreshAccessTokenErrorTask implements Runnable {

    final SiriusXmPlayer siriusXmPlayer;

    final int siriusXmErrorCode;

    FreshAccessTokenErrorTask(SiriusXmPlayer siriusXmPlayer, int siriusXmErrorCode) {
        this.siriusXmPlayer = siriusXmPlayer;
        this.siriusXmErrorCode = siriusXmErrorCode;
    }

    @Override
    public void run() {
        // Any Exception thrown by these steps is caught and printed, so none reaches the thread
        // running the task.
        try {
            SiriusXMException siriusXMException = new SiriusXMException();
            siriusXMException.setSiriusXMErrorEnum(SiriusXmStatus.fromCode(siriusXmErrorCode));
            // The result is only logged.
            final boolean isValidToken = siriusXmPlayer.siriusXmSdk.checkError(siriusXMException);
            SiriusXmLogger.logDebug(SiriusXmPlayer.mName, "########### getFreshAccessTokenCallback success : " + isValidToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
