/*
 * Handles a tap in the save-as-group list. Position 0 creates a new group unless 20 groups already
 * exist. Each later position picks the group at position minus one from the supplied list, stores
 * it in owner.overwriteGroup, and then shows the overwrite dialog.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;

import java.util.List;

class GroupSaveDialogClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    final int groupCount;
    /**
     * A raw list whose items are cast to DeviceGroup2; the item at index i matches dialog position
     * i + 1.
     */
    final List groups;

    GroupSaveDialogClickListener(ZoneModule owner, int groupCount, List groups) {
        this.owner = owner;
        this.groupCount = groupCount;
        this.groups = groups;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {

        Logger.debug(owner.getModuleName(), "showSaveAsGroupDialog - itemClick - numberOfGroups: "
                + this.groupCount + ", which: " + position);

        if (position == 0) {
            // Create Group

            Logger.verbose(owner.getModuleName(), "showSaveAsGroupDialog - Create Group");

            // At a count of exactly 20 only a toast is shown; any other count opens the name
            // dialog with no group passed in.
            if (this.groupCount == 20) {
                Toast.makeText(owner.hostActivity.getApplicationContext(), R.string.Groups_Maximum_Verbose,
                        Toast.LENGTH_SHORT).show();
            } else {
                owner.showNameGroupDialog(null);
            }

        } else if (position > 0 && ((position - 1) >= 0) && ((position - 1) < this.groups.size())) {
            // Overwrite Group

            owner.overwriteGroup = (DeviceGroup2)this.groups.get(position - 1);
            // A null list entry leaves overwriteGroup null and shows nothing.
            if (null != owner.overwriteGroup) {
                Logger.verbose(owner.getModuleName(), "showSaveAsGroupDialog - groupToEdit - " + owner.pendingText);
                owner.showOverwriteGroupDialog(owner.overwriteGroup);
            }
        }
    }
}
