/*
 * Runnable that, when run, asks its controller to measure the audio level.
 */
package com.solrovia.playfi.sdk.vtuner;

class ServiceStartTask implements Runnable {
    final VtunerController controller;

    ServiceStartTask(VtunerController controller) {
        this.controller = controller;
    }


    public void run() {
        controller.measureAudioLevel();
    }
}
