/*
 * Forwards log messages and throwables to the shared PlayFiController through dispatchRaw, each
 * with its own fixed numeric code.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class SoundMachineLogger {

    /**
     * Fetched once, when this class is initialized.
     */
    private static final PlayFiController logger = PlayFiController.getInstance();

    static void logMessage(String tag, String message) {

        logger.dispatchRaw(0, 3917392, tag, message);
    }

    static void logException(Throwable exception) {

        logger.dispatchRaw(0, new Object[]{3917397, exception});
    }
}
