package com.solrovia.playfi.speaker.list;

import android.view.View;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.list.listener.ZoneController;

/**
 * Switches a device's volume between 255 and the controller's getVolume, choosing by the saved
 * volume.
 */
class MuteToggleClickListener implements View.OnClickListener {

	/**
	 * This field holds a reference to the adapter that contains this MuteToggleClickListener.
	 */
	final ModularListAdapter controller;

	/**
	 * This is the controller used to toggle that specific device's volume between 255
	 * 	and the volume the controller reports.
	 */
	final ZoneController volumeController;

	/**
	 * This is the device for which the mute toggle is meant for.
	 */
	final DeviceGroup device;


	/**
	 * This constructor creates a new MuteToggleClickListener specifying the adapter
	 * 	that owns the MuteToggleClickListener, and the volume controller that will
	 * 	handle action being taken within the click listener.
	 *
	 * @param controller		Adapter where the MuteToggleClickListener will be created.
	 * @param volumeController	Controller that takes action as a response to mute state
	 * 							toggling.
	 * @param device			Device associated with the mute action being taken on.
	 */
	MuteToggleClickListener(ModularListAdapter controller, ZoneController volumeController, DeviceGroup device) {

		this.controller = controller;
		this.volumeController = volumeController;
		this.device = device;
	}


	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	public void onClick(View v) {

		// Example: with a saved volume of 255 and getVolume of 40, it sends 40. With a saved
		// volume of 40, it sends 255. With no controller, a click does nothing.
		if (this.volumeController != null) {

			// Get the saved volume
			int volume = this.volumeController.getSavedVolume(this.device);

			// If that volume is 255, switch to the controller's volume. Otherwise,
			//	set it to 255.
			volume = (volume == 255) ? this.volumeController.getVolume(this.device) : 255;

			// Finally send the volume to the volume controller.
			this.volumeController.setVolume(this.device, volume);
		}
	}
}
