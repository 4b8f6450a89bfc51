/*
 * Runnable that captures a report phase, track, position and notify flag when it is built and,
 * when run, passes them to the manager's reportStreaming, so a streaming report can be deferred to
 * whatever executes it.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.qobuz.models.Track;

class TrackEventTask implements Runnable {
    final QobuzManager owner;
    final QobuzTypes.ReportPhase intent;
    final Track track;
    final int position;
    final boolean notifyListeners;

    TrackEventTask(QobuzManager owner, QobuzTypes.ReportPhase intent,
                   Track track, int position, boolean notifyListeners) {
        this.owner = owner;
        this.intent = intent;
        this.track = track;
        this.position = position;
        this.notifyListeners = notifyListeners;
    }

    public void run() {
        owner.reportStreaming(intent, track, position, notifyListeners);
    }
}
