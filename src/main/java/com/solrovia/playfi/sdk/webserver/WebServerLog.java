/*
 * Sends web server log messages to the PlayFiController instance through dispatchRaw. Each level
 * passes its own fixed integer code along with the tag and message, while logException passes only
 * its code and the throwable in an Object array.
 */
package com.solrovia.playfi.sdk.webserver;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Forwards internals logs to the main logger defined in {@link PlayFiController}
 */
class WebServerLog {

    /**
     * Fetched once when the class is initialised and reused for every message.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void logInfo( String tag, String message )
    {
        logger.dispatchRaw(0, Integer.valueOf(3917392), tag, message );
    }

    static void logDebug(String tag, String message )
    {
        logger.dispatchRaw(0, Integer.valueOf(3917393), tag, message );
    }

    static void logTrace(String tag, String message )
    {
        logger.dispatchRaw(0, Integer.valueOf(3917396), tag, message );
    }

    static void logWarning(String tag, String message )
    {
        logger.dispatchRaw(0, Integer.valueOf(3917395), tag, message );
    }

    static void logError(String tag, String message, Throwable exception )
    {
        logger.dispatchRaw(0, Integer.valueOf(3917394), tag, message, exception );
    }

    static void logException( Throwable exception )
    {
        logger.dispatchRaw(0, new Object[]{Integer.valueOf(3917397), exception} );
    }
}
