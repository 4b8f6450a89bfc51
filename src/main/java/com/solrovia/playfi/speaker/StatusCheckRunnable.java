package com.solrovia.playfi.speaker;

import android.os.Handler;
import android.os.Looper;

/**
 * {@link Runnable} that checks the zone's state and posts the result to the main thread.
 */
class StatusCheckRunnable implements Runnable {
    final ZoneModule zoneModule;

    StatusCheckRunnable(ZoneModule zoneModule) {
        this.zoneModule = zoneModule;
    }

    @Override
    public void run() {
        // Queried on the calling thread; only the result is posted to the main looper.
        boolean skipped = zoneModule.playerManager.skipToNext(zoneModule.zone);
        // A new Handler is created on every run.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DeferredAccessRunnable(this, skipped));
    }
}
