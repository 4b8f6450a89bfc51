/*
 * Runnable wrapper that lets a handler post a call to the service's processNextSetup; it holds no
 * state of its own.
 */
package com.solrovia.playfi.surroundsound.setup;

/**
 * Processes the next setup step
 */
class RearSetupStepTask implements Runnable {

    final RearSetupNotificationService service;

    RearSetupStepTask(RearSetupNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.processNextSetup();
    }

}
