/*
 * Sends one tracking ping with the controller's current name and the cache-buster chosen by the
 * timer task, then logs the reply. The name is read when this runs on its own thread, not when the
 * timer checked it, so any change made in between is picked up.
 */
package com.solrovia.playfi.sdk.iheartradio;

class PingTrackingTask implements Runnable {
    final CustomRadioPingTimerTask parent;
    final long cacheBuster;

    PingTrackingTask(CustomRadioPingTimerTask parent, long cacheBuster) {
        this.parent = parent;
        this.cacheBuster = cacheBuster;
    }

    @Override
    public void run() {
        try {
            String andoTrackingResponse = parent.controller.pingTracking(parent.controller.lastRequestedName, cacheBuster);
            IHeartLogger.log(IHeartRadioPlaybackManager.LOG_TAG, IHeartRadioPlaybackManager.andoLogPrefix + " PingAndoTracking: " + andoTrackingResponse + ", cacheBuster " + cacheBuster);
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
    }
}
