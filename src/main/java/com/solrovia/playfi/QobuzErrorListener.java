/*
 * Reacts to a session error by taking the user to QobuzActivity with a zoom-in transition. Under
 * the application's lock, it does this only when there is a current activity and the error is
 * non-null. It updates the zone first, then passes the error and an external-launch flag as
 * extras.
 */
package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzSessionManager;

class QobuzErrorListener implements QobuzSessionManager.SessionListener {

    final PlayFiApplication application;

    QobuzErrorListener(PlayFiApplication app) {
        application = app;
    }

    @Override
    public void onSessionChanged(QobuzError error, ZoneId zoneId) {
        // The lock is the application object, so reading currentActivity and updating the zone
        // happen as one step for any code that locks on the same object.
        synchronized (application) {
            if (application.currentActivity != null && error != null) {

                application.updateZone(zoneId);

                final Bundle extras = new Bundle();
                extras.putSerializable("com.solrovia.playfi.sdk.qobuz.error_enum", error);
                extras.putBoolean("QobuzLaunchedErrorDialogExternally", true);

                TransitionUtils.startActivityWithTransition(application.currentActivity, QobuzActivity.class,
                    TransitionUtils.TransitionType.ZOOM_IN, extras);
            }
        }
    }
}
