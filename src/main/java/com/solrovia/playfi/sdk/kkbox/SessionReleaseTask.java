/*
 * Under the service's monitor, calls eventHandler.onError once and clears the field, so repeat
 * runs do nothing.
 */
package com.solrovia.playfi.sdk.kkbox;

class SessionReleaseTask implements Runnable {

	final PlayFiKKBoxSingleton kkboxService;

	SessionReleaseTask(PlayFiKKBoxSingleton kkboxService) {
		this.kkboxService = kkboxService;
	}

	@Override
	public void run() {
		synchronized (kkboxService) {
			if (kkboxService.eventHandler != null) {
				kkboxService.eventHandler.onError();
				kkboxService.eventHandler = null;
			}
		}
	}
}
