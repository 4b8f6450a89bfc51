package com.solrovia.playfi.sdk.rhapsody;

/**
 * A callback registered through {@link RhapsodyService#setCallback(RhapsodyCallback)}.
 */
public interface RhapsodyCallback {
	/**
	 * Takes no arguments; RhapsodyService.setCallback passes it to the manager's
	 * setPendingRequest.
	 */
	void onComplete();
}
