/*
 * Routes debug, info, warning, exception and plain messages through the shared PlayFiController's
 * dispatchRaw, and each level is tagged with its own numeric code.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class SiriusXmLogger {

    /**
     * Fetched once, when the class is first initialized.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void logDebug(String logLevel, String message) {
        logger.dispatchRaw(0, 3917392, logLevel, message);
    }

    static void logInfo(String logLevel, String message) {
        logger.dispatchRaw(0, 3917394, logLevel, message);
    }

    static void logWarning(String logLevel, String message) {
        logger.dispatchRaw(0, 3917396, logLevel, message);
    }

    static void logException(Throwable dumpException) {
        // Passes the Throwable itself rather than a message string.
        logger.dispatchRaw(0, 3917397, dumpException);
    }

    static void logMessage(String message) {
        logger.dispatchRaw(0, 3917398, message);
    }
}
