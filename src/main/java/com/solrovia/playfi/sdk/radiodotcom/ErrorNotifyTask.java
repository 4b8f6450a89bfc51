/*
 * Runnable that carries an error code and a zone; when run, it passes both to the station-change
 * callback of the given StationSessionManager's listener, which is read at run time, not at
 * construction.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Task to notify listeners with error data.
 *
 */

class ErrorNotifyTask implements Runnable {

    final StationSessionManager notifier;
    final RadioDotComErrorCode error;
    final ZoneId controller;

    ErrorNotifyTask(final StationSessionManager notifier, final RadioDotComErrorCode error, final ZoneId controller) {
        this.notifier = notifier;
        this.error = error;
        this.controller = controller;
    }

    @Override
    public void run() {
        notifier.listener.onStationChanged(error, controller);
    }
}
