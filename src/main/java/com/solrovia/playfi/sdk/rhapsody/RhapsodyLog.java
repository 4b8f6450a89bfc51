package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class RhapsodyLog {

	/**
	 * Resolved once at class load, so PlayFiController.getInstance must work before the first log
	 * call.
	 */
	private static final PlayFiController controllerManager = PlayFiController.getInstance();

	static void log(String signature, String text) {
		controllerManager.dispatchRaw(0, 3917392, signature, text);
	}

	static void log(Throwable throwable) {
		// Unlike the text overload, the code and throwable travel in one Object array.
		controllerManager.dispatchRaw(0, new Object[]{3917397, throwable});
	}
}
