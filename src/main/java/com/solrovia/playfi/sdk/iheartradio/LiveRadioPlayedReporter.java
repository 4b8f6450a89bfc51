/*
 * Reports the current live station as played, then refreshes live radio data by market for the
 * same station id. If the current player type is custom radio, it first stops the report timer. An
 * IHeartRadioException from the report skips the market refresh and is only printed.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.player.MediaSourceType;

class LiveRadioPlayedReporter implements Runnable {
    final IHeartRadioPlaybackManager controller;

    LiveRadioPlayedReporter(IHeartRadioPlaybackManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            if (controller.currentPlayerType == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO) {
                controller.stopReportTimer();
            }
            controller.reportLiveStationPlayed(PlayedFromType.PLAYED_FROM_TYPE_LIVE_RADIO.getValue(), String.valueOf(controller.getCurrentLiveStation().getId()));
            controller.getLiveRadioByMarket(controller.getCurrentLiveStation().getId(), true);
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
    }
}
