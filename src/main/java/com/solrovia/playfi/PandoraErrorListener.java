package com.solrovia.playfi;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorDispatcher;

/**
 * This class is hit when Pandora has an error. While an activity is showing, it either toasts that the station was
 * deleted or opens the Pandora screen with the error dialog.
 */
class PandoraErrorListener implements ErrorDispatcher.ErrorListener {

    // -- Dependencies -- //

    final PlayFiApplication application;
    final Context context;

    // -- Interface Methods -- //

    @Override
    public void onError(ErrorCode errorCode) {
        // Locks the application so the tracker cannot clear currentActivity while this runs.
        synchronized (application) {
            if (application.currentActivity != null) {
                // A null code is ignored entirely.
                if (errorCode != null) {
                    //update the zone to the one the service reports.
                    application.updateZone(ErrorDispatcher.getInstance().getController());
                    // The zone is already updated above, so this holds for both branches,
                    // including the deleted-station toast.
                    if (errorCode == ErrorCode.STATION_DOES_NOT_EXIST) {
                        // The toast uses the context given to the constructor, not the showing
                        // activity.
                        Toast.makeText(context, application.getString(R.string.Station_Deleted_Message), Toast.LENGTH_SHORT).show();
                        // The dispatcher is told after the toast is queued. No Pandora screen
                        // opens for this code.
                        ErrorDispatcher.getInstance().clearError();
                    } else {
                        Bundle state = new Bundle();
                        state.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", errorCode);
                        state.putBoolean("PandoraLaunchedGeneralErrorDialogExternally", true);
                        TransitionUtils.startActivityWithTransition(application.currentActivity, PandoraActivity.class, TransitionUtils.TransitionType.ZOOM_IN, state);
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
     * @param context     The context used to show the toast.
     */
    PandoraErrorListener(PlayFiApplication application, Context context) {
        this.application = application;
        this.context = context;
    }
}
