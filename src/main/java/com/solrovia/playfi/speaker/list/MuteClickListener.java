package com.solrovia.playfi.speaker.list;

import android.view.View;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.list.listener.ZoneController;

/**
 * Sends the fixed value 0xF3 through setVolume for the device. This is separate from
 * MuteToggleClickListener, which sends 255 or a level.
 */
class MuteClickListener implements View.OnClickListener {

	/**
	 * This field holds a reference to the adapter that contains this MuteClickListener.
	 */
	final ModularListAdapter controller;

	/**
	 * This is the controller checked before the mute toggle is sent for that specific
	 * 	device.
	 */
	final ZoneController volumeController;

	/**
	 * This is the device for which the mute action is meant to impact.
	 */
	final DeviceGroup device;


	/**
	 * This constructor creates a new MuteClickListener specifying the adapter
	 * 	that owns the MuteClickListener, and the volume controller that will
	 * 	handle action being taken within the click listener.
	 *
	 * @param controller		Adapter where the MuteClickListener will be created.
	 * @param volumeController	Controller that takes action as a response to mute state
	 * 							toggling.
	 * @param device			Device associated with the mute action being taken on.
	 */
	MuteClickListener(ModularListAdapter controller, ZoneController volumeController, DeviceGroup device) {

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

		Logger.verbose("temp3", "Mute Toggle clicked");
		// volumeController only gates the click, and the adapter's volumeListener receives the
		// value. That listener must exist whenever volumeController is non-null.
		if (this.volumeController != null) {

			// Apply the change immediately
			this.controller.volumeListener.setVolume(this.device, 0xF3);
		}
	}
}
