package com.solrovia.playfi.queue;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Forwards log messages from the queue classes to the controller.
 */
class ErrorReporter {
    /**
     * Obtained once when the class is initialised, so every call uses the same controller.
     */
    private static PlayFiController controller = PlayFiController.getInstance();

    /**
     * Logs an informational message
     *
     * @param name {@link String} instance representing the sender of the message
     * @param message {@link String} instance containing information that needs to be logged
     */
    static void logInfo(String name, String message) {
        // The three log methods differ only in the numeric code passed. Keep each code distinct,
        // since it is all that separates info, warning and error.
        controller.dispatchRaw(0, Integer.valueOf(3917392), name, message);
    }

    /**
     * Logs a warning message
     *
     * @param name {@link String} instance representing the sender of the message
     * @param message {@link String} instance containing information that needs to be logged
     */
    static void logWarning(String name, String message) {
        controller.dispatchRaw(0, Integer.valueOf(3917394), name, message);
    }

    /**
     * Logs an error message
     *
     * @param name {@link String} instance representing the sender of the message
     * @param message {@link String} instance containing information that needs to be logged
     */
    static void logError(String name, String message) {
        controller.dispatchRaw(0, Integer.valueOf(3917396), name, message);
    }

}
