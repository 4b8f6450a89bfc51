package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.RadioDotComActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.StationSessionManager;

/**
 * This class is hit when Radio.com has an error. While an activity is showing, it opens the Radio.com screen with
 * the error dialog.
 */
class RadioDotComErrorListener implements StationSessionManager.SessionListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onStationChanged(RadioDotComErrorCode radioDotComErrorCode, ZoneId zone) {
        // Nothing happens unless an activity is showing, and the error is not kept to be shown
        // later.
        if (application.currentActivity != null) {
            // A null code means nothing to report. Neither the zone nor the screen changes.
            if (radioDotComErrorCode != null) {
                //update the zone to the one the service reports.
                application.updateZone(StationSessionManager.getInstance().getSession());
                Bundle state = new Bundle();
                state.putSerializable("com.solrovia.playfi.sdk.radiodotcom.error_enum", StationSessionManager.getInstance().getStation());
                state.putBoolean("RadioDotComLaunchedErrorDialogExternally", true);
                // Opens the Radio.com screen over the activity checked above, using the zoom-in
                // transition.
                TransitionUtils.startActivityWithTransition(application.currentActivity, RadioDotComActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
            }
        }
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     *
     * @param application The parent instance.
     */
    RadioDotComErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
