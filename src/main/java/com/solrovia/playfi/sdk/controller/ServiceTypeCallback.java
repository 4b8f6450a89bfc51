package com.solrovia.playfi.sdk.controller;

/**
 * Provide information to listeners about a service type.
 * 
 */
@Deprecated
public interface ServiceTypeCallback {

	/**
	 * Returns a particular service type.
	 * 
	 * @param type		The service type.
	 */
	void onServiceType(ServiceAccount.ServiceType type);
}
