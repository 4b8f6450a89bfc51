package com.solrovia.playfi.sdk.controller;

/**
 * Provide information to listeners about the result of a command.
 * 
 */
@Deprecated
public interface ResponseCallback {
	/**
	 * Returns data with information about the result 
	 * of an operation.
	 * 
	 * @param result	The result of the call.
	 */
	void onResult(String result);
	
	/**
	 * Returns a Throwable containing information about 
	 * the unsuccessful result of an operation.
	 * 
	 * @param t		Throwable class object.
	 */
	void onError(Throwable t);
	
	/**
	 * Returns a Throwable containing information about 
	 * the unsuccessful result of an operation.
	 * 
	 * @param t		Throwable class object.
	 */
	void onFailure(Throwable t);
}
