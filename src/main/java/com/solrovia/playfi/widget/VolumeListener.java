/*
 * Volume-change callback whose flag tells whether to hide the overlay.
 */
package com.solrovia.playfi.widget;

public interface VolumeListener {
	public void onVolumeChanged(boolean hideOverlay);
}
