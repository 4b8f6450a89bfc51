package com.solrovia.playfi.sdk.controller;

/**
 * Interface definition for a callback to be invoked when a change is made to
 * a zone's state or its device members' states.
 *
 * @deprecated This interface is deprecated.
 */
@Deprecated
public interface ZoneStateListener {

    /**
     * Called when zone's state has changed.
     * @param deviceId Unique Id of changed device zone.
     * @param ipAddress Ip address of master device zone.
     * @param metadata New zone metadata list.
     * @param type Zone id.
     */
    void onZoneStateChangedDetailed(String deviceId, String ipAddress, String metadata, ZoneId type);

    /**
     * Called when a device's zone state has changed.
     * @param deviceId Unique Id of changed device.
     * @param type Zone id.
     */
    void onZoneStateChanged(String deviceId,  ZoneId type);

}
