/*
 * Runnable that, while holding the manager's monitor, first calls the listener's onDone if one is
 * set, then releases the client and sets it to null, so a later run skips the release.
 */
package com.solrovia.playfi.sdk.qobuz;

class CleanupTask implements Runnable {
    final QobuzManager owner;

    CleanupTask(QobuzManager owner) {
        this.owner = owner;
    }

    public void run() {
        synchronized (owner) {
            if (owner.mListener != null) {
                owner.mListener.onDone();
            }
            if (owner.mQobuzClient != null) {
                owner.mQobuzClient.release();
                owner.mQobuzClient = null;
            }
        }
    }
}
