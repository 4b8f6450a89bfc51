/*
 * Drives the loader that saves the current zone's connected devices as a named group, using the
 * ZoneModule's pendingText as the name and overwriteGroup as the target. When the load ends the
 * loader is destroyed, its init flag cleared, and a toast reports success, the group limit or no
 * devices. On success the saved group is looked up by name and bound to the module, which is then
 * refreshed.
 */
package com.solrovia.playfi.speaker;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.speaker.group.fragment.loader.GroupUpdateLoader;

import java.util.ArrayList;
import java.util.List;

class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer>
{
    final ZoneModule speakerFragment;

    GroupLoaderCallbacks(ZoneModule speakerFragment)
    {
        this.speakerFragment = speakerFragment;
    }

    @Override
    public Loader<Integer> onCreateLoader (int id, Bundle args)
    {
        Logger.verbose(speakerFragment.getModuleName(), "GroupLoader - onCreateLoader called");

        // Name, device list and target group are read now, so later edits to the module's fields
        // do not affect this load.
        final String groupName = speakerFragment.pendingText;
        ArrayList<DeviceGroup> devices = (ArrayList<DeviceGroup>) PlayFiController.getInstance().getZoneDevicesSorted(speakerFragment.zone, SortOrder.CONNECTED_TO_ZONE);
        // A missing device list becomes an empty one so the loader always gets a non-null list.
        if (devices == null)
        {
            devices = new ArrayList<DeviceGroup>();
        }
        final DeviceGroup2 destinationGroup = speakerFragment.overwriteGroup;

        return new GroupUpdateLoader(speakerFragment.hostActivity, groupName, devices, destinationGroup);
    }

    @Override
    public void onLoadFinished (Loader<Integer> loader, Integer data)
    {
        Logger.verbose(speakerFragment.getModuleName(), "GroupLoader - onLoadFinished called");

        // Result codes: 0 is success, 2 is the group limit; a null result becomes 1, which falls
        // into the last branch and shows the no-devices toast.
        final int result = (data != null ? data : 1);
        // The loader id is the zone index plus 3001, e.g. zone index 2 gives 3003; the same id
        // must be used where the loader is started.
        speakerFragment.fragment.getLoaderManager().destroyLoader(speakerFragment.settings.getZoneIndex(speakerFragment.zone) + 3001);
        // Cleared so a later save can start the loader again.
        speakerFragment.groupLoaderInitialized = false;

        if (result == 0)
        {
            // A null name is turned into an empty string so the format call and the contentEquals
            // check below do not meet null.
            if (TextUtils.isEmpty(speakerFragment.pendingText))
            {
                speakerFragment.pendingText = "";
            }
            String newGroupToastMessage = String.format(speakerFragment.hostActivity.getString(R.string.Group_has_been_saved), speakerFragment.pendingText);
            Toast.makeText(speakerFragment.hostActivity.getApplicationContext(), newGroupToastMessage, Toast.LENGTH_LONG).show();
            List<DeviceGroup2> sources = speakerFragment.playFiController.getGroups();
            if (sources != null )
            {
                // The first non-null group whose name matches pendingText is bound to this module;
                // with no match, nothing is bound and no refresh runs.
                for (DeviceGroup2 group : sources)
                {
                    if ((group != null ) && speakerFragment.pendingText.contentEquals(group.getGroupName()))
                    {
                        speakerFragment.moduleRegistry.setGroupInfo(group, speakerFragment.getModuleName());
                        speakerFragment.onRefresh();
                        break;
                    }
                }
            }
        }
        else if (result == 2)
        {
            // Result 2: the group limit has been reached.
            Toast.makeText(speakerFragment.hostActivity.getApplicationContext(), R.string.Groups_Maximum_Verbose, Toast.LENGTH_LONG).show();
        }
        else
        {
            // Any other code, including a null result, is reported as no devices found.
            Toast.makeText(speakerFragment.hostActivity.getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset (Loader<Integer> loader)
    {
        Logger.verbose(speakerFragment.getModuleName(), "GroupLoader - onLoaderReset called");
    }
}
