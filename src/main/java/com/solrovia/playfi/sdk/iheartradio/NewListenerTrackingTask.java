/*
 * Registers a new listener for a station with the tracking service. From the reply it stores the
 * ping interval and tracking name on the controller and starts the report timer that drives pings
 * needing lastRequestedName. Failures from the request or from parsing are printed and leave the
 * timer unstarted.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.util.Random;

class NewListenerTrackingTask implements Runnable {
    final IHeartRadioPlaybackManager controller;
    final String stationId;

    NewListenerTrackingTask(IHeartRadioPlaybackManager controller, String stationId) {
        this.controller = controller;
        this.stationId = stationId;
    }

    @Override
    public void run() {
        try {
            // The tracking timestamp is reset before the request is made.
            controller.trackingTimestamp = 0;
            long cacheBuster = new Random().nextLong();
            String andoTrackingResponse = controller.requestNewListenerTracking(
                    stationId,
                    "Play-Fi",
                    "",
                    "",
                    "",
                    cacheBuster);
            IHeartLogger.log(IHeartRadioPlaybackManager.LOG_TAG, IHeartRadioPlaybackManager.andoLogPrefix + " NewListenerAndoTracking: stationId:  " + stationId + ", response: " + andoTrackingResponse + ", cacheBuster " + cacheBuster);
            if (null == andoTrackingResponse) {
                return;
            }
            // Response is "<interval>,<name>"
            String split[] = andoTrackingResponse.split(",");
            // A reply without a comma, such as "30", splits into one part and returns here with
            // nothing stored.
            if (split.length <= 1) {
                return;
            }
            try {
                // For "30,abc" the interval becomes 30 and the name "abc", and any parts after the
                // second are ignored. A non-numeric interval throws before the name is set, so the
                // old name stays and the timer is not started.
                controller.reportIntervalSeconds = Integer.valueOf(split[0]);
                controller.lastRequestedName = split[1];
                controller.startReportTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
    }
}
