/*
 * Timer task that sets the controller's audioReady flag to true once its scheduled delay has
 * elapsed.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.util.TimerTask;

class TimeoutFlagTask extends TimerTask {
    final VtunerController controller;

    TimeoutFlagTask(VtunerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.audioReady = true;
    }
}
