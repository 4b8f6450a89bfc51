/*
 * Turns a tap in the room-name list of the choose-name screen into a rename action. Positions 0 to
 * 18 each take one preset name from the string resources and hand it to the activity's
 * renameDevice. Position 19 opens the custom-name screen instead, carrying the ID of the device
 * being renamed and, when the rename began on the volume page, a flag saying so. Any other
 * position is ignored.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

/**
 * The mapping assumes the list rows appear in exactly the order of the cases below. Inserting or
 * reordering rows shifts every preset name by position.
 */
class SetupChooseNameItemClickListener implements AdapterView.OnItemClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupChooseNameActivity activity;


    //############################################################################
    // Constructor
    //############################################################################

    SetupChooseNameItemClickListener(SetupChooseNameActivity activity) {
        this.activity = activity;
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug("SetupCustomNameActivity", "A list item was clicked.");

        // Only position is used, not id or parent, so a row's meaning depends solely on its index.
        // For example, the tenth row gives position 9 and the kitchen name.
        switch (position) {
            case 0:
                // Bathroom
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Bathroom));
                break;
            case 1:
                // Bedroom
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Bedroom));
                break;
            case 2:
                // Dining Room
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Dining_Room));
                break;
            case 3:
                // Entry Hall
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Entry_Hall));
                break;
            case 4:
                // Family Room
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Family_Room));
                break;
            case 5:
                // Garage
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Garage));
                break;
            case 6:
                // Garden
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Garden));
                break;
            case 7:
                // Guest Room
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Guest_Room));
                break;
            case 8:
                // Hallway
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Hallway));
                break;
            case 9:
                // Kitchen
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Kitchen));
                break;
            case 10:
                // Library
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Library));
                break;
            case 11:
                // Living Room
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Living_Room));
                break;
            case 12:
                // Master Bedroom
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Master_Bedroom));
                break;
            case 13:
                // Nursery
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Nursery));
                break;
            case 14:
                // Office
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Office));
                break;
            case 15:
                // Patio
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Patio));
                break;
            case 16:
                // Pool
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Pool));
                break;
            case 17:
                // Porch
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Porch));
                break;
            case 18:
                // Portable
                activity.renameDevice(activity.getResources().getString(R.string.Rename_Default_Portable));
                break;
            case 19:
                // Custom
                Intent intent = new Intent(view.getContext(), SetupCustomNameActivity.class);

                // The volume-page extra is only added when the flag is set. Otherwise the custom
                // screen finds the key absent rather than false.
                if (activity.mbFromVolumePage) {
                    intent.putExtra("renameSpeakersFromVolumePage", true);
                }

                // The device ID is forwarded unconditionally, so the custom screen renames the
                // same device this list was opened for.
                intent.putExtra("theIDOfTheDeviceToRename", activity.mStrTheIDOfTheDeviceToRename);
                // Started for result with code 0, so the choose-name activity is told when the
                // custom screen closes.
                activity.startActivityForResult(intent, 0);
                break;
            // Positions beyond 19 do nothing.
            default:
                break;
        }
    }
}
