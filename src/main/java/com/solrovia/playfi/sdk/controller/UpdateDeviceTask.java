/*
 * When run, sends an UPDATE_THE_DEVICE_REQUEST with the stored device list and name over the
 * controller's channel at the stored index.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

/**
 * Update Device Task.
 * 
 */
class UpdateDeviceTask implements Runnable {	
	final PlayFiSingleton controller;
	final int index;
	final ArrayList devices;
	final String name;
			
	UpdateDeviceTask(PlayFiSingleton controller, int index, ArrayList devices, String name) { 
		this.controller = controller;
		this.index = index;
		this.devices = devices;
		this.name = name;
	}
	

	@Override
	public void run() {
		// Holding the controller's monitor keeps the null check and the send on the same channel
		// entry against other code that locks the controller.
		synchronized(controller) {
			
			if( controller.channels[ index ] != null )
				controller.channels[ index ].sendProtocolCommand( ProtocolCommand.UPDATE_THE_DEVICE_REQUEST, 2, devices, name );
		}		
	}
}
