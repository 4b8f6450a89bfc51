/*
 * Polls now-playing data for the current radio station each time a timer fires and sends changed
 * track details to the player. A run first checks that a station is set and that the controller's
 * source is a radio station, and stops the timer if not. Otherwise it fetches the station's event,
 * skips it when the title is blank or unchanged, and else stores the new event data in the shared
 * client and dispatches a SongMetadata built from it.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.radiodotcom.models.CurrentEventData;
import com.solrovia.playfi.sdk.radiodotcom.models.Event;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;

import java.util.TimerTask;

/**
 * Periodically fetches the now playing metadata of the current station and pushes new song info to the player.
 */
class MetadataUpdateTask extends TimerTask {
    /**
     * Every read and write goes through this client (its station, player manager, controller and
     * stored event data), so the task holds no state of its own.
     */
    final HttpClient service;
    MetadataUpdateTask(HttpClient service){
        this.service = service;
    }
    @Override
    public void run() {
        try {
            if(service.getStation() != null && service.playerManager.getSourceKind(service.controller) == MediaSourceType.RADIODOTCOM_STATION) {
                Station station = service.getStation();
                Event ev = service.fetchEvent(station.getID(), "");
                if(ev == null || ev.getCurrentEventData() == null) return;
                CurrentEventData currentEventData = ev.getCurrentEventData();
                // Example: if the stored title is "Song A" and the fetch returns "Song A" again,
                // the run ends here; a blank title also ends it, so stored data is never replaced
                // by an empty title.
                if(org.apache.commons.lang3.StringUtils.isBlank(currentEventData.getTitle()) || (service.getCurrentEventData()!=null && currentEventData.getTitle()!=null && currentEventData.getTitle().equals(service.getCurrentEventData().getTitle()))){
                    RadioDotComLog.logInfo("PlayFiRadioDotComSingleton", "Metadata for this track is already fetched. Hope so \uD83E\uDD1E\uD83C\uDFFC");
                    return;
                }
                // Stored before the dispatch, so the next run compares against this title even if
                // building or sending the metadata throws.
                service.setCurrentEventData(currentEventData);
                SongMetadata songMetadata = new SongMetadata(service.playerManager.getPlayableSong(service.controller).getSongURI(),
                        station.getName(),
                        "" + station.getID(),
                        "",
                        currentEventData.getTitle(),
                        currentEventData.getArtist(),
                        currentEventData.getAlbum(),
                        currentEventData.getImageURL());
                // send the new song info to the player
                service.playerManager.dispatchZoneCommand(service.controller, 9932694,
                        new Object[]{songMetadata, service.sourceType});
            }else{
                RadioDotComLog.logWarning("PlayFiRadioDotComSingleton", "stop meta data update timer as now playing station is null or current audio content source is not radio station...");
                service.stopTimer();
            }
        } catch (RadioDotComException e) {
            RadioDotComLog.logWarning("PlayFiRadioDotComSingleton", "Unable to fetch nowplaying station metadata...");
        }
    }
}
