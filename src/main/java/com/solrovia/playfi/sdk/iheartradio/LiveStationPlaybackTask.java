/*
 * Starts a live station on a zone by trying stream URLs until one plays. Each pass reads the
 * current station and URL type from the controller, has the controller resolve a URL, and gives it
 * to the zone's player together with display metadata. On success it writes the station and URL
 * back to the controller and starts playback reporting. It stops on success, on a missing URL or
 * INVALID type before an attempt, or on an INVALID type after a failed attempt.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

class LiveStationPlaybackTask implements Runnable {
    final IHeartRadioPlaybackManager controller;
    final ZoneId callback;
    final PlayerManager player;

    LiveStationPlaybackTask(IHeartRadioPlaybackManager controller, ZoneId callback, PlayerManager player) {
        this.controller = controller;
        this.callback = callback;
        this.player = player;
    }

    @Override
    public void run() {
        LiveStation station;
        String url;
        // Try each available stream URL of the station until one starts playing
        while (true) {
            station = controller.getCurrentLiveStation();
            url = controller.resolvePlaybackUrl(controller.playbackUrlType, station);
            // Both failure cases publish IHEARTRADIO_PLAYBACK_ERROR for the zone and pass recovery
            // to handlePlaybackFailure with false before any stream is started.
            if (url == null || controller.playbackUrlType == IHeartRadioPlaybackManager.StreamFormat.INVALID) {
                IHeartRadioManager.getInstance().publishStatus(IHeartRadioError.IHEARTRADIO_PLAYBACK_ERROR, callback);
                controller.handlePlaybackFailure(false, callback);
                return;
            }
            String stationDisplayName = station.getName();
            String stationDescription = station.getDescription();
            // The image URL is built from the station id alone as a large live-station image and
            // is used for both the log line and startStream.
            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_LARGE);
            IHeartLogger.log("preset", "stationName = " + stationDisplayName + " stationId = " + station.getId() +
                    "" + "UserName = " + controller.getUserId() + " trackName = " + "EMPTY" +
                    " artistName = " + stationDescription + " albumName = " + "EMPTY" +
                    " albumArtUrl = " + imageUrl + " nextPlaybackUrl = " + url);
            // The zone's player hands the stream's tags (the song playing) to the controller.
            player.dispatchZoneCommand(callback, 391741, new Object[]{IHeartRadioController.getInstance()});
            // Argument order: URL, station name, station id as text, user id, station name again,
            // description, an empty string, image URL, source kind and zone.
            FileCheckError error = player.startStream(url,
                    stationDisplayName,
                    "" + station.getId(),
                    controller.getUserId(),
                    stationDisplayName,
                    stationDescription,
                    "",
                    imageUrl,
                    MediaSourceType.IHEARTRADIO_LIVE_RADIO,
                    callback);
            IHeartLogger.log(IHeartRadioPlaybackManager.LOG_TAG, "============================= FORMAT ERROR = " + error);
            // Only NO_ERROR counts as success; any other result is logged and falls through to the
            // INVALID check below.
            if (FileCheckError.NO_ERROR == error) {
                IHeartLogger.log(IHeartRadioPlaybackManager.LOG_TAG, IHeartRadioPlaybackManager.playbackLogPrefix + "playback started with , URL= " + url);
                IHeartLogger.log(IHeartRadioPlaybackManager.LOG_TAG, IHeartRadioPlaybackManager.playbackLogPrefix + "type: " + controller.playbackUrlType.getValue());
                // The controller's player type, retry state, pls URL list, station and now-playing
                // URL are all updated before notifyStationChanged and startPlaybackReport run, so
                // both see the new station.
                controller.activePlayerType = MediaSourceType.IHEARTRADIO_LIVE_RADIO;
                controller.resetRetry();
                controller.plsUrls.clear();
                station.setNowPlayingUrl(url);
                controller.setCurrentLiveStation(station);
                controller.setActiveZone(null);
                controller.notifyStationChanged(station);
                controller.startPlaybackReport(callback);
                break;
            } else {
                IHeartLogger.logDebug(IHeartRadioPlaybackManager.LOG_TAG, IHeartRadioPlaybackManager.singletonLogPrefix + "Failed! Try next url ");
            }
            // A failed attempt with an INVALID type leaves the loop without publishing an error or
            // calling handlePlaybackFailure, unlike the check at the top of the loop.
            if (controller.playbackUrlType == IHeartRadioPlaybackManager.StreamFormat.INVALID) {
                break;
            }
        }
    }
}
