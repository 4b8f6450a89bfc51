/*
 * Forwards messages at five levels, and exceptions, to PlayFiController.dispatchRaw with 0 first
 * and a fixed integer code per level; both logInfo overloads share one code.
 */
package com.solrovia.playfi.localmedia;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class LocalLog {

    /**
     * Fetched once at class initialization and reused by every method.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void logDebug(String tag, String message) {
        logger.dispatchRaw(0, 3917392, tag, message);
    }

    static void logInfo(String tag, String message) {
        logger.dispatchRaw(0, 3917394, tag, message);
    }

    static void logVerbose(String tag, String message) {
        logger.dispatchRaw(0, 3917393, tag, message);
    }

    static void logError(String tag, String message) {
        logger.dispatchRaw(0, 3917396, tag, message);
    }

    static void logWarning(String tag, String message) {
        logger.dispatchRaw(0, 3917395, tag, message);
    }

    static void logInfo(String tag, String message, Throwable th) {
        logger.dispatchRaw(0, 3917394, tag, message, th);
    }

    /**
     * Uses the array form instead: its own code plus the throwable, with no tag or message.
     */
    static void logException(Throwable e) {
        logger.dispatchRaw(0, new Object[]{3917397, e});
    }
}
