package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

/**
 * A {@link java.lang.Runnable} to allow {@link PlayFiSingleton} to rename a device in the background.
 *
 * @exclude
 */
class DeviceRenameTask implements Runnable {
    final PlayFiSingleton controller;
    final String oldName;
    final String newName;
    final int slot;

    DeviceRenameTask(PlayFiSingleton controller, int slot, String oldName, String newName) {
        this.controller = controller;
        this.oldName = oldName;
        this.newName = newName;
        this.slot = slot;
    }

    @Override
    public void run() {
        CommandSSLSenderReceiverThread channel = null;

        synchronized (controller) {
            channel = controller.channels[slot];
        }

        if (channel != null) {
            //send the rename request to the gateway.
            ArrayList<String> targets = new ArrayList<String>();
            targets.add(oldName);
            channel.sendProtocolCommand(ProtocolCommand.CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY, 1, targets, newName);

            // Update the local name as well in the channel name array.
            DeviceGroup deviceGroup = controller.getZoneDevice(slot);
            if(deviceGroup != null) {
                String channelName = deviceGroup.getFirstDeviceName();
                if (channelName != null && channelName.contentEquals(oldName)) {
                    controller.setChannelName(newName, slot);
                }
            }
        }
    }
}
