/*
 * Runnable that captures a zone index and the device fields when built, then on run sends one
 * ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST on controller.channels at that index.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sends the Alexa 3PDA device configuration through the zone's command thread.
 */
class NegotiationTask implements Runnable {
    final PlayFiSingleton controller;
    final int index;
    final String clientId;
    final String productId;
    final String serialNumber;
    final String deviceName;
    final String manufacturer;
    final String modelName;
    final String firmwareVersion;
    final String locale;

    NegotiationTask(PlayFiSingleton controller, int index, String clientId, String productId, String serialNumber, String deviceName, String manufacturer, String modelName, String firmwareVersion, String locale) {
        this.controller = controller;
        this.index = index;
        this.clientId = clientId;
        this.productId = productId;
        this.serialNumber = serialNumber;
        this.deviceName = deviceName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.firmwareVersion = firmwareVersion;
        this.locale = locale;
    }

    @Override
    public void run() {
        // The null check and the send are made under the controller's lock, so code that also
        // locks it cannot clear the slot between them.
        synchronized (controller) {
            // An empty slot makes the task do nothing and report nothing, so the request is
            // dropped silently.
            if (controller.channels[index] != null) {
                // The fields follow the command, 0 and null in this fixed order; swapping
                // constructor arguments changes what is sent.
                controller.channels[index].sendProtocolCommand(ProtocolCommand.ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST, 0, null, clientId, productId, serialNumber, deviceName, manufacturer, modelName, firmwareVersion, locale);
            }
        }
    }
}
