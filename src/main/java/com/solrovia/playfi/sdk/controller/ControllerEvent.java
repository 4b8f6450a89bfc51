package com.solrovia.playfi.sdk.controller;

/**
 * These constants represent the possible events thrown by the SDK.
 */
public enum ControllerEvent {
	/** Event that fires when devices are found on the network */
	FOUND_DEVICES,

	/** Event that fires when devices are paired */
	STATE_PAIRED,

	/** Event that fires when devices are unpaired */
	STATE_UNPAIRED,

	/** Event that fires when the network state changes */
	NETWORK_HAS_CHANGED,

	/** Event that fires when a device's RSSI changes */
	RSSI_HAS_CHANGED,


	/**
	 * Inserting or reordering constants shifts ordinal() and the values() order for every constant
	 * after the change.
	 */
	LINK_ATTEMPT_COMPLETE,

	UNLINK_ATTEMPT_COMPLETE,

    /**
     * Event that fires when the volume is changed manually.
     */
    MANUAL_VOLUME_CHANGE,

	POWER_OFF,

	TAKEN_OVER,

	AUXIN_PLUGGED_IN,

	AUXIN_REMOVED,

	COMMUNICATION_LOST,

	RECONNECT_STARTED,

	LINKED_DEVICE_TAKE_OVER,

    /**
     * Event that is triggered after an attempt to set the name for a device
     * has occurred.
     */
    SET_DEVICE_NAME,

	/**
	 * The deprecated constants below are still returned by values(). Removing one breaks any code
	 * that names it.
	 */
	@Deprecated
	VOLUME_REQUEST_SENT,

	@Deprecated
	STATE_REDISTRIBUTION_START_SUCCEED,

	@Deprecated
	STATE_REDISTRIBUTION_START_FAILED,

	@Deprecated
	STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED,

	@Deprecated
	STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED,

	@Deprecated
	REDISTRIBUTION_STOPPED,

	@Deprecated
	TAKEN_OVER_MCU,

	@Deprecated
	STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED,

	@Deprecated
	STATE_REAR_CHANNEL_CONNECT_SUCCEED,

	@Deprecated
	STATE_REAR_CHANNEL_CONNECT_FAILED,

	@Deprecated
	STATE_REAR_CHANNEL_DELETE_SUCCEED,

	@Deprecated
	STATE_REAR_CHANNEL_DELETE_FAILED;
}
