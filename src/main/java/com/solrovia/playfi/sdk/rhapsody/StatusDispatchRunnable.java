/*
 * Carries one status and zone, captured at posting time, to the notifier's listener; the listener
 * is read again when run, so one cleared meanwhile gets nothing.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.ZoneId;

class StatusDispatchRunnable implements Runnable {
    final RhapsodyStatusNotifier owner;
    final RhapsodyErrorCode status;
    final ZoneId data;

    StatusDispatchRunnable(RhapsodyStatusNotifier notifier, RhapsodyErrorCode status, ZoneId data) {
        this.owner = notifier;
        this.status = status;
        this.data = data;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onStatusChanged(status, data);
        }
    }
}
