package com.solrovia.playfi.sdk.update;

/**
 * Per-device update state. Every new UpdateDevice starts at NOT_UPDATING and changes only through
 * setState.
 */
public enum UpdateState {
    /**
     * The device's update status is normal, not actively being updated.
     */
    NOT_UPDATING,
    /**
     * Update failed due to initialization failure.
     */
    UPDATE_FAILED_TO_INITIALIZE,
    /**
     * Communication with this zone has been interrupted.
     */
    DEVICE_UNAVAILABLE,
    /**
     * The update manager is connecting directly to a zone in order to initiate an update sequence.
     */
    CONNECTING_DEVICE_FOR_UPDATE,
    /**
     * You should indicate to users that they just need to wait until the update is complete.
     */
    PLEASE_WAIT,
    /**
     * You should indicate to users that they must be patient until the update is complete.
     */
    PLEASE_WAIT_FOR_FINAL,
    /**
     * Downloading zones' firmware updates.
     */
    DOWNLOADING,
    /**
     * Zones are installing the latest firmware updates.
     */
    INSTALLING,
    REBOOTING,
    /**
     * An update sequence has successfully completed its course on the device.
     */
    COMPLETE,
    FAILURE,
    WAITING_ON_REBOOT,
    TIMEOUT,
    /**
     * Creating the recovery zip file locally...
     */
    CREATING_RECOVERY,
    /**
     * The recovery zip file has been created locally.
     */
    RECOVERY_CREATED,
    PREUPDATE_REBOOT,
    MCU_UPDATE
}
