/*
 * Static logging helpers that forward a tag and a message to PlayFiController.dispatchRaw, with a
 * fixed first argument of 0 and a separate code for each level. info and logException share the
 * same code.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class DlnaLogger {

    /**
     * Fetched once when the class loads, so every call goes to the same controller instance.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void info(String tag, String message) {
        logger.dispatchRaw(0, Integer.valueOf(3917392), tag, message);
    }

    static void debug(String tag, String message) {
        logger.dispatchRaw(0, Integer.valueOf(3917394), tag, message);
    }

    static void warning(String tag, String message) {
        logger.dispatchRaw(0, Integer.valueOf(3917396), tag, message);
    }

    static void logException(String tag, String message, Throwable throwable) {
        logger.dispatchRaw(0, Integer.valueOf(3917392), tag, message, throwable);
    }

    static void logThrowable(Throwable throwable) {
        logger.dispatchRaw(0, Integer.valueOf(3917397), throwable);
    }
}
