/*
 * Dialog click handler that reports back to the ZoneModule's host for any button: if renamed is
 * true it sends onZoneRenamed with the module name, and otherwise handleUpdateAction gets the
 * stored update availability and the module name.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.update.UpdateAvailability2;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    final UpdateAvailability2 updateAvailability;
    final boolean renamed;
    final ZoneModule zoneModule;

    UpdateDialogClickListener(ZoneModule zoneModule, boolean renamed, UpdateAvailability2 updateAvailability) {
        this.zoneModule = zoneModule;
        this.renamed = renamed;
        this.updateAvailability = updateAvailability;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag fixed at construction, not the clicked button, decides which branch runs.
        if(renamed) {
            zoneModule.moduleHost.onZoneRenamed(zoneModule.getModuleName());
        } else {
            zoneModule.moduleHost.handleUpdateAction(updateAvailability, zoneModule.getModuleName());
        }
    }
}
