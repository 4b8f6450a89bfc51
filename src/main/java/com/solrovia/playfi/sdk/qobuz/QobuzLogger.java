/*
 * Static helpers that forward log data to the shared PlayFiController through dispatchRaw, each
 * with its own fixed numeric code. Events and status send a tag and description, exceptions send a
 * Throwable, and text sends a message.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Simple utility class for providing logging to the PlayFi controller.
 */
class QobuzLogger {
    private static PlayFiController logger = PlayFiController.getInstance();

    static void logEvent(String tag, String eventDescription) {
        logger.dispatchRaw(0, 3917392, tag, eventDescription);
    }

    static void logStatus(String tag, String eventDescription) {
        logger.dispatchRaw(0, 3917394, tag, eventDescription);
    }

    static void logException(Throwable t) {
        logger.dispatchRaw(0, 3917397, t);
    }

    public static void logText(String msg) {
        logger.dispatchRaw(0, 3917398, msg);
    }
}
