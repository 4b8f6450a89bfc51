package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalSessionManager;
import com.solrovia.playfi.tidal.ui.TidalActivity;

/**
 * This class is hit when TIDAL has an error. While an activity is showing, it opens the TIDAL screen with the
 * error dialog.
 */
class TidalLaunchErrorListener implements TidalSessionManager.SessionListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onSessionChanged(TidalErrorCode tidalErrorCode, String errorString, ZoneId zone) {
        // Locks the application, the same monitor ActivityLifecycleTracker holds when it clears
        // currentActivity, so the activity checked here stays set until the screen is launched.
        synchronized (application) {
            if (application.currentActivity != null) {
                // A null error code means nothing to report. The zone is not updated and no screen
                // opens.
                if (tidalErrorCode != null) {
                    //update the zone to the one the service reports.
                    application.updateZone(TidalSessionManager.getInstance().getZone());
                    Bundle state = new Bundle();
                    state.putSerializable("com.solrovia.playfi.sdk.tidal.error_enum", tidalErrorCode);
                    state.putString("com.solrovia.playfi.sdk.tidal.error_message", errorString);
                    state.putBoolean("TidalLaunchedErrorDialogExternally", true);
                    // The TIDAL screen opens on top of whichever activity is showing, with the
                    // zoom-in transition.
                    TransitionUtils.startActivityWithTransition(application.currentActivity, TidalActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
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
    TidalLaunchErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
