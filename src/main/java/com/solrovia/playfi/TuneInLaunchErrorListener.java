package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.tunein.TuneInCallbackManager;
import com.solrovia.playfi.sdk.tunein.TuneInErrorCode;
import com.solrovia.playfi.tunein.ui.TuneInActivity;

/**
 * This class is hit when TuneIn has an error. While an activity is showing, it opens the TuneIn screen with the
 * error dialog.
 */
class TuneInLaunchErrorListener implements TuneInCallbackManager.ResultListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onResult(TuneInErrorCode tuneInErrorCode, ZoneId zone) {
        // Same lock as ActivityLifecycleTracker, so currentActivity cannot be cleared between the
        // check and the launch.
        synchronized (application) {
            if (application.currentActivity != null) {
                // A null code is dropped without changing the zone. The zone argument is not read
                // either; the zone comes from the manager's last callback.
                if (tuneInErrorCode != null) {
                    //update the zone to the one the service reports.
                    application.updateZone(TuneInCallbackManager.getInstance().getLastCallback());
                    Bundle state = new Bundle();
                    state.putSerializable("com.solrovia.playfi.sdk.tunein.error_enum", tuneInErrorCode);
                    state.putBoolean("TuneInLaunchedErrorDialogExternally", true);
                    // Launched from the activity that was non-null under the lock.
                    TransitionUtils.startActivityWithTransition(application.currentActivity, TuneInActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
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
    TuneInLaunchErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
