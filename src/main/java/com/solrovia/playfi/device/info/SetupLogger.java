/*
 * Routes log calls through the PlayFiController singleton's dispatchRaw, each level passing its
 * own integer code with the tag and message.
 */
package com.solrovia.playfi.device.info;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class SetupLogger {

    /**
     * Fetched once when the class loads, so every level uses the same controller instance.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void logDebug(String tag, String message) {
        logger.dispatchRaw(0, Integer.valueOf(3917392), tag, message);
    }

    /**
     * Shares its code with logException, which adds the throwable as a further argument.
     */
    static void logError(String tag, String message) {
        logger.dispatchRaw(0, Integer.valueOf(3917394), tag, message);
    }

    static void logWarning(String tag, String message) {
        logger.dispatchRaw(0, Integer.valueOf(3917393), tag, message);
    }

    static void logVerbose(String tag, String message) {
        logger.dispatchRaw(0, Integer.valueOf(3917396), tag, message);
    }

    static void logInfo(String tag, String message) {
        logger.dispatchRaw(0, Integer.valueOf(3917395), tag, message);
    }

    static void logException(String tag, String message, Throwable throwable) {
        logger.dispatchRaw(0, Integer.valueOf(3917394), tag, message, throwable);
    }
}
