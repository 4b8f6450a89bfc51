/*
 * Static logging helpers that send Dropbox messages and errors to the shared PlayFiController
 * through dispatchRaw, each with its own fixed numeric code.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class DropboxLogger {

    /**
     * Fetched once when the class loads and shared by all three methods.
     */
    private static PlayFiController controller = PlayFiController.getInstance();

    static void logInfo(String aClass, String message) {
        controller.dispatchRaw(0, 3917392, aClass, message);
    }

    static void logDebug(String aClass, String message) {
        controller.dispatchRaw(0, 3917393, aClass, message);
    }

    static void logError(Throwable throwable) {
        controller.dispatchRaw(0, 3917397, throwable);
    }
}
