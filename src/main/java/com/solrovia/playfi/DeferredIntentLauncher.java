/*
 * Runnable that blocks its thread until the activity's start panel reports sheet state 4, then
 * opens the source browser with the intent stored at construction.
 */
package com.solrovia.playfi;

import android.content.Intent;

class DeferredIntentLauncher implements Runnable {
	
	final ActivityIntentReceiver handler;
	final Intent intent;
	
	DeferredIntentLauncher(ActivityIntentReceiver h, Intent i){
		handler = h;
		intent = i;
	}

	@Override
	public void run() {
		// Busy-waits until the start panel reports view state 4
		while(handler.activity.startPanel.getSheetState() != 4);

		handler.activity.launchSourceBrowser(this.intent);
			
	}

}
