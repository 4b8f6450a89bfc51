/*
 * Static helpers that forward tagged log lines, debug lines, exceptions and plain messages to the
 * PlayFi controller's dispatchRaw, each with its own fixed numeric code.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class IHeartLogger {
    /**
     * Fetched once, when the class loads.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void log(String tag, String message) {
        logger.dispatchRaw(0, 3917392, tag, message);
    }

    static void logDebug(String category, String message) {
        logger.dispatchRaw(0, 3917396, category, message);
    }

    static void logException(Throwable exception) {
        logger.dispatchRaw(0, new Object[]{3917397, exception});
    }

    static void logMessage(String message) {
        logger.dispatchRaw(0, new Object[]{3917398, message});
    }

}
