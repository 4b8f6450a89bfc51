package com.solrovia.playfi.sdk.googleplaymusic;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Routes Google Play Music logs through the {@link PlayFiController}.
 */
class GooglePlayMusicLogger {

	/**
	 * Captured once when the class loads; every log call goes through this single controller
	 * instance.
	 */
	private static PlayFiController logger = PlayFiController.getInstance();

	/**
	 * Logs the given message to the debug log.
	 *
	 * @param tag     The tag for the debug value to be logged.
	 * @param message The message to be logged.
	 */
	static void logDebug(String tag, String message) {
		// Each log level passes its own fixed code to dispatchRaw. logException uses the
		// Object-array form with no tag or message.
		logger.dispatchRaw(0, 3917392, tag, message);
	}

	/**
	 * Logs the given message to the info log.
	 *
	 * @param tag     The tag for the info value to be logged.
	 * @param message The message to be logged.
	 */
	static void logInfo(String tag, String message) {
		logger.dispatchRaw(0, 3917396, tag, message);
	}

	/**
	 * Logs the given message and the {@link Throwable} to the error log.
	 *
	 * @param tag       The tag for the error value to be logged.
	 * @param message   The message to be logged.
	 * @param throwable The throwable to be logged.
	 */
	static void logError(String tag, String message, Throwable throwable) {
		logger.dispatchRaw(0, 3917394, tag, message, throwable);
	}

	/**
	 * Logs the given exception.
	 *
	 * @param throwable The {@link Throwable} to be logged.
	 */
	static void logException(Throwable throwable) {
		logger.dispatchRaw(0, new Object[]{3917397, throwable});
	}
}
