package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable that sends one batched volume negotiation, covering several devices, to the device
 * named deviceName, then reports the outcome to callbacks.
 */
class BatchRemoteVolumeNegotiationTask implements Runnable {

        /**
         * BatchRemoteVolumeNegotiationTask constructor.
         * @param playFi an instance of PlayFiSingleton
         * @param deviceName the DeviceId of the device the negotiation is sent to.
         * @param deviceNames the DeviceIds of the devices whose volume is negotiated.
         * @param volumeLevels the local volume levels, one per device.
         * @param zoneVolumeLimits the volume limits, one per device.
         */
        BatchRemoteVolumeNegotiationTask(PlayFiSingleton playFi, String deviceName, List deviceNames, List volumeLevels, List zoneVolumeLimits) {
            this.playFi = playFi;
            this.deviceName = deviceName;
            this.deviceNames = deviceNames;
            this.volumeLevels = volumeLevels;
            this.zoneVolumeLimits = zoneVolumeLimits;
        }

        // Reference to the PlayFiSingleton object to access the static data
        private final PlayFiSingleton playFi;

        private final String deviceName;

        /**
         * deviceNames, volumeLevels and zoneVolumeLimits are parallel lists: entry i of each
         * belongs to the same device. The last two hold decimal strings, and each must be at least
         * as long as deviceNames.
         */
        private final List deviceNames;

        private final List volumeLevels;

        private final List zoneVolumeLimits;

    @Override
        public void run() {
            final String deviceIp = playFi.getDeviceIpAddress(deviceName);
            if (deviceIp != null) {
                playFi.markTimestamp();
                List remoteVolumes = new ArrayList();
                List zoneLimits = new ArrayList();
                for (int i = 0; i < deviceNames.size(); i++) {
                    // This local shadows the field only inside the loop; the log and callback
                    // after the loop use the target device's name.
                    String deviceName = (String) deviceNames.get(i);
                    String label = playFi.getDeviceLabel(deviceName);
                    // A non-numeric level or limit throws NumberFormatException, which ends the
                    // task before anything is sent or any callback fires.
                    int volumeLevel = Integer.parseInt((String) volumeLevels.get(i));
                    int remoteVolume = playFi.getRemoteVolume(label, volumeLevel);
                    remoteVolumes.add(remoteVolume);
                    zoneLimits.add(Integer.parseInt((String) zoneVolumeLimits.get(i)));
                }
                String[] deviceNamesArray = (String[]) deviceNames.toArray(new String[deviceNames.size()]);
                Integer[] remoteVolumesArray = (Integer[]) remoteVolumes.toArray(new Integer[remoteVolumes.size()]);
                Integer[] zoneVolumeLimitsArray = (Integer[]) zoneLimits.toArray(new Integer[zoneLimits.size()]);
                SSLSocketJNI sslSocket = new SSLSocketJNI();
                boolean result = sslSocket.batchRemoteVolumePairNegotiation(deviceIp, deviceNamesArray, remoteVolumesArray, zoneVolumeLimitsArray,  playFi.isBusy(), 20);
                PlayFiLogger.logDebug("sdk", "PlayFiSingleton - batchRemoteVolumeNegotiation() Device [" + deviceName + "] IP [" + deviceIp + "] Result [" + result + "]");
                // Unlike the single-device task, the outcome is reported as success or failure. A
                // device with no known IP gets no callback at all.
                OperationState operationState = result ?
                    OperationState.STATE_REMOTE_VOLUME_CHANGE_SUCCEED :
                    OperationState.STATE_REMOTE_VOLUME_CHANGE_FAILED;
                playFi.notifyCallbacks(operationState, deviceName);
            }
        }
}
