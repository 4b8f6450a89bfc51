/*
 * Bundles a handler, a device config and a payload string so that one setDistance call can be
 * queued and made later on whichever thread runs this task; run does nothing more.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * A {@link java.lang.Runnable} for {@link DeviceHandler} callbacks.
 *
 * @exclude
 */
class HandlerCallTask implements Runnable {
    final PlayFiSingleton controller;
    final DeviceHandler handler;
    final SpeakerSetupConfig device;
    final String payload;

    HandlerCallTask(PlayFiSingleton controller, DeviceHandler handler, SpeakerSetupConfig device, String payload) {
        this.controller = controller;
        this.handler = handler;
        this.device = device;
        this.payload = payload;
    }

    @Override
    public void run() {
        handler.setDistance(device, payload);
    }
}
