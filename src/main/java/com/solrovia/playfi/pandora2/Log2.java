/*
 * Static helpers that forward debug, info, warning, error and exception messages to the shared
 * PlayFiController through dispatchRaw. Each helper passes a fixed integer selector.
 */
package com.solrovia.playfi.pandora2;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class Log2 {

    /**
     * Fetched once, when Log2 is first initialized, so every helper call goes to the same
     * controller instance.
     */
    private static final PlayFiController logger = PlayFiController.getInstance();

    static void logDebug(String tag, String msg) {
        logger.dispatchRaw(0, Integer.valueOf(3917392), tag, msg);
    }

    static void logInfo(String tag, String msg) {
        logger.dispatchRaw(0, Integer.valueOf(3917394), tag, msg);
    }

    static void logWarning(String tag, String msg) {
        logger.dispatchRaw(0, Integer.valueOf(3917396), tag, msg);
    }

    static void logErrorWithCause(String tag, String msg, Throwable t) {
        logger.dispatchRaw(0, Integer.valueOf(3917394), tag, msg, t);
    }

    static void logException(Throwable t) {
        logger.dispatchRaw(0, Integer.valueOf(3917397), t);
    }
}
