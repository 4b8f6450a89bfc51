/*
 * Negotiates a new rear-channel distance with a host for one device of a setup session, then
 * notifies the singleton's callbacks of success or failure with the device id as the value.
 */
package com.solrovia.playfi.sdk.controller;

class RearChannelDistanceTask implements Runnable {

    final private PlayFiSingleton playFiSingleton;

    final private SpeakerSetupConfig session;

    final private String deviceId;

    final private String host;

    final private String token;

    final private int distance;

    RearChannelDistanceTask(PlayFiSingleton playFiSingleton, SpeakerSetupConfig session, String deviceId, String host,
                                   String token, int distance) {
        this.playFiSingleton = playFiSingleton;
        this.session = session;
        this.deviceId = deviceId;
        this.host = host;
        this.token = token;
        this.distance = distance;
    }

    @Override
    public void run() {
        // findDevice must return a config for deviceId, because its IP address and channel value
        // are sent.
        ChannelConfig channelConfig = session.findDevice(deviceId);

        boolean success;

        // The negotiation and the callback both run under the singleton's lock, so other code
        // synchronized on it waits for the network call.
        synchronized (playFiSingleton) {
            success = new SSLSocketJNI().setRearChannelDistanceNegotiation(host, channelConfig.getIpAddress(),
                    channelConfig.getChannel().getValue(), token, playFiSingleton.isBusy(), distance);
            PlayFiLogger.logDebug("sdk", "Set Rear Channel Distance [" + success + "]");
            if (success) {
                playFiSingleton.notifyCallbacks(OperationState.STATE_REAR_CHANNEL_DISTANCE_UPDATE_SUCCEED, deviceId);
            } else {
                playFiSingleton.notifyCallbacks(OperationState.STATE_REAR_CHANNEL_DISTANCE_UPDATE_FAILED, deviceId);
            }
        }
    }
}
