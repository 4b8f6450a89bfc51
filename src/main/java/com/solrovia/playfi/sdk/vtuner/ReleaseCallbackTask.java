/*
 * Calls the controller listener's onFinished2 once and then clears the listener, so a later run
 * does nothing until a new listener is set.
 */
package com.solrovia.playfi.sdk.vtuner;

class ReleaseCallbackTask implements Runnable {
    final VtunerController controller;

    ReleaseCallbackTask(VtunerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.listener != null) {
            controller.listener.onFinished2();
            controller.listener = null;
        }
    }
}
