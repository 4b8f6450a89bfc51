/*
 * Holds a device id and zone index and, when run, calls the listener's plain zone-state callback,
 * looking up the zone from the index at run time rather than at construction.
 */
package com.solrovia.playfi.sdk.controller;

class DeferredCallbackWithIdTask implements Runnable {

    final PlayFiSingleton controller;
    final ZoneStateListener callback;
    final String deviceId;
    final int zoneIndex;

    DeferredCallbackWithIdTask(PlayFiSingleton controller, ZoneStateListener callback, String deviceId, int zoneIndex) {
        this.controller = controller;
        this.callback = callback;
        this.deviceId = deviceId;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public void run() {
        callback.onZoneStateChanged(deviceId, controller.getZoneForIndex(zoneIndex));
    }

}
