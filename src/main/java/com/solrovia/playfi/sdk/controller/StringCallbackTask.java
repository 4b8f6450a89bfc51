package com.solrovia.playfi.sdk.controller;

/**
 * When run, reports value through listener.onError on the executing thread.
 */
class StringCallbackTask implements Runnable {	
	final PlayFiSingleton controller;
	final PlayFiSessionListener listener;
	final String value;
				
	StringCallbackTask(PlayFiSingleton controller, PlayFiSessionListener listener, String value) { 
		this.controller = controller;
		this.listener = listener;
		this.value = value;
	}
		

	@Override
	public void run() {
		listener.onError(value);
	}
}
