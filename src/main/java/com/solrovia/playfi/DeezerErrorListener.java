package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerErrorManager;

/**
 * This class is hit when Deezer has an error. While an activity is showing, it opens the Deezer screen with the
 * error dialog.
 *
 */
class DeezerErrorListener implements DeezerErrorManager.ErrorListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onError(DeezerError deezerError) {
        // Locks the application, as the tracker does when clearing currentActivity.
        synchronized (application) {
            if (application.currentActivity != null) {
                // A null error is ignored before any zone change.
                if (deezerError != null) {
                    //update the zone to the one the service reports.
                    application.updateZone(DeezerErrorManager.getInstance().getSession());
                    Bundle state = new Bundle();
                    state.putSerializable("com.solrovia.playfi.sdk.deezer.error_enum", deezerError);
                    state.putBoolean("DeezerLaunchedErrorDialogExternally", true);
                    // The error goes in the bundle as a Serializable extra.
                    TransitionUtils.startActivityWithTransition(application.currentActivity, DeezerActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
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
    DeezerErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
