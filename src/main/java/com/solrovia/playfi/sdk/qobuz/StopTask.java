/*
 * Runnable that, while holding the manager's monitor, releases the client if one is present and
 * sets it to null, so repeated runs do nothing.
 */
package com.solrovia.playfi.sdk.qobuz;

class StopTask implements Runnable {
    final QobuzManager owner;

    StopTask(QobuzManager owner) {
        this.owner = owner;
    }

    public void run() {
        synchronized (owner) {
            if (owner.mQobuzClient != null) {
                owner.mQobuzClient.release();
                owner.mQobuzClient = null;
            }
        }
    }
}
