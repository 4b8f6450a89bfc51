/*
 * A callback interface with one refresh method and no arguments.
 */
package com.solrovia.playfi.sdk.dlna;

public interface RefreshListener {
	public void refresh();
}
