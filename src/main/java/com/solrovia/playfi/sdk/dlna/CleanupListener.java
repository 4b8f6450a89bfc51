/*
 * A callback interface with one release method and no arguments.
 */
package com.solrovia.playfi.sdk.dlna;

public interface CleanupListener {
	public void release();
}
