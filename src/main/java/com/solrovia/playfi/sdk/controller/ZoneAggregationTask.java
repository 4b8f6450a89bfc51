package com.solrovia.playfi.sdk.controller;

/**
 * A {@link java.lang.Runnable} for {@link ServiceGroupListener} callbacks.
 *
 * @exclude
 */
class ZoneAggregationTask implements Runnable {
    final PlayFiSingleton controller;
    final ServiceGroupListener handler;
    final ServiceGroup.ServiceType mode;

    ZoneAggregationTask(PlayFiSingleton controller, ServiceGroupListener handler, ServiceGroup.ServiceType mode) {
        this.controller = controller;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public void run() {
        handler.onServiceType(mode);
    }
}
