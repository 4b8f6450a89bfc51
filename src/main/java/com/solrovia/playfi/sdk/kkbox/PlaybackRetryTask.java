package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Queues the current source for the given zone; if that fails, the zone's playback is reset instead.
 */
class PlaybackRetryTask implements Runnable {

    final PlayFiKKBoxSingleton kkboxService;
    final ZoneId listener;

    PlaybackRetryTask(PlayFiKKBoxSingleton kkboxService, ZoneId listener) {
        this.kkboxService = kkboxService;
        this.listener = listener;
    }

    @Override
    public void run() {

        try {
            // currentSource is read when the task runs, not when it was created.
            boolean result;
            try {
                result = kkboxService.startPlayback(kkboxService.getCurrentSource(), false, listener);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            if (!result) {
            	// Reached when startPlayback returns false or throws; either way the zone's playback
            	// is reset.
            	kkboxService.resetPlayback(listener);
            }

        } catch (Exception e) {
            // Any exception from the reset is printed and dropped, so whoever runs the task
            // never sees a failure.
            e.printStackTrace();
        }
    }
}
