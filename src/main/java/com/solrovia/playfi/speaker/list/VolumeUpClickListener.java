package com.solrovia.playfi.speaker.list;

import android.view.View;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.list.listener.ZoneController;

/**
 * Sends the fixed value 0xF1 through setVolume as the device's volume, the same way a level is
 * sent.
 */
class VolumeUpClickListener implements View.OnClickListener {

	/**
	 * This field holds a reference to the adapter that contains this VolumeUpClickListener.
	 */
	final ModularListAdapter controller;

	/**
	 * This is the controller checked before an increase step is sent for that specific
	 * 	device.
	 */
	final ZoneController volumeController;

	/**
	 * This is the device for which the step volume action is meant to impact.
	 */
	final DeviceGroup device;


	/**
	 * This constructor creates a new VolumeUpClickListener specifying the adapter
	 * 	that owns the VolumeUpClickListener, and the volume controller that will
	 * 	handle action being taken within the click listener.
	 *
	 * @param controller		Adapter where the VolumeUpClickListener will be created.
	 * @param volumeController	Controller that takes action as a response to the
	 * 							step up.
	 * @param device			Device associated with the step up being taken on.
	 */
	VolumeUpClickListener(ModularListAdapter controller, ZoneController volumeController, DeviceGroup device) {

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

		Logger.verbose("temp3", "Step Up clicked");
		// volumeController only gates the click, and the value goes to the adapter's
		// volumeListener instead. That listener must be set whenever volumeController is non-null.
		if (this.volumeController != null) {

			// Apply the change immediately
			this.controller.volumeListener.setVolume(this.device, 0xF1);
		}
	}
}
