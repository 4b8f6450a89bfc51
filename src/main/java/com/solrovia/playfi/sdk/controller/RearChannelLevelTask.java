/*
 * Runs one rear-channel level negotiation through the JNI socket layer and reports its boolean
 * outcome to the controller's callbacks as a success or failure operation state keyed by the
 * device id.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * A {@link java.lang.Runnable} to allow {@link PlayFiSingleton} to change a device's rear 
 * channel level in the background. Failures and/or success results will be sent back as 
 * {@link OperationState} updates.
 *
 * @exclude
 */
class RearChannelLevelTask implements Runnable {
    final PlayFiSingleton controller;
    final SpeakerSetupConfig device;
    final String deviceId;
    final String ipAddress;
    final String channelName;
    final int level;

    RearChannelLevelTask(PlayFiSingleton controller, SpeakerSetupConfig 
    device, String deviceId, String ipAddress, String channelName, int 
    level) {
        this.controller = controller;
        this.device = device;
        this.deviceId = deviceId;
        this.ipAddress = ipAddress;
        this.channelName = channelName;
        this.level = level;
    }

    @Override
    public void run() {
        // The id must resolve to a device config, since its address and channel are read below
        // without a null check.
        ChannelConfig config = device.findDevice(deviceId);

        // The negotiation and the callback both run while holding the controller's monitor, the
        // same lock the rename and service login tasks take, so these do not overlap.
        synchronized (controller) {
            SSLSocketJNI jniSockets = new SSLSocketJNI();
            boolean success = jniSockets.setRearChannelLevelNegotiation(ipAddress,
                    config.getIpAddress(), config.getChannel().getValue(), channelName,
                    controller.isBusy(), level);

            PlayFiLogger.logDebug("sdk", "Set Rear Channel Level [" + success + "]");
            if (success) {
                controller.notifyCallbacks(OperationState.STATE_REAR_CHANNEL_LEVEL_UPDATE_SUCCEED,
                        deviceId);
            } else {
                controller.notifyCallbacks(OperationState.STATE_REAR_CHANNEL_LEVEL_UPDATE_FAILED,
                        deviceId);
            }
        }
    }
}
