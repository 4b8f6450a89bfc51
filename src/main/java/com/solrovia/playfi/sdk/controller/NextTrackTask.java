/*
 * Asks the controller to skip a zone to its next track, then reports the outcome. The zone id
 * picks which zone gets the command. The source id, not the zone id, is what the callbacks
 * receive.
 */
package com.solrovia.playfi.sdk.controller;

class NextTrackTask implements Runnable {

    final PlayFiSingleton controller;
    final String zoneId;
    final String sourceId;

    NextTrackTask(final PlayFiSingleton service, final String zoneId, final String sourceId) {
        super();
        this.controller = service;
        this.zoneId = zoneId;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        // Only the boolean from sendTransportCommand picks the state: true gives the next-track
        // succeed state, false gives the failed state.
        OperationState event =
                this.controller.sendTransportCommand(this.zoneId, TransportControlCommand.TRANSPORT_CONTROL_NEXT_REQUEST) ? OperationState.STATE_RTC_NEXT_TRACK_SUCCEED : OperationState.STATE_RTC_NEXT_TRACK_FAILED;

        this.controller.notifyCallbacks(event, this.sourceId);
    }
}
