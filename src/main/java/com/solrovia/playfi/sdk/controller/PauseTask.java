/*
 * Sends a pause command to one zone through the controller and passes the result to its callbacks.
 * The zone id routes the command, while the source id labels the reported outcome.
 */
package com.solrovia.playfi.sdk.controller;

class PauseTask implements Runnable {

    final PlayFiSingleton controller;
    final String zoneId;
    final String sourceId;

    PauseTask(final PlayFiSingleton service, final String zoneId, final String sourceId) {
        super();
        this.controller = service;
        this.zoneId = zoneId;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        // A false return from sendTransportCommand is reported as the pause failed state; nothing
        // is retried.
        OperationState event =
                this.controller.sendTransportCommand(this.zoneId, TransportControlCommand.TRANSPORT_CONTROL_PAUSE_REQUEST) ? OperationState.STATE_RTC_PAUSE_SUCCEED : OperationState.STATE_RTC_PAUSE_FAILED;

        this.controller.notifyCallbacks(event, this.sourceId);
    }
}
