/*
 * Wraps one onSessionsUpdated2 call to the given listener, with the stored list and string, as a
 * Runnable; run never reads the stored controller.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

class ListCallbackTask implements Runnable {	
	final PlayFiSingleton controller;
	final PlayFiSessionListener listener;
	final List list;
	final String value;
				
	ListCallbackTask(PlayFiSingleton controller, PlayFiSessionListener listener, List list, String value) { 
		this.controller = controller;
		this.listener = listener;
		this.list = list;
		this.value = value;
	}
		

	@Override
	public void run() {
		listener.onSessionsUpdated2(list, value);
	}
}
