/*
 * Runnable that calls cleanUp(true) on the shared DLNASingleton instance when run.
 */
package com.solrovia.playfi;

import com.solrovia.playfi.dlna.ui.DLNASingleton;

class DlnaEnableRunnable implements Runnable {
	
	final MainActivity activity;
	
	DlnaEnableRunnable(MainActivity a){
		activity = a;
	}

	@Override
	public void run() {

		DLNASingleton.getInstance().cleanUp(true);

	}

}
