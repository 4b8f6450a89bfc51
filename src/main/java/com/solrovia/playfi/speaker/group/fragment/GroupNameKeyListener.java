/*
 * Handles the Enter key in GroupNameFragment's name field. It checks the typed name, then either
 * renames the group or passes the name on to device selection.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;

import java.io.Serializable;
import java.util.List;

class GroupNameKeyListener implements View.OnKeyListener {

    final GroupNameFragment fragment;

    GroupNameKeyListener(GroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-down of Enter is handled, and it is consumed whatever the outcome. The
        // key-up and all other keys return false.
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Leading and trailing spaces are dropped, so "  Kitchen " is checked and used as
            // "Kitchen".
            String name = fragment.nameEditText.getText().toString().trim();
            Logger.debug("PlayFiGroupNameFragment", "onKey - name: " + name);
            Activity activity = fragment.getActivity();
            // With no devices, the name is rejected before any blank or duplicate check.
            if (!fragment.controller.hasDevices()) {
                Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            } else if (org.apache.commons.lang3.StringUtils.isNotBlank(name)) {
                boolean doesNameExist = false;
                List<DeviceGroup2> systems = fragment.controller.getGroups();
                for (DeviceGroup2 system : systems) {
                    // The match is exact and case-sensitive, so an existing "kitchen" does not
                    // block "Kitchen".
                    if (system.getGroupName().contentEquals(name)) {
                        doesNameExist = true;
                        break;
                    }
                }

                if (doesNameExist) {
                    Toast.makeText(activity.getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
                } else {
                    if (fragment.renaming) {
                        // Renaming goes through the fragment's loader rather than a broadcast.
                        fragment.startRename(fragment.groupToRename, name);
                    } else {
                        Intent intent = new Intent();
                        // For a new group, the name is broadcast to the device selection screen
                        // with the edit-group extra set to null.
                        intent.setAction("com.solrovia.playfi.speaker.playfi_group_select_device_fragment");
                        intent.putExtra("com.solrovia.playfi.speaker.playfi_group_name_string_arg", name);
                        intent.putExtra("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg", (Serializable) null);
                        fragment.broadcastManager.sendBroadcast(intent);
                    }
                }
            } else {
                Toast.makeText(activity, R.string.Enter_Name, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

}
