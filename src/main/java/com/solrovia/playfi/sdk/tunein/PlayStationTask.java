/*
 * Decides how playback continues for a zone when run. It first plays the controller's pending
 * URLs, taking metadata from the podcast data set for podcasts and from the station data set
 * otherwise. If that fails, or there are no URLs, it falls back to the pending end points through
 * startChildPlayback with the current child. When neither path is open, it dispatches
 * PLAYBACK_ERROR to the zone and marks playback inactive. All controller fields are read when the
 * task runs.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

/**
 * Runnable task that executes the playback functionality for the controller.
 */
class PlayStationTask implements Runnable {

    final TuneInSingleton controller;
    final ZoneId handler;

    PlayStationTask(TuneInSingleton controller, ZoneId handler){
        this.controller = controller;
        this.handler = handler;
    }
    @Override
    public void run(){
        if(controller.pendingUrls != null && !controller.pendingUrls.isEmpty()) {
            FileCheckError result;
            try {
                // The podcast branch passes the header title, the secondary guide id and title,
                // and the primary title and image. Any other source type takes the station branch,
                // which passes the primary title twice along with its guide id, subtitle and
                // image.
                result = controller.sourceType == MediaSourceType.TUNEIN_PODCAST ? controller.playPendingUrls(controller.getPodcastDataSet().getHeaderTitle(), controller.getPodcastDataSet().getSecondary().getGuideId(), controller.getPodcastDataSet().getSecondary().getTitle(), controller.getPodcastDataSet().getPrimary().getTitle(), controller.getPodcastDataSet().getPrimary().getImage(), MediaSourceType.TUNEIN_PODCAST, handler)
                        : controller.playPendingUrls(controller.getStationDataSet().getPrimary().getTitle(), controller.getStationDataSet().getPrimary().getGuideId(), controller.getStationDataSet().getPrimary().getTitle(), controller.getStationDataSet().getPrimary().getSubtitle(), controller.getStationDataSet().getPrimary().getImage(), MediaSourceType.TUNEIN_STATION, handler);
            }catch (TuneInException e) {
                e.printStackTrace();
                // An exception is mapped to INVALID_URL so it takes the same fallback as any other
                // failed URL check.
                result = FileCheckError.INVALID_URL;
            }
            // If the URLs fail and no end points are pending, PLAYBACK_ERROR is dispatched and
            // playback is cancelled.
            if (result != FileCheckError.NO_ERROR) {
                // On failure, fall back to the pending end points.
                if (controller.pendingEndPoints != null && !controller.pendingEndPoints.isEmpty())
                    controller.startChildPlayback(controller.getChild(), handler);
                else {
                    // Reached when the URLs failed and the end point list is null or empty.
                    TuneInCallbackManager.getInstance().dispatchResult(TuneInErrorCode.PLAYBACK_ERROR, handler);
                    controller.setPlaybackActive(false, handler);
                }
            }
        }else{
            // Example: an empty URL list with two pending end points skips URL playback and goes
            // straight to startChildPlayback.
            if (controller.pendingEndPoints != null && !controller.pendingEndPoints.isEmpty())
                controller.startChildPlayback(controller.getChild(), handler);
            else {
                TuneInCallbackManager.getInstance().dispatchResult(TuneInErrorCode.PLAYBACK_ERROR, handler);
                controller.setPlaybackActive(false, handler);
            }
        }

    }

}
