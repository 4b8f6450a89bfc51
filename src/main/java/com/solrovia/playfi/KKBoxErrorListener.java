package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxSessionState;

/**
 * This class is hit when KKBox has an error. While an activity is showing, it opens the KKBox screen with the error
 * dialog.
 */
class KKBoxErrorListener implements KkboxSessionState.ErrorListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onError(KkboxErrorCode kkboxErrorCode, com.solrovia.playfi.sdk.kkbox.models.Error error) {
        synchronized (application) {
            if (application.currentActivity != null) {
                // Both the code and the error object are needed. If either is null the report is
                // dropped and the zone is untouched.
                if (kkboxErrorCode != null && error != null) {
                    //update the zone to the one the service reports.
                    application.updateZone(KkboxSessionState.getInstance().getController());
                    // Both values go in as Serializable extras, so both types must stay
                    // Serializable.
                    Bundle state = new Bundle();
                    state.putSerializable("com.solrovia.playfi.sdk.kkbox.error_enum", kkboxErrorCode);
                    state.putSerializable("com.solrovia.playfi.sdk.kkbox.error", error);
                    state.putBoolean("PandoraLaunchedErrorDialogExternally", true);
                    // Launched from the activity checked under the lock.
                    TransitionUtils.startActivityWithTransition(application.currentActivity, KKBoxActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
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
    KKBoxErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
