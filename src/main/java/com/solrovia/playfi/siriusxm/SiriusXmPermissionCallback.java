/*
 * Reacts to the result of SiriusXmActivity's runtime permission request. A denial and a rationale
 * cancel both show the same denied toast, send the user to the main menu and finish the activity.
 * A grant starts inactivity timeout checking and broadcasts permissions_granted locally, which
 * SiriusXmIntentReceiver turns into storing zones and starting login.
 */
package com.solrovia.playfi.siriusxm;

import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.PermissionCallbacks;

class SiriusXmPermissionCallback implements PermissionCallbacks {
    final SiriusXmActivity activity;


    SiriusXmPermissionCallback(SiriusXmActivity context) {
        this.activity = context;
    }

    @Override
    public void onDenied() {
        Logger.debug("SiriusXmActivity", "Permission - onRuntimePermissionsDenied");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        activity.goToMainMenu();
        activity.finish();
    }

    @Override
    public void onGranted() {
        Logger.debug("SiriusXmActivity", "Permission - onRuntimePermissionsGranted");

        InactivityTimeoutHelper.startCheckingForTimeout(activity.getApplication());

        // The grant goes out as a local broadcast rather than a direct call, so it passes through
        // the receiver's resumed check and may be queued.
        Intent broadcastIntent = new Intent("com.solrovia.playfi.siriusxm.permissions_granted");
        activity.localBroadcastManager17.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug("SiriusXmActivity", "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        activity.goToMainMenu();
        activity.finish();
    }

}
