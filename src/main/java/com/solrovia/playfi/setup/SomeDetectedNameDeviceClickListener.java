package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.Logger;

/**
 * OnClickListener for the Name This Device Button in the Some Devices Detected activity
 */
class SomeDetectedNameDeviceClickListener implements View.OnClickListener{
    final SetupSomeDetectedActivity activity;

    SomeDetectedNameDeviceClickListener(
            final SetupSomeDetectedActivity activity
    ){
        this.activity = activity;
    }

    /**
     *	Opens the naming screen that fits the number of detected groups.
     *
     */
    @Override
    public void onClick(View v) {

        // More than one group opens the naming list, exactly one names that group directly, and
        // zero does nothing.
        int number = activity.setupFacade.getSolroviaDevices().size();
        Logger.info("temp3", "number is " + number);

        // go to name this device screen
        if (number > 1) {
            Intent i = new Intent(activity.getApplicationContext(), SetupNameDeviceActivity.class);
            activity.startActivityForResult(i, 0);
        } else if (number == 1) {
            // name the one group
            activity.appState.setInSetup(true);
            Intent i = new Intent(activity.getApplicationContext(), SetupChooseNameActivity.class);
            // False marks this as setup naming, not a rename from the volume page.
            i.putExtra("renameSpeakersFromVolumePage", false);
            // Only reached when there is exactly one group, so index 0 exists.
            String id = activity.setupFacade.getSolroviaDevices().get(0).getGroupId();
            i.putExtra("theIDOfTheDeviceToRename", id);
            activity.startActivityForResult(i, 0);
        }
    }
}
