/*
 * Static logging helpers that forward a tag and message to PlayFiController.dispatchRaw with a
 * fixed integer code chosen per method. warning and warningWithThrowable share one code, the
 * latter also passing the throwable.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class SdkLogger {

    /**
     * Resolved once at class initialization; every later call uses this same reference.
     */
    private static PlayFiController controller = PlayFiController.getInstance();

    static void info(String tag, String msg) {
        controller.dispatchRaw(0, Integer.valueOf(3917392), tag, msg);
    }

    static void warning(String tag, String msg) {
        controller.dispatchRaw(0, Integer.valueOf(3917394), tag, msg);
    }

    static void debug(String tag, String msg) {
        controller.dispatchRaw(0, Integer.valueOf(3917393), tag, msg);
    }

    static void error(String tag, String msg) {
        controller.dispatchRaw(0, Integer.valueOf(3917396), tag, msg);
    }

    static void verbose(String tag, String msg) {
        controller.dispatchRaw(0, Integer.valueOf(3917395), tag, msg);
    }

    static void warningWithThrowable(String tag, String msg, Throwable tr) {
        controller.dispatchRaw(0, Integer.valueOf(3917394), tag, msg, tr);
    }
}
