/*
 * Holds a zone-state change and, when run, passes the stored device id, value and extra to the
 * listener's detailed callback, looking up the zone from its index only at run time, so it
 * reflects the controller's mapping when the task executes.
 */
package com.solrovia.playfi.sdk.controller;

class DeferredCallbackTask implements Runnable {
    final PlayFiSingleton controller;
    final ZoneStateListener callback;
    final String deviceId;
    final String value;
    final String extra;
    final int zoneIndex;

    DeferredCallbackTask(PlayFiSingleton controller, ZoneStateListener callback, String deviceId, String value, String extra, int zoneIndex) {
        this.controller = controller;
        this.callback = callback;
        this.deviceId = deviceId;
        this.value = value;
        this.extra = extra;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public void run() {
        callback.onZoneStateChangedDetailed(deviceId, value, extra, controller.getZoneForIndex(zoneIndex));
    }
}
