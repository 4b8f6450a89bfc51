package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Routes log messages of this package through the {@link PlayFiController}.
 */
class RadioDotComLog {
    private static final PlayFiController logger = PlayFiController.getInstance();
    /**
     * Each log method passes its own fixed code to dispatchRaw. logException sends the Throwable
     * itself, with no tag or message.
     */
    static void logWarning(String TAG, String msg){
        logger.dispatchRaw(0,
                            3917492,
                            TAG,
                            msg);
    }
    static void logInfo(String TAG, String msg){
        logger.dispatchRaw(0,
                3917494,
                TAG,
                msg);
    }
    /**
     * Method to log Exceptions
     * @param e input exception
     */
    static void logException(Throwable e){
        logger.dispatchRaw(0,
                3917497,
                e);
    }

}
