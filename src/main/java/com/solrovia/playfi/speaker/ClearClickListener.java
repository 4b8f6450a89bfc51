/*
 * Dialog click handler that stores an empty preset module id on the ZoneModule, whichever button
 * was pressed.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ClearClickListener implements DialogInterface.OnClickListener {
    final ZoneModule module;
    ClearClickListener(ZoneModule zoneModule) {
        module = zoneModule;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        module.saveSavedPresetModuleId("");
    }
}
