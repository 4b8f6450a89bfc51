package com.solrovia.playfi.sdk.radiodotcom;

/**
 * Notifies the registered callback once and then clears it.
 */
class ShutdownTask implements Runnable {
    final HttpClient service;
    ShutdownTask(HttpClient service){
        this.service = service;
    }
    @Override
    public void run() {
        // The callback is read and cleared under the service lock, so each registered callback is
        // notified at most once.
        synchronized (service){
            if (service.callback != null) {
                service.callback.onStateChanged();
                service.callback = null;
            }
        }
    }
}
