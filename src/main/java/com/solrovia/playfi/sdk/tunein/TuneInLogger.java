package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Logger used by the TuneIn SDK. It forwards to the logger of the controller.
 */
class TuneInLogger {

    /**
     * Resolved once at class load, and every log call goes through this controller instance.
     */
    private static final PlayFiController logger = PlayFiController.getInstance();

    /**
     * Log a message.
     *
     * @param tag     Message Tag.
     * @param message Message to log.
     */
    static void logMessage(String tag, String message) {
        // The numeric codes in these calls are passed through unchanged. The message forms use
        // four arguments, while the exception and string forms use an Object array.
        logger.dispatchRaw(0, 3917392, tag, message);
    }

    /**
     * Log an error message.
     *
     * @param tag     Message Tag.
     * @param message Message to log.
     */
    static void logError(String tag, String message) {
        logger.dispatchRaw(0, 3917394, tag, message);
    }

    /**
     * Log an exception.
     *
     * @param exception Error to log.
     */
    static void logException(Throwable exception) {
        logger.dispatchRaw(0, new Object[]{3917397, exception});
    }

    /**
     * Log a string.
     *
     * @param message String to log.
     */
    public static void logString(String message) {
        logger.dispatchRaw(0, new Object[]{3917398, message});
    }

}
