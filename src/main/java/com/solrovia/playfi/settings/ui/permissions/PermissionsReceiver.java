/*
 * Passes the two local broadcasts of the permission flow on to PermissionsActivity. The main-menu
 * action sends it on to MainActivity, and the missing-fragment action shows the error screen; any
 * other action is ignored.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PermissionsReceiver extends BroadcastReceiver {
    final PermissionsActivity activity;

    PermissionsReceiver(PermissionsActivity activityIn) {
        activity = activityIn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.solrovia.playfi.settings.ui.permissions.transition_to_main_menu":
                activity.finishWithResult();
                break;

            case "com.solrovia.playfi.speaker.ui.update.write_settings_missing_fragment":
                activity.showWriteSettingsMissing();
                break;
        }
    }
}
