/*
 * Listens for controller events and, on the first network change or device discovery that finds
 * main-zone devices, runs the main activity's update check once. If the activity is not resumed at
 * that moment, it sets startupFoundDevices so the check can run on resume instead.
 */
package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.List;

class DeviceDiscoveryListener implements EventListener{
	
	final MainActivity activity;	
	/**
	 * Set once devices are first seen; after that, later events skip the check.
	 */
	boolean notified;
	
	DeviceDiscoveryListener(MainActivity a){
		activity = a;
		notified = false;
	}

	@Override
	public void onEvent(ControllerEvent event, String dataString, ZoneId dataZone) {
		switch (event){
        case NETWORK_HAS_CHANGED:
        case FOUND_DEVICES:

            List<DeviceGroup> arrayList = activity.controllerSdk2.getMainZoneDevices();
            if(!notified && (arrayList != null) && (arrayList.size() > 0)) {
            	notified = true;
            	// The listener also registers itself through addSubscriber at this point.
            	activity.controllerSdk2.addSubscriber(this);
            	if(!activity.resumed){
            		Logger.info("ModularUI", "Device check at startup in background. Setting check for onResume()");
            		activity.startupFoundDevices = true;
            		return;
	            }
	            activity.checkUpdatesOnResume();
            }
			
		break;
		default:

		break;
		}

	}

}
