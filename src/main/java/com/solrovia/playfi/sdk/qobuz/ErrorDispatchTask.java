/*
 * A Runnable that, when run, passes its stored QobuzError and zone to the owning session manager's
 * listener through onSessionChanged, and does nothing if no listener is set at that moment.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.ZoneId;

class ErrorDispatchTask implements Runnable {
    final QobuzSessionManager owner;
    final QobuzError error;
    final ZoneId handler;

    ErrorDispatchTask (final QobuzSessionManager owner, final QobuzError error, final ZoneId zoneId) {
        this.owner = owner;
        this.error = error;
        this.handler = zoneId;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onSessionChanged(error, handler);
        }
    }
}
