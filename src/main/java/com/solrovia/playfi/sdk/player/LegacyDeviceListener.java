package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Callbacks for device selection and playback requests of a streaming service.
 */
@Deprecated
public interface LegacyDeviceListener extends PlayerBase3  {
    /**
     * Called when a device group is selected for a zone.
     * @param group the selected {@link DeviceGroup}
     * @param zone {@link ZoneId} of the zone
     * @return true if the selection was handled, or false otherwise
     */
    public boolean onDeviceSelected(DeviceGroup group, ZoneId zone);

    /**
     * Called when playback is requested for this service.
     * @param mediaSource {@link MediaSourceType} of the service to start playback for
     * @param zone {@link ZoneId} to start playback in
     * @param isGuestPlayback whether playback is happening in a Guest zone or not 
     * @return true if the request was handled, or false otherwise
     */
    public boolean onDeviceHandled(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);
    
    /**
     * Stops only the given zone, unlike the zone-less stop callbacks in the other legacy
     * interfaces.
     */
    public void onDeviceStop(ZoneId zone);

    /**
     * Return the device state for a zone.
     */
    public int getDeviceState(ZoneId zone);

    /**
     * Is the device of the zone ready.
     */
    public boolean isDeviceReady(ZoneId zone);
}
