package com.solrovia.playfi;

import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;

/**
 * This class is hit when IHeartRadio has an error. While an activity is showing, it opens the IHeartRadio screen
 * with the error dialog.
 */
class IHeartRadioErrorListener implements IHeartRadioManager.StatusListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onStatusChanged(IHeartRadioError iHeartRadioError) {
        // Same monitor as the tracker, so currentActivity cannot turn null mid-way.
        synchronized (application) {
            if (application.currentActivity != null) {
                // A null status means nothing to report. The zone and the screen stay as they are.
                if (iHeartRadioError != null) {
                    //update the zone to the one the service reports.
                    application.updateZone(IHeartRadioManager.getInstance().getController());
                    Bundle state = new Bundle();
                    state.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", iHeartRadioError);
                    state.putBoolean("IHeartRadioLaunchedGeneralErrorDialogExternally", true);
                    // The iHeartRadio screen opens over the current activity with the zoom-in
                    // transition.
                    TransitionUtils.startActivityWithTransition(application.currentActivity, IHeartRadioActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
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
    IHeartRadioErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
