/*
 * Handles a dialog button click for the activity. If neither a mandatory nor an obsolete update is
 * flagged, it calls the activity's device-name hook with "ModuleFragment"; otherwise it exits the
 * application.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    final ModularAppCompatActivity activity;

    ActivityDialogClickListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.mandatoryUpdate && !activity.obsoleteUpdate) {
            activity.onDeviceNameHook("ModuleFragment");
        } else {
            activity.exitApplication();
        }
    }
}
