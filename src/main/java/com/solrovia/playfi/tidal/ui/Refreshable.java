/*
 * Declares a single refresh callback that screens can implement.
 */
package com.solrovia.playfi.tidal.ui;

public interface Refreshable {
	void refresh();
}
