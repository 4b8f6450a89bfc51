package com.solrovia.playfi;

import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.soundmachine.ui.SoundMachineActivity;

/**
 * This class is hit when Sound Machine has an error. While an activity is showing, it either toasts the skip limit
 * message or opens the Sound Machine screen with the error dialog.
 */
class SoundMachineErrorListener implements ErrorDispatcher.ErrorListener {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onError(SoundMachineException soundMachineException, ZoneId zone) {
        // Held for the whole callback so the tracker cannot clear currentActivity part way
        // through.
        synchronized (application) {
            if (application.currentActivity != null) {
                if (soundMachineException != null) {
                    // The skip-limit code only shows a toast. The zone is not updated and no
                    // screen is opened.
                    if ((soundMachineException.getErrorEnum() == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED)) {
                        // Uses the application context, so the toast shows over whichever activity
                        // is in front.
                        Toast.makeText(application.getApplicationContext(), application.getString(R.string.IHeartRadio_Skip_Limit_Reached), Toast.LENGTH_SHORT).show();
                    } else {
                        //update the zone to the one the service reports.
                        application.updateZone(ErrorDispatcher.getInstance().getSession());
                        Bundle state = new Bundle();
                        // The whole exception goes into the bundle, so SoundMachineException has
                        // to stay Serializable.
                        state.putSerializable("com.solrovia.playfi.sdk.soundmachine.exception", soundMachineException);
                        state.putBoolean("SoundMachineLaunchedErrorDialogExternally", true);
                        // Every other error code opens the Sound Machine screen on top of the
                        // current activity.
                        TransitionUtils.startActivityWithTransition(application.currentActivity, SoundMachineActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
                    }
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
    SoundMachineErrorListener(PlayFiApplication application) {
        this.application = application;
    }
}
