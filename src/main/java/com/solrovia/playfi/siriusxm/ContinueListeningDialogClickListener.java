/*
 * Handles the Continue Listening button of the inactivity popup. When the SiriusXM manager reports
 * a timed-out playback, it shows a progress spinner and registers a
 * ContinueListeningResultHandler, which later finishes the activity or reports an error. Otherwise
 * it finishes the activity with playback for the stored zone at once.
 */
package com.solrovia.playfi.siriusxm;

import android.content.DialogInterface;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;

class ContinueListeningDialogClickListener implements DialogInterface.OnClickListener {
    final SiriusXMPlaybackTimeoutDialogActivity activity;
    final ZoneId playbackContext;

    ContinueListeningDialogClickListener(SiriusXMPlaybackTimeoutDialogActivity siriusXMPlaybackTimeoutDialogActivity, ZoneId zoneId) {
        this.activity = siriusXMPlaybackTimeoutDialogActivity;
        this.playbackContext = zoneId;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonEvent) {
        // Cleared first so that a state save after this click does not bring the popup back when
        // the activity is recreated.
        activity.inactivityPopupShowing = false;

        Logger.debug("#### Continue Listening Keep Alive Failure Flag : ",
                "" + SiriusXmManager.getInstance().isPlaybackTimedOut());

        Logger.debug("#### Continue Listening Timeout Flag : ",
                "" + SiriusXmManager.getInstance().isPlaybackTimedOut());

        // After a keep-alive failure, continue listening must succeed before finishing
        if (SiriusXmManager.getInstance().isPlaybackTimedOut()) {

            activity.showProgress(true);

            // The handler reads this listener's activity and zone fields, so the result lands on
            // the same activity and zone.
            SXMContinueListeningCallback callback = new ContinueListeningResultHandler(this);
            SiriusXmManager.getInstance().setContinueListeningCallback(callback);

        } else {
            activity.finishWithPlayback(playbackContext);
        }
    }
}
