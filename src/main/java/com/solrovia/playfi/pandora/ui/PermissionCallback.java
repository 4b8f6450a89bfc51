package com.solrovia.playfi.pandora.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.PermissionCallbacks;

/**
 * <p>
 * Permission callback for the {@link PandoraActivity}. {@link #onRationaleRequired()} is called when the rationale
 * dialog for the requested permission has been cancelled by the user. {@link #onDenied()} is called
 * when the requested permission is denied. {@link #onGranted()} is called when the requested permission is
 * granted from the OS.
 * </p>
 */
class PermissionCallback implements PermissionCallbacks {
    final PandoraActivity activity;

    PermissionCallback(PandoraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug("PandoraActivity", "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(activity, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        // Cancel any login in progress before going back to the main menu and finishing.
        // cancel(true) may interrupt the task's thread.
        if (null != activity.loginTask) {
            activity.loginTask.cancel(true);
        }
        activity.goToMainMenu();
        activity.finish();
    }

    @Override
    public void onGranted() {
        Logger.debug("PandoraActivity", "Permission - onRuntimePermissionsGranted");
        // The grant is sent as a local broadcast. PandoraBroadcastReceiver handles this action by
        // initializing the manager and starting a login if needed.
        Intent intent = new Intent("com.solrovia.playfi.pandora.permissions_granted");
        activity.localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDenied() {
        Logger.debug("PandoraActivity", "Permission - onRuntimePermissionsDenied");
        Toast.makeText(activity, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        // Same teardown as onRationaleRequired, except a task that has already finished is left
        // alone.
        if (null != activity.loginTask && activity.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            activity.loginTask.cancel(true);
        }
        activity.goToMainMenu();
        activity.finish();
    }
}
