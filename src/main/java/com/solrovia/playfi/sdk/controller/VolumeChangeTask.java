package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

/**
 * Runnable that sends a volume change for one device on the zone's channel.
 */
class VolumeChangeTask implements Runnable {

    // Reference to the PlayFiSingleton object to access the static data
    private final PlayFiSingleton playFi;

    /**
     * The index of the pairing zone/group to find what volume to change.
     */
    private final int zoneIndex;

    /**
     * The deviceId of the primary device in the pairing zone/group to change the volume of.
     */
    private final String deviceName;

    /**
     * The new local volume level of the device. This will be passed to the pairing zone/group.
     */
    private final int volumeLevel;

    /**
     * The maximum volume level of this pairing zone/group.
     */
    private final int maxVolume;

    /**
     * VolumeChangeTask constructor.
     * @param playFi an instance of PlayFiSingleton
     * @param zoneIndex the index of the zone whose volume is changed.
     * @param deviceName the DeviceId of the primary device to change in the pairing zone/group.
     * @param volumeLevel the new local volume level of the device. This will be passed to the pairing zone/group.
     * @param maxVolume the maximum volume level of this pairing zone/group.
     */
    VolumeChangeTask(PlayFiSingleton playFi, int zoneIndex, String deviceName, int volumeLevel, int maxVolume) {
        this.playFi = playFi;
        this.zoneIndex = zoneIndex;
        this.deviceName = deviceName;
        this.volumeLevel = volumeLevel;
        this.maxVolume = maxVolume;
    }

    @Override
    public void run() {
        synchronized (playFi) {
            if (playFi.channels[zoneIndex] != null) {
                // The command takes a list of device ids. Here it holds only deviceName, which
                // matches the count of 1 passed to sendCommand.
                ArrayList<String> id = new ArrayList<String>();
                id.add(deviceName);
                String label = playFi.getDeviceLabel(deviceName);
                // The local level is mapped to the device's remote scale by its label; both it and
                // maxVolume are sent as decimal strings.
                int remoteVolume = playFi.getRemoteVolume(label, volumeLevel);
                playFi.channels[zoneIndex].sendProtocolCommand(ProtocolCommand.VOLUME_CHANGE_REQUEST, 1, id, Integer.toString(remoteVolume), Integer.toString(maxVolume));
            }
        }
    }
}
