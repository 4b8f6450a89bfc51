package com.solrovia.playfi.sdk.controller;

/**
 * An Interface that is implemented by the consumer client to receive
 * metadata results.
 */
@Deprecated
public interface ResultCallback {

	/**
	 * This callback method is invoked after the corresponding metadata has been
	 * retrieved
	 *
	 * @param metadataType
	 *            the type of metadata
	 * @param data
	 *            data
	 */
	void onResult(String metadataType, String data);
}
