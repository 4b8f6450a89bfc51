package com.solrovia.playfi.setup;

import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.SetupNetwork;

/**
 * A Listener for the device list in SetupMultipleDevicesDetectedActivity.
 */
class MultipleDevicesItemClickListener implements AdapterView.OnItemClickListener {

    final SetupMultipleDevicesDetectedActivity activity;

    MultipleDevicesItemClickListener(
            final SetupMultipleDevicesDetectedActivity activity
    ) {
        this.activity = activity;
    }

    /**
     * Listens for user to select an item in the list, and swaps the selection state of the setupNetwork at that location
     *
     */
    @Override
    public void onItemClick(final AdapterView<?> parent,final View view,final int position,final long id) {

        Logger.debug("com.solrovia.playfi", "A list item was clicked. " + position);

        view.setPressed(true);

        SetupNetwork setupNetwork = activity.mDeviceList.get(position);
        boolean wasSelected = setupNetwork.isSelected();

        // setSelected returns the network to keep, and it is written back at the same position so
        // the list matches the manager.
        setupNetwork = activity.mDeviceManager.selectSetupNetwork(setupNetwork, !setupNetwork.isSelected());

        activity.mDeviceList.set(position, setupNetwork);

        activity.refreshDeviceList();

        // If the state did not flip after the toggle, the device is treated as gone. The dialog
        // gets its position and its old state.
        if (setupNetwork.isSelected() == wasSelected) {
            Logger.error("temp3", "Position " + position + " device did not swap! Show disappearance popup!!!");
            activity.showDeviceLostDialog(position, wasSelected);
        }
    }

}
