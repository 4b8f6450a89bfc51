/*
 * Dialog button handler: while the module's update checker reports a pending update, the host gets
 * onZoneRenamed with the module name; otherwise the host is given the captured update to act on.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.update.UpdateAvailability2;

class UpdateDialogClickListener2 implements DialogInterface.OnClickListener {
    final SessionModule module;
    final UpdateAvailability2 update;
    UpdateDialogClickListener2(SessionModule module, UpdateAvailability2 update) {
        this.module = module;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (module.updateChecker.hasPendingUpdate()) {
            module.moduleHost.onZoneRenamed(module.getModuleName());
        }
        else {
            module.moduleHost.handleUpdateAction(update, module.getModuleName());
        }
    }
}
