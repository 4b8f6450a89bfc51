/*
 * Handles the confirm button of the group-creation dialog. It trims the typed name, then shows a
 * toast and reopens the dialog if the name is blank. A name that matches an existing group is
 * refused with a toast. Otherwise, if the module's group loader is not yet initialized, it clears
 * overwriteGroup, stores the name in pendingText and then starts the loader.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

class CreateGroupClickListener implements DialogInterface.OnClickListener {
    final ZoneModule owner;
    final EditText nameInput;

    CreateGroupClickListener(ZoneModule module, EditText text) {
        owner = module;
        nameInput = text;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Trimming first means that " Kitchen " is checked and stored as "Kitchen".
        String groupName = nameInput.getText().toString().trim();
        Logger.debug(owner.getModuleName(), "showCreateNewGroupDialog - onClick - name: " + groupName);
        if (StringUtils.isNotBlank(groupName)) {

            // If a group name already exists, abort creating a new group.
            List<DeviceGroup2> groups = owner.playFiController.getGroups();
            boolean groupExists = false;

            for (final DeviceGroup2 group : groups) {
                // contentEquals is an exact, case-sensitive match, so "kitchen" does not count as
                // a duplicate of "Kitchen".
                if (group.getGroupName().contentEquals(groupName)) {
                    groupExists = true;
                    break;
                }
            }

            if (groupExists) {
                Toast.makeText(owner.context.getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
            } else {
                // Create the new group unless the group loader is already running
                if (!owner.groupLoaderInitialized) {
                    // If the loader is already initialized, a valid new name is dropped without
                    // any toast or reopened dialog.
                    owner.overwriteGroup = null;
                    owner.pendingText = groupName;
                    Logger.verbose(owner.getModuleName(), "showCreateNewGroupDialog - mGroupName - " + owner.pendingText);
                    owner.startGroupLoader();
                }
            }
        } else {
            Toast.makeText(owner.context, R.string.Enter_Name, Toast.LENGTH_SHORT).show();
            // When StringUtils.isNotBlank rejects the name, the dialog is reopened with null after the toast.
            owner.showCreateGroupDialog(null);
        }
    }
}
