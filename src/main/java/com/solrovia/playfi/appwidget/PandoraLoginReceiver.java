/*
 * Reacts to Pandora login-dialog broadcasts while the widget playback service is running. A shown
 * dialog pauses the transfer task, and a cancelled dialog cancels it. Both cases show a
 * login-failed toast that names the app, then stop the service.
 */
package com.solrovia.playfi.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

class PandoraLoginReceiver extends BroadcastReceiver {

    final PlayFiAppWidgetStartPresetPlaybackService service;

    PandoraLoginReceiver(PlayFiAppWidgetStartPresetPlaybackService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        Logger.debug("PlayFiAppWidgetStartPresetPlaybackService", "action: " + action);

        // Actions other than the two cases below fall out of the switch with no effect. This
        // includes the login_dialog_complete action that the service also registers for.
        switch (action) {
            case "com.solrovia.playfi.pandora_caprica_service_login_dialog_shown":
                // Pausing only sets a flag that the polling loop checks, so the task returns on
                // its next pass rather than at once.
                this.service.pauseTransfer();

                Toast.makeText(context, String.format(context.getString(R.string.Login_Failed_Go_Back_To_App), context.getString(R.string.App_Name)), Toast.LENGTH_LONG).show();

                service.stopSelf();

                break;
            case "com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled":
                // Cancelling also clears the service's task reference, so a later pause or cancel
                // does nothing.
                this.service.cancelTransfer();

                Toast.makeText(context, String.format(context.getString(R.string.Login_Failed_Go_Back_To_App), context.getString(R.string.App_Name)), Toast.LENGTH_LONG).show();
                service.stopSelf();
                break;
        }
    }
}
