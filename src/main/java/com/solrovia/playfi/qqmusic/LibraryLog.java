/*
 * Static log helpers that all forward to the controller's dispatchRaw with a leading 0 and a fixed
 * integer code per level. The three message levels pass tag and text as separate arguments.
 * Exceptions go as one array holding the code and the throwable.
 */
package com.solrovia.playfi.qqmusic;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Logs messages for QQ Music Library.
 *
 */
class LibraryLog {

    /**
     * Fetched once when the class loads, so every call uses the controller instance present at
     * that moment.
     */
    private static PlayFiController controller = PlayFiController.getInstance();

    static void logInfo(String tag, String msg){
        controller.dispatchRaw(0, Integer.valueOf(3917392), tag, msg);
    }

    static void logDebug(String tag, String msg){
        controller.dispatchRaw(0, Integer.valueOf(3917394), tag, msg);
    }

    static void logWarning(String tag, String msg){
        controller.dispatchRaw(0, Integer.valueOf(3917395), tag, msg);
    }

    static void logException(Throwable throwable){
        controller.dispatchRaw(0, new Object[]{Integer.valueOf(3917397), throwable});
    }
}
