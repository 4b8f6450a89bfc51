/*
 * Defers a registration request: run passes the manager's application context and the stored force
 * flag to SnsEndpointManager.requestRegistration.
 */
package com.solrovia.playfi.pushnotification;

class RegistrationRunnable implements Runnable {
    final boolean forceRegistration;
    final SnsEndpointManager registry;

    RegistrationRunnable(SnsEndpointManager manager, boolean force) {
        registry = manager;
        forceRegistration = force;
    }

    @Override
    public void run() {
        SnsEndpointManager.requestRegistration(registry.appContext, forceRegistration);
    }
}
