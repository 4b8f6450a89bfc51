/*
 * Renames a group through the controller in the background, then updates which zone is connecting
 * to that group. It scans zone indexes 0 to 3 and stops at the first zone whose recorded group has
 * the old name, which it points at the group with the new name. If the passed group object already
 * has the new name, that object is stored. Otherwise the controller's current group list is
 * searched for a group with that name. Registry errors are only logged, and the result is always
 * true.
 */
package com.solrovia.playfi.speaker.group.fragment.loader;

import android.content.Context;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.List;

/**
 * Loader that renames a group and points the zones that were connecting to it at the renamed group.
 */
public class GroupRenameLoader extends ResultCachingLoader<Boolean> {

    // region Member variables

    private final DeviceGroup2 group;
    private final String newName;
    
    // endregion

    // region Public methods

    public GroupRenameLoader(Context context, DeviceGroup2 group, String newName) {
        super(context);

        // Save the parameters to be used during querying
        this.group = group;
        this.newName = newName;
    }

    @Override
    public Boolean loadInBackground() {
        // Name of the group before the rename
        String oldName = group.getGroupName();

        PlayFiController playFiController = PlayFiController.getInstance();
        // The return value is ignored, and the zone scan below runs either way.
        playFiController.matchesDeviceName(group.getGroupName(), newName);

        AppSession app = AppSession.getInstance();
        ModuleRegistry moduleRegistry = ModuleRegistry.getInstance();

        Logger.debug("PlayFiGroupRenameAsyncTaskLoader", "Group Rename - oldName: " + oldName + ", new name: " + newName);
        
        // Point the first zone that was connecting to the old group at the renamed group
        for (int i = 0; i < 4; i++) {
            // Turns the zone index into the key that the registry uses.
            String zone = ModuleRegistry.describeZone(app.getZoneByIndex(i));

            DeviceGroup2 brandedGroup = null;
            try {
                brandedGroup = moduleRegistry.getGroupInfo(zone);
            } catch (IllegalStateException e) {
                Logger.error("PlayFiGroupRenameAsyncTaskLoader", "Group Rename - Caught IllegalStateException on getGroupBeingConnected for " + zone);
                // A zone whose lookup throws is skipped, and the scan moves on to the next index.
                continue;
            }
            // Matches on the old name. For example, when renaming "Kitchen" to "Patio", a zone
            // recording "Kitchen" matches here.
            if ((brandedGroup != null) && brandedGroup.getGroupName().contentEquals(oldName)) {
                // True when the controller changed the passed object's name in place, so that
                // object can be stored as it is.
                if (group.getGroupName().contentEquals(newName)) {
                    Logger.info("PlayFiGroupRenameAsyncTaskLoader", "Group Rename (1) - found group with new name: " + newName);

                    try {
                        moduleRegistry.setGroupInfo(group, zone);
                    } catch (IllegalStateException e) {
                        Logger.error("PlayFiGroupRenameAsyncTaskLoader", "Group Rename - Caught IllegalStateException on setGroupBeingConnected for " + zone);
                        break;
                    }
                    break;
                } else {
                    // The controller's list is searched for the new name. The break inside this
                    // loop only ends the search; if setting a match throws, the search goes on to
                    // later groups with the same name.
                    List<DeviceGroup2> groups = playFiController.getGroups();
                    for (DeviceGroup2 shallowGroup : groups) {
                        if (shallowGroup != null && shallowGroup.getGroupName().contentEquals(newName)) {
                            Logger.info("PlayFiGroupRenameAsyncTaskLoader", "Group Rename (2) - found group with new name: " + newName);

                            try {
                                moduleRegistry.setGroupInfo(shallowGroup, zone);
                                // Found the new group, set it and break out of loop
                                break;
                            } catch (IllegalStateException e) {
                                Logger.error("PlayFiGroupRenameAsyncTaskLoader", "Group Rename - Caught IllegalStateException on setGroupBeingConnected for " + zone);
                            }
                        }
                    }
                }
                // Ends the zone scan after the first matching zone, whatever happened, so at most
                // one zone is updated.
                break;
            }
        }

        // Returns true whether or not a zone was updated.
        return true;
    }

    @Override
    public String getLogTag() {
        return "PlayFiGroupRenameAsyncTaskLoader";
    }

    // endregion
}
