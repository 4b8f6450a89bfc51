/*
 * Dialog button listener that, on a press, hands the stored DeviceGroup2 to the owning ZoneModule,
 * choosing the switch-group or connecting-group handler by a flag fixed at construction.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup2;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final boolean useFirstAction;

    final ZoneModule owner;

    final DeviceGroup2 group;

    ConfirmDialogClickListener(ZoneModule owner, boolean useFirstAction, DeviceGroup2 group) {
        this.owner = owner;
        this.useFirstAction = useFirstAction;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is never read, so every button using this listener runs the same
        // action; both handlers receive true, true.
        if (useFirstAction) {
            owner.handleSwitchGroup(group, true, true);
        } else {
            owner.handleConnectingGroup(group, true, true);
        }
    }
}
