/*
 * Sends the SDK's update log messages to the PlayFiController singleton, one static method per
 * level. Each method passes 0 and a fixed integer code along with the tag and message. logError
 * and logExceptionWithMessage share one code.
 */
package com.solrovia.playfi.sdk.update;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class UpdateLog {

    /**
     * Fetched once when the class loads, so every call goes to the same controller instance.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void logVerbose(String tag, String message) {
        logger.dispatchRaw(0,Integer.valueOf(0x3BC650), tag, message);
    }

    static void logError(String tag, String message) {
        logger.dispatchRaw(0,Integer.valueOf(0x3BC652), tag, message);
    }

    static void logInfo(String tag, String message) {
        logger.dispatchRaw(0,Integer.valueOf(0x3BC651), tag, message);
    }

    static void logDebug(String tag, String message) {
        logger.dispatchRaw(0,Integer.valueOf(0x3BC654), tag, message);
    }

    static void logWarning(String tag, String message) {
        logger.dispatchRaw(0,Integer.valueOf(0x3BC653), tag, message);
    }

    static void logExceptionWithMessage(String tag, String message, Throwable ex) {
        logger.dispatchRaw(0,Integer.valueOf(0x3BC652), tag, message, ex);
    }

    static void logException(Throwable ex) {
        logger.dispatchRaw(0,Integer.valueOf(0x3BC655), ex);
    }
}
