/*
 * Turns a zone fragment's dismissal into a local broadcast with the remove-blur-layer action, sent
 * through the main activity's local broadcast manager.
 */
package com.solrovia.playfi;

import android.content.Intent;

import com.solrovia.playfi.speaker.ZoneFragment;

class BlurLayerRemovalListener implements ZoneFragment.DismissCallback{
	
	final MainActivity activity;
	
	BlurLayerRemovalListener(MainActivity a){
		activity = a;
	}

	@Override
	public void onDismiss() {
		
	    Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.remove_blur_layer");
		activity.localBroadcastManager.sendBroadcast(intent);
	
	}

}
