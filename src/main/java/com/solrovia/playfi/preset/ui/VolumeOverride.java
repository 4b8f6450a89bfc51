package com.solrovia.playfi.preset.ui;

import java.io.Serializable;

/**
 * Override settings for one device. The device id is fixed at construction, while name, volume and
 * enabled flag can change. All fields are String, int or boolean, which keeps the class
 * serializable.
 */
class VolumeOverride implements Serializable {
    private final String deviceId;
    private String deviceName;
    private int volume;
    private boolean isVolumeEnabled;

    /**
     * Volume Override. Defines volume override information about a particular device.
     *
     * @param deviceId device id
     * @param deviceName device name
     * @param volume initial volume
     * @param isVolumeEnabled is volume override enabled?
     */
    VolumeOverride(String deviceId, String deviceName, int volume, boolean isVolumeEnabled) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.volume = volume;
        this.isVolumeEnabled = isVolumeEnabled;
    }

    /**
     * Set volume level.
     *
     * @param volume Volume Level
     */
    public void setVolume(int volume){
        // No range check is made, so any int, including a negative one, is stored as given.
        this.volume = volume;
    }

    /**
     * Get the device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Get the device name.
     *
     * @return the device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Get the volume level.
     *
     * @return the volume level
     */
    public int getVolume() {
        return volume;
    }

    /**
     * Indicates whether this volume override is enabled.
     *
     * @return {@code true} if enabled, {@code false} if not.
     */
    public boolean isEnabled() {
        return isVolumeEnabled;
    }

    @Override
    public String toString() {
        return "VolumeOverride{" +
                "mDeviceId =" + deviceId +
                ", mDeviceName =" + deviceName +
                ", mVolume =" + volume +
                ", mbEnabled= " + isVolumeEnabled +
                '}';

    }

    /**
     * Set volume override enabled flag.
     *
     * @param isVolumeEnabled Volume Override Enabled Flag
     */
    public void setEnabled(boolean isVolumeEnabled) {
        this.isVolumeEnabled = isVolumeEnabled;
    }
}
