/*
 * On any dialog button, forwards an UPDATE action with the module's name to the module host, which
 * decides how the update proceeds.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.update.UpdateAvailability2;

class SessionUpdateClickListener implements DialogInterface.OnClickListener {

    final SessionModule module;

    SessionUpdateClickListener(SessionModule module) {
        this.module = module;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        this.module.moduleHost.handleUpdateAction(UpdateAvailability2.UPDATE, this.module.getModuleName());
    }
}
