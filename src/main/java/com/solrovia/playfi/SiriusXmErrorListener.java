package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmErrorHandler;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;

/**
 * This class is hit when SiriusXM has an error. While an activity is showing, it opens the SiriusXM screen with the
 * error dialog.
 */
class SiriusXmErrorListener implements SiriusXmErrorHandler.ErrorListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onSiriusXmError(SiriusXMException ex) {
        // Same lock as the tracker, so the activity checked next cannot be cleared before the
        // launch.
        synchronized (application) {
            if (application.currentActivity != null) {
                // A null exception changes nothing, not even the zone.
                if (ex != null) {
                    //update the zone to the one the service reports.
                    application.updateZone(SiriusXmErrorHandler.getInstance().getSession());
                    Bundle state = new Bundle();
                    state.putSerializable("com.solrovia.playfi.sdk.siriusxm.exception", ex);
                    state.putBoolean("SiriusXmLaunchedGeneralErrorDialogExternally", true);
                    // The exception is carried whole in the bundle and opened over the current
                    // activity.
                    TransitionUtils.startActivityWithTransition(application.currentActivity, SiriusXmActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
                }
            }
        }
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     *
     * @param application The parent instance.
     */
    SiriusXmErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
