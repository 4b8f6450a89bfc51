package com.solrovia.playfi.sdk.controller;

/**
 * Asks a line-in speaker to stop redistributing its audio and reports the outcome to the state
 * callbacks.
 */
class StopRedistributionTask implements Runnable {
    final PlayFiSingleton controller;
    final String host;
    final DeviceGroup device;

    StopRedistributionTask(PlayFiSingleton controller, String host, DeviceGroup device) {
        this.controller = controller;
        this.host = host;
        this.device = device;
    }

    @Override
    public void run() {
        boolean result = new SSLSocketJNI().stopAudioRedistributionNegotiation(host, controller.isBusy());
        controller.notifyCallbacks(result ? OperationState.STATE_REDISTRIBUTION_STOP_SUCCEED : OperationState.STATE_REDISTRIBUTION_STOP_FAILED, device.getGroupId());
    }
}
