/*
 * Dialog click handler that saves to a preset from the dialog and then clears the stored preset
 * module id, in that order.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ClearDialogClickListener implements DialogInterface.OnClickListener {
    final ZoneModule module;
    ClearDialogClickListener(ZoneModule zoneModule) {
        module = zoneModule;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        module.saveToPresetFromDialog();
        module.saveSavedPresetModuleId("");

    }
}
