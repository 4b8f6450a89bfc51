/*
 * Sends SDK log calls to the shared PlayFiController through dispatchRaw, each kind with its own
 * fixed code. Warnings and errors share one code, and the error and exception variants also pass
 * the Throwable along.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class AmazonLogger {

    private static final PlayFiController LOGGER = PlayFiController.getInstance();

    static void logDebug(String tag, String log) {
        LOGGER.dispatchRaw(0, 3917392, tag, log);
    }

    static void logWarning(String tag, String warning) {
        LOGGER.dispatchRaw(0, 3917394, tag, warning);
    }

    static void logError(String tag, String errorMessage, Throwable error) {
        LOGGER.dispatchRaw(0, 3917394, tag, errorMessage, error);
    }

    static void logException(Throwable t){
        LOGGER.dispatchRaw(0, 3917397, t);
    }

    static void logMessage(String message) {
        LOGGER.dispatchRaw(0, 3917398, message);
    }
}
