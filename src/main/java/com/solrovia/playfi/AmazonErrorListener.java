package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.sdk.amazon.ErrorManager;

/**
 * This class is hit when Amazon has an error. While an activity is showing, it opens the Amazon screen with the
 * error dialog.
 */
class AmazonErrorListener implements ErrorManager.ErrorListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onError(com.solrovia.playfi.sdk.amazon.Error amazonError) {
        // Same monitor the tracker uses, so currentActivity stays non-null until the launch.
        synchronized (application) {
            if (application.currentActivity != null) {
                // A null error is dropped, leaving the zone as it was.
                if (amazonError != null) {
                    //update the zone to the one the service reports.
                    application.updateZone(ErrorManager.getInstance().getSession());
                    Bundle state = new Bundle();
                    state.putSerializable("com.solrovia.playfi.sdk.amazon.error", amazonError);
                    state.putBoolean("AmazonLaunchedGeneralErrorDialogExternally", true);
                    // The error object itself travels in the bundle, so it must be Serializable.
                    TransitionUtils.startActivityWithTransition(application.currentActivity, AmazonActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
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
    AmazonErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
