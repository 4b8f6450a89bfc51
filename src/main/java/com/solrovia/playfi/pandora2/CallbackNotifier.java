/*
 * Calls the controller listener's onFinished while holding the controller's lock, and does nothing
 * when no listener is set.
 */
package com.solrovia.playfi.pandora2;

class CallbackNotifier implements Runnable {
    final PandoraSingleton controller;

    CallbackNotifier(PandoraSingleton instance) {
        controller = instance;
    }

    public void run() {
        synchronized(controller) {
            if(controller.listener != null) {
                controller.listener.onFinished();
            }
        }
    }
}
