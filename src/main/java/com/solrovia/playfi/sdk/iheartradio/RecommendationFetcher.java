/*
 * Fetches live radio recommendations for a station. Only when at least one id comes back does it
 * append the ids to the controller's recommendedStationIds, enable scanning on the station and
 * make it the current live station. A null or empty result leaves the station and the controller
 * unchanged. Ids are appended without first clearing earlier ones.
 */
package com.solrovia.playfi.sdk.iheartradio;

class RecommendationFetcher implements Runnable {
    final IHeartRadioPlaybackManager controller;
    final LiveStation station;

    RecommendationFetcher(IHeartRadioPlaybackManager controller, LiveStation station) {
        this.controller = controller;
        this.station = station;
    }

    @Override
    public void run() {
        try {
            LiveRadioStationRecommendation thisStationRecommendation = controller.getLiveRadioRecommendation(station.getId());
            if (null != thisStationRecommendation && null != thisStationRecommendation.getLiveRadioStationRecs() && thisStationRecommendation.getLiveRadioStationRecs().length > 0) {
                for (int eachRecommendationId : thisStationRecommendation.getLiveRadioStationRecs()) {
                    controller.recommendedStationIds.add(eachRecommendationId);
                }
                station.setScanEnabled(true);
                controller.setCurrentLiveStation(station);
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
    }
}
