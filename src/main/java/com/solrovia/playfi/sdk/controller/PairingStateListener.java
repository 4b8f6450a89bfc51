package com.solrovia.playfi.sdk.controller;

/**
* Sets the volume of a device once the device at the desired index is paired.
*/
/* package */ class PairingStateListener implements EventListener {
    final PlayFiSingleton controller;
    final int desiredDeviceIndex;
    final String udn;

    PairingStateListener(PlayFiSingleton controller, int desiredDeviceIndex, String udn) {
        this.controller = controller;
        this.desiredDeviceIndex = desiredDeviceIndex;
        this.udn = udn;
    }

    @Override
    public void onEvent(ControllerEvent event, String udn, ZoneId zoneId) {
        // Events for other zones are ignored; only the zone number matching desiredDeviceIndex
        // counts.
        if (desiredDeviceIndex == controller.getZoneNumber(zoneId)) {
            if (event == ControllerEvent.STATE_PAIRED) {
                // The desired device is paired, so set its volume level.
                int level = controller.getVolumeLevel2(desiredDeviceIndex);
                controller.setVolumeOfDeviceAsync(this.udn, level, desiredDeviceIndex);
                // We are done listening for this event.
                controller.removeDeviceListener(this);
            } else if (event == ControllerEvent.STATE_UNPAIRED) {
                // The desired device is unpaired, so stop listening.
                controller.removeDeviceListener(this);
            }
        }
    }
}
