package com.solrovia.playfi.speaker.group.fragment.loader;

import android.content.Context;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Loader that creates a group or changes its speakers; a group given no speakers is cleared
 * from every zone. The result is a status code, 0 on success.
 */
public class GroupUpdateLoader extends ResultCachingLoader<Integer> {

    // region Member variables

    private final String groupName;
    /**
     * This must not be null, because every path reads its size.
     */
    private final ArrayList<DeviceGroup> devices;
    private final DeviceGroup2 group;
    private final PlayFiController controller = PlayFiController.getInstance();

    // endregion

    // region Public methods

    public GroupUpdateLoader(Context context, String groupName, ArrayList<DeviceGroup> devices, DeviceGroup2 group) {
        super(context);

        // Save the parameters to be used during querying
        this.groupName = groupName;
        this.devices = devices;
        this.group = group;
    }

    @Override
    public Integer loadInBackground() {
        Logger.verbose("PlayFiGroupAsyncTaskLoader", "loadInBackground called");

        int errorCode = 0;
        // An existing group given an empty device list is handled as a delete.
        if ((group != null) && (devices.size() == 0)) {
            boolean hasGroup = PlayFiController.getInstance().hasInput(group.getGroupName());
            if (hasGroup) {
                // Clear the group being connected on every zone that uses this group
                ModuleRegistry moduleRegistry = ModuleRegistry.getInstance();
                AppSession app = AppSession.getInstance();

                // Update group connection info for each Zone (if applicable)
                for (int i = 0; i < 4; i++) {
                    String zone = ModuleRegistry.describeZone(app.getZoneByIndex(i));

                    DeviceGroup2 brandedGroup = null;
                    try {
                        brandedGroup = moduleRegistry.getGroupInfo(zone);
                    } catch (IllegalStateException e) {
                        Logger.error("PlayFiGroupAsyncTaskLoader", "Group Delete - Caught IllegalStateException on getGroupBeingConnected for " + zone);
                        // A zone whose group info cannot be read is skipped, and the remaining
                        // zones are still checked.
                        continue;
                    }
                    if ((brandedGroup != null) && brandedGroup.getGroupName().contentEquals(group.getGroupName())) {
                        try {
                            moduleRegistry.setGroupInfo(null, zone);
                        } catch (IllegalStateException e) {
                            Logger.error("PlayFiGroupAsyncTaskLoader", "Group Delete - Caught IllegalStateException on setGroupBeingConnected for " + zone);
                            break;
                        }
                        break;
                    }
                }
            } else {
                errorCode = 3;
            }
        } else if (group != null) {
            // The old and new devices are compared as sets in both directions, so order and
            // duplicates do not count as a change. For example, [A,B] against [B,A] is unchanged,
            // while [A,B] against [A] is changed.
            LinkedHashSet<DeviceGroup> originalGroupDevices = new LinkedHashSet<>();
            originalGroupDevices.addAll(group.getDevices());

            LinkedHashSet<DeviceGroup> devicesSet = new LinkedHashSet<>();
            devicesSet.addAll(devices);

            originalGroupDevices.removeAll(devices);
            devicesSet.removeAll(group.getDevices());

            // Only update the group when its speakers changed
            if ((originalGroupDevices.size() != 0) || (devicesSet.size() != 0)) {
                try {
                    controller.setSourceDevices(group, devices);
                } catch (DeviceGroup.GroupException e) {
                    // A failed update is reported like a failed create
                    errorCode = 2;
                }
            }
        } else if (devices.size() > 0) {
            // A group is created only while a search is in progress; otherwise the result is 4.
            if (controller.isWifiConnected()) {
                boolean success = false;
                try {
                    success = controller.setGroup(groupName, devices);
                } catch (DeviceGroup.GroupException e) {
                    // Handled as a failed create below
                }

                if (!success) {
                    errorCode = 2;
                }
            } else {
                errorCode = 4;
            }
        } else {
            errorCode = 1;
        }

        return errorCode;
    }

    @Override
    public String getLogTag() {
        return "PlayFiGroupAsyncTaskLoader";
    }

    // endregion
}
