package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatusNotifier;

/**
 * This class is hit when Rhapsody has an error. While an activity is showing, it opens the Rhapsody screen with the
 * error dialog.
 */
class RhapsodyErrorListener implements RhapsodyStatusNotifier.StatusListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onStatusChanged(RhapsodyErrorCode rhapsodyErrorCode, ZoneId zone) {
        // Same lock as the tracker, so the activity checked below stays set.
        synchronized (application) {
            if (application.currentActivity != null) {
                // A null code is dropped and the zone is left unchanged.
                if (rhapsodyErrorCode != null) {
                    //update the zone to the zone received from the callback
                    application.updateZone(zone);
                    Bundle state = new Bundle();
                    state.putSerializable("com.solrovia.playfi.sdk.rhapsody.error_enum", rhapsodyErrorCode);
                    state.putBoolean("RhapsodyLaunchedErrorDialogExternally", true);
                    // Opens the Rhapsody screen over the showing activity.
                    TransitionUtils.startActivityWithTransition(application.currentActivity, RhapsodyActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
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
    RhapsodyErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
