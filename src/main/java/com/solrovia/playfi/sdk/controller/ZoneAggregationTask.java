/*
 * Holds a callback and a service type so that a single onServiceType call can be queued and run
 * later on whichever thread executes this task; run does nothing else.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * A {@link java.lang.Runnable} for {@link ServiceTypeCallback} callbacks.
 *
 * @exclude
 */
class ZoneAggregationTask implements Runnable {
    final PlayFiSingleton controller;
    final ServiceTypeCallback handler;
    final ServiceAccount.ServiceType mode;

    ZoneAggregationTask(PlayFiSingleton controller, ServiceTypeCallback handler, ServiceAccount.ServiceType mode) {
        this.controller = controller;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public void run() {
        handler.onServiceType(mode);
    }
}
