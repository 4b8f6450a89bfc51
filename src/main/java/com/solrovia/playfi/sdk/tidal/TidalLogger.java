package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Helper class responsible for handling log dispatching
 *
 */
class TidalLogger {

    /**
     * The controller is resolved once at class load, and every method here dispatches through it
     * with a leading 0 argument.
     */
    private static final PlayFiController logger = PlayFiController.getInstance();

    /**
     * Log a message with a tag.
     *
     * @param tag        The tag describing the log message
     * @param logMessage The log message to be logged
     */
    static void logTag(String tag, String logMessage) {
        // 3917392: event code for tagged log messages
        logger.dispatchRaw(0, Integer.valueOf(3917392), tag, logMessage);
    }

    /**
     * Log an exception.
     *
     * @param ex The exception to be logged.
     */
    static void logException(Throwable ex) {
        // Exception and plain-message logs pack their code and payload into one Object array,
        // unlike logTag.
        logger.dispatchRaw(0, new Object[]{Integer.valueOf(3917397), ex});
    }

    /**
     * Log a message.
     *
     * @param msg The message to be logged.
     */
    public static void logMessage(String msg) {
        logger.dispatchRaw(0, new Object[]{Integer.valueOf(3917398), msg});
    }
}
