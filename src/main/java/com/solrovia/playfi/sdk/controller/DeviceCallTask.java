/*
 * Bundles a listener, a device config and a payload string so that one setLevel call can be queued
 * and made later on whichever thread runs this task; run does nothing more.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * A {@link java.lang.Runnable} for {@link DeviceListener} callbacks.
 *
 * @exclude
 */
class DeviceCallTask implements Runnable {
    final PlayFiSingleton controller;
    final DeviceListener listener;
    final SpeakerSetupConfig device;
    final String payload;

    DeviceCallTask(PlayFiSingleton controller, DeviceListener listener, SpeakerSetupConfig device, String payload) {
        this.controller = controller;
        this.listener = listener;
        this.device = device;
        this.payload = payload;
    }

    @Override
    public void run() {
        listener.setLevel(device, payload);
    }
}
