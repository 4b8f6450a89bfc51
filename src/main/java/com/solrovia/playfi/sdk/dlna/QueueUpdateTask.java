package com.solrovia.playfi.sdk.dlna;

/**
 * Posted on the main thread once cleanupSdk has cleared the play queue: tells the registered
 * cleanup listener to let go of what it holds for the queue.
 */
class QueueUpdateTask implements Runnable {

    final DlnaSingleton singleton;

    QueueUpdateTask(DlnaSingleton dlnaSingleton) {
        singleton = dlnaSingleton;
    }

    @Override
    public void run() {
        CleanupListener listener = singleton.eventListener;
        if (listener != null) {
            listener.release();
        }
    }
}
