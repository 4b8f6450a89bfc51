package com.solrovia.playfi.session;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * The ErrorReporter class forwards error reports to the PlayFiController's dispatchRaw method.
 */
class ErrorReporter {
    private static PlayFiController logger = PlayFiController.getInstance();

    static void reportError(Throwable e) {
        // The fixed code and the throwable travel together as a two-element array.
        logger.dispatchRaw(0, new Object[] {Integer.valueOf(3917397), e});
    }
}
