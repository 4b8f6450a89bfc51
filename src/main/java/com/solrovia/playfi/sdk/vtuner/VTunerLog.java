package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * This class is a utility log class to print out logs in the vtuner package.
 */
class VTunerLog {
    /**
     * Fetched once when the class loads. Every level goes through this controller.
     */
    private static PlayFiController controller = PlayFiController.getInstance();

    VTunerLog() {

    }

    /**
     * Logs an INFO level message through the controller.
     *
     * @param tag   tag associated with this message, typically the top level module associated with
     *              this message
     * @param msg   INFO level message
     */
    static void info(String tag, String msg) {
        // info, debug and warning differ only in the code passed as the second argument.
        controller.dispatchRaw(0, 3917392, tag, msg);
    }

    /**
     * Logs a DEBUG level message through the controller.
     *
     * @param tag   tag associated with this message, typically the top level module associated with
     *              this message
     * @param msg   DEBUG level message
     */
    static void debug(String tag, String msg) {
        controller.dispatchRaw(0, 3917394, tag, msg);
    }

    /**
     * Logs a WARNING level message through the controller.
     *
     * @param tag   tag associated with this message, typically the top level module associated with
     *              this message
     * @param msg   WARNING level message
     */
    static void warning(String tag, String msg) {
        controller.dispatchRaw(0, 3917393, tag, msg);
    }

    /**
     * Logs an ERROR level stack trace through the controller.
     *
     * @param t   Throwable object representing an error
     */
    static void error(Throwable t) {
        // Unlike the other levels, error passes its code together with the throwable in one array.
        controller.dispatchRaw(0, new Object[]{3917397, t});
    }
}
