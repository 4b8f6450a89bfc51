/*
 * When run, logs a warning and then saves the singleton's play queue against its streaming server.
 * If no streaming server is set, it only logs at debug level and saves nothing.
 */
package com.solrovia.playfi.sdk.dlna;

class SavePlayQueueRunnable implements Runnable {

    final DlnaSingleton singleton;

    SavePlayQueueRunnable(DlnaSingleton dlnaSingleton) {
        singleton = dlnaSingleton;
    }
    @Override
    public void run() {
        DlnaLogger.warning(DlnaSingleton.TAG, DlnaSingleton.LOG_PREFIX + "mSavePlayQueueRunnable - about to actually save");
        // The queue is read when the runnable runs, not when it is built.
        if (singleton.streamingServer != null) {
            singleton.savePlayQueue(singleton.queueController.getPlayQueue(), singleton.streamingServer);
        } else {
            DlnaLogger.debug(DlnaSingleton.TAG, DlnaSingleton.LOG_PREFIX + "mCurrentlyStreamingDeviceItem was null on mSavePlayQueueRunnable");
        }
    }
}
