/*
 * Reacts to a reported error by taking the user to VtunerActivity with a zoom-in transition. Under
 * the application's lock, it does this only when there is a current activity and the error code is
 * non-null. It updates the zone first, then passes the error code and an external-launch flag as
 * extras.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.vtuner.ErrorReporter;
import com.solrovia.playfi.sdk.vtuner.VTunerErrorCode;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;

class VtunerErrorListener implements ErrorReporter.Listener {

    final PlayFiApplication application;

    VtunerErrorListener(PlayFiApplication app) {
        application = app;
    }

    @Override
    public void onVtunerError(VTunerErrorCode error, ZoneId zoneId) {
        // The lock is the application object, so reading currentActivity and updating the zone
        // happen as one step for any code that locks on the same object.
        synchronized (application) {
            if (application.currentActivity != null && error != null) {

                application.updateZone(zoneId);

                final Bundle extras = new Bundle();
                extras.putSerializable("com.solrovia.playfi.sdk.vtuner.error_enum", error);
                extras.putBoolean("VtunerLaunchedErrorDialogExternally", true);

                TransitionUtils.startActivityWithTransition(application.currentActivity, VtunerActivity.class,
                    TransitionUtils.TransitionType.ZOOM_IN, extras);
            }
        }
    }
}
