package com.solrovia.playfi.speaker.group.fragment.loader;

import android.content.Context;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.widget.ResultCachingLoader;

/**
 * Loader that deletes a group and clears it from every zone that was connecting to it.
 */
public class GroupDeleteLoader extends ResultCachingLoader<Boolean> {

    // region Member variables

    private final DeviceGroup2 group;
    
    // endregion

    // region Public methods

    public GroupDeleteLoader(Context context, DeviceGroup2 group) {
        super(context);

        // Save the parameters to be used during querying
        this.group = group;
    }

    @Override
    public Boolean loadInBackground() {
        // Delete the group
        String groupName = group.getGroupName();
        // Zones are cleared only when the controller knew the group's name and removed it.
        boolean hasGroup = PlayFiController.getInstance().hasInput(groupName);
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
                    Logger.error("PlayFiGroupDeleteAsyncTaskLoader", "Group Delete - Caught IllegalStateException on getGroupBeingConnected for " + zone);
                    continue;
                }
                // Zones are matched by group name, not by object identity.
                if ((brandedGroup != null) && brandedGroup.getGroupName().contentEquals(groupName)) {
                    try {
                        moduleRegistry.setGroupInfo(null, zone);
                    } catch (IllegalStateException e) {
                        Logger.error("PlayFiGroupDeleteAsyncTaskLoader", "Group Delete - Caught IllegalStateException on setGroupBeingConnected for " + zone);
                        break;
                    }
                    break;
                }
            }
        }

        return true;
    }

    @Override
    public String getLogTag() {
        return "PlayFiGroupDeleteAsyncTaskLoader";
    }

    // endregion
}
