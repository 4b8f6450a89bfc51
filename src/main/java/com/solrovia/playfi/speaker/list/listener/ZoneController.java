package com.solrovia.playfi.speaker.list.listener;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Gets and sets the volume of a specific speaker group
 */
public interface ZoneController {
    /**
     * Sets the volume for the speaker group
     *
     * @param zone the group to send the volume to
     * @param level the new volume level
     */
    void setVolume(DeviceGroup zone, int level);

    /**
     * Sets the mute state for a device.
     * @see DeviceGroup
     *
     * @param zone zone to mute or unmute
     * @param level volume level, 255 when muting
     * @param mute ordinal of the mute state for the zone
     */
    void setVolumeAndMode(DeviceGroup zone, int level, int mute);

    /**
     * Retrieves the volume level for the group
     *
     * @param zone the group to retrieve the volume for
     * @return the volume level, 255 when the group is muted
     */
    int getSavedVolume(DeviceGroup zone);

    /**
     * Retrieves the volume for the zone
     *
     * @param zone zone to get the volume for
     * @return the volume used when the zone is unmuted
     */
    int getVolume(DeviceGroup zone);
}
