package com.solrovia.playfi.device.info;

/**
 * Enum representing the current Wifi (router) setup state of a device.
 */
public enum SetupState {
    /** Setup is not currently active for this device */
    NOT_SETUP,

    /** The Wifi (router) configuration process is waiting for this device to broadcast its signal */
    WAITING_TO_CONNECT,

    /** The Wifi (router) configuration process is currently connecting to the device's wireless signal */
    CONNECTING_TO_DEVICE,

    /** The phone has connected to the device's wireless signal */
    CONNECTED_TO_DEVICE,

    /** The Wifi (router) configuration process has been set up, and is sending info to the device */
    SENDING_WIFI_DATA,

    /** The device is done processing the supplied Wifi (router) settings */
    COMPLETED,

    /** Wifi (router)  configuration failed */
    FAILURE
}
