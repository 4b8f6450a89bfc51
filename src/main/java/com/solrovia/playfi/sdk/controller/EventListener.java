package com.solrovia.playfi.sdk.controller;

/**
 * This interface is used by classes to listen to events thrown by the SDK and respond accordingly.
 */
public interface EventListener {

	/**
	 * Called when an event occurs.
	 * @param event the type of event that occurred
	 * @param id an identifier for the event
     * @param zoneId identifier for the zone
	 */
	void onEvent(ControllerEvent event, String id, ZoneId zoneId);
}
