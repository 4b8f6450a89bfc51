/*
 * Responds to the outcome of the Qobuz activity's runtime-permission request. A denial and a
 * required rationale are handled identically: a short toast, a jump to the main menu and finishing
 * the activity. A grant opens the first screen based on the session's login state.
 */
package com.solrovia.playfi.qobuz.ui;

import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.PermissionCallbacks;

class QobuzActivityPermissionListener implements PermissionCallbacks {
    private final QobuzActivity activity;

    QobuzActivityPermissionListener(QobuzActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied() {
        Logger.debug("QobuzActivity", "Permission - onRuntimePermissionsDenied");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        activity.goToMainMenu();
        activity.finish();
    }

    @Override
    public void onGranted() {
        Logger.debug("QobuzActivity", "Permission - onRuntimePermissionsGranted");
        // Runtime permissions are now granted so load homescreen fragments as needed
        try {
            // A logged-in session opens the main menu; otherwise the login fragment opens with a
            // null argument.
            if(activity.qobuzSession.isLoggedIn())
                activity.showMainMenuFragment();
            else
                activity.showLoginFragment(null);
        }catch(Exception e){
            // The exception is logged and recorded but not rethrown, so the activity stays on
            // whatever it showed before.
            Logger.error("QobuzActivity", e.getMessage());
            Logger.recordException2(e);
        }
    }

    @Override
    public void onRationaleRequired() {
        // The rationale case is treated exactly as a denial, with the same toast, navigation and
        // finish.
        Logger.debug("QobuzActivity", "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        activity.goToMainMenu();
        activity.finish();
    }
}
