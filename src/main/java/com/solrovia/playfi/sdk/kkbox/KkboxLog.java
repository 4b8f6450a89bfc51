/*
 * Routes log lines, plain messages and throwables to the shared PlayFiController through
 * dispatchRaw, each kind with its own fixed numeric argument.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class KkboxLog {

    private final static PlayFiController logger = PlayFiController.getInstance();

    static void log(String tag, String message) {
        logger.dispatchRaw(0, 3917392, tag, message);
    }

    static void logThrowable(Throwable throwable) {
        logger.dispatchRaw(0, 3917397, throwable);
    }

    static void logMessage(String message) {
        logger.dispatchRaw(0, 3917398, message);
    }
}
