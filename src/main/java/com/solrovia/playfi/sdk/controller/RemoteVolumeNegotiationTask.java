package com.solrovia.playfi.sdk.controller;

/**
 * Runnable that negotiates one device's volume with the device itself over SSLSocketJNI, rather
 * than through a zone channel.
 */
class RemoteVolumeNegotiationTask implements Runnable {
    // Reference to the PlayFiSingleton object to access the static data
    private final PlayFiSingleton playFi;

    /**
     * The deviceId of the device whose volume is negotiated.
     */
    private final String deviceName;

    /**
     * The local volume level to negotiate.
     */
    private final int volumeLevel;

    /**
     * RemoteVolumeNegotiationTask constructor.
     * @param playFi an instance of PlayFiSingleton
     * @param deviceName the DeviceId of the device whose volume is negotiated.
     * @param volumeLevel the local volume level to negotiate.
     */
    RemoteVolumeNegotiationTask(PlayFiSingleton playFi, String deviceName, int volumeLevel) {
        this.playFi = playFi;
        this.deviceName = deviceName;
        this.volumeLevel = volumeLevel;
    }

    @Override
    public void run() {
        final String deviceIp = playFi.getDeviceIpAddress(deviceName);
        // A device with no known IP is skipped: no timestamp is marked and nothing is logged.
        if (deviceIp != null) {
            playFi.markTimestamp();
            String label = playFi.getDeviceLabel(deviceName);
            int remoteVolume = playFi.getRemoteVolume(label, volumeLevel);
            SSLSocketJNI sslSocket = new SSLSocketJNI();
            // Sends both the mapped remote level and the device's current volume. The result is
            // only logged and is not reported to callbacks.
            boolean result = sslSocket.remoteVolumePairNegotiation(deviceIp, remoteVolume, playFi.getDeviceVolume(deviceName), playFi.isBusy());
            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteVolumeNegotiation() Device [" + deviceName + "] IP [" + deviceIp + "] Result [" + result + "]");
        }
    }
}
