/*
 * Reacts to the outcome of the runtime location permission request on the power-on setup screen. A
 * grant starts the device search. A denial and a case that needs a rationale are handled the same
 * way: they show the permission toast, restart setup through the activity's device manager, go to
 * the main menu and finish the screen.
 */
package com.solrovia.playfi.setup;

import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.PermissionCallbacks;

/**
 * <p>
 * Runtime permission callbacks for SetupPowerOnActivity
 * </p>
 */
class PowerOnPermissionCallback implements PermissionCallbacks {
    final SetupPowerOnActivity activity;

    PowerOnPermissionCallback(SetupPowerOnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        Logger.debug("com.solrovia.playfi", "SetupPowerOnActivity - Permission - onRuntimePermissionsDenied");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied_Location, Toast.LENGTH_SHORT).show();
        // Restart setup and leave this screen
        activity.deviceManager.restartSetup();
        // The main menu is requested before finish(), while this activity is still alive to start
        // it.
        activity.goToMainMenu();
        activity.finish();
    }

    @Override
    public void onGranted() {
        Logger.debug("com.solrovia.playfi", "SetupPowerOnActivity - Permission - onRuntimePermissionsGranted");
        // No toast or navigation here; the search runs on the same screen.
        activity.startDeviceSearch();
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug("com.solrovia.playfi", "SetupPowerOnActivity - Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied_Location, Toast.LENGTH_SHORT).show();
        // Restart setup and leave this screen
        activity.deviceManager.restartSetup();
        activity.goToMainMenu();
        activity.finish();
    }
}
