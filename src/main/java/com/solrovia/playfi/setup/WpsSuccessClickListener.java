/*
 * Button handler for the WPS success screen that ends setup mode and opens the name-choosing
 * screen for the first device the setup manager lists.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class WpsSuccessClickListener implements View.OnClickListener {
    final SetupWpsConnectionSuccessActivity activity;

    WpsSuccessClickListener(SetupWpsConnectionSuccessActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Setup mode is cleared before the device check, so it ends even when the list is empty
        // and only an error is logged.
        activity.app.setInSetup(false);

        // Rename the first device that completed setup
        if (activity.setupManager.getSolroviaDevices().size() > 0) {
            Intent intent = new Intent(v.getContext(), SetupChooseNameActivity.class);
            // The extras tell the naming screen the request did not come from the volume page and
            // which group ID to rename; the first list entry is cast to DeviceGroup to read that
            // ID.
            intent.putExtra("renameSpeakersFromVolumePage", false);
            intent.putExtra("theIDOfTheDeviceToRename",
                    ((DeviceGroup) activity.setupManager.getSolroviaDevices().get(0)).getGroupId());
            activity.startActivityForResult(intent, 0);
        } else {
            Logger.error("com.solrovia.playfi", "SetupWpsConnectionSuccessActivity - ERROR! Problem with List of Devices Completed Setup!");
        }
    }
}
