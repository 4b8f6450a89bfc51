package com.solrovia.playfi.sdk.controller;

/**
 * Provide information to listeners about the SDK state.
 * 
 */
@Deprecated
public interface StateCallback {

	/**
	 * Returns a state object with information about the outcome 
	 * of an operation. Can include a status message.
	 * 
	 * @param state		An operation state enum value.
	 * @param message	A status message.
	 */
	void onStateChanged( OperationState state, String message );
}
