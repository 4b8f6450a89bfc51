/*
 * Receives the outcome of the continue-listening request registered by
 * ContinueListeningDialogClickListener, reaching the activity and zone through that listener's
 * fields. Both outcomes hide the progress spinner. Success finishes the activity with playback;
 * failure reports a SERVER_ERROR to the SiriusXM error handler for the zone.
 */
package com.solrovia.playfi.siriusxm;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmErrorHandler;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;

class ContinueListeningResultHandler implements SXMContinueListeningCallback {
    final ContinueListeningDialogClickListener dialogClickListener;

    ContinueListeningResultHandler(ContinueListeningDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    public void onContinueListeningSuccess() {
        dialogClickListener.activity.showProgress(false);
        dialogClickListener.activity.finishWithPlayback(dialogClickListener.playbackContext);
    }

    @Override
    public void onContinueListeningFailure() {
        dialogClickListener.activity.showProgress(false);
        SiriusXMException exception = new SiriusXMException(SiriusXmStatus.SERVER_ERROR);
        // On failure the activity stays open and only the spinner is dismissed.
        SiriusXmErrorHandler.getInstance().setError(exception, dialogClickListener.playbackContext);
        Logger.error("#### Continue Listening", "Error occurred while handleKeepAliveFailure()");
    }
}
