/*
 * Builds SlingData payloads that move a Pandora station to another zone, either from the station
 * queued in the shared PlaybackManager or from a preset record's stored JSON. Both createTransfer
 * overloads map station token, name and description to the track id, track name and artist fields,
 * and leave stream URL, queue position and the last field empty. They differ only in where the
 * station comes from and what fills the account field: the live session id or the preset's
 * username. Any source type other than PANDORA_MEDIA, or a missing station, yields null.
 */
package com.solrovia.playfi.pandora;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.pandora.ui.PandoraManager;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sling.data.SlingData;

import java.util.List;

/**
 * Class that implements the TransferPlaybackFactory interface to create Pandora-specific playback transfer objects.
 */
public class PandoraSourceProvider implements TransferPlaybackFactory {
    //**********************************************************************************************************
    // Interface Implementations
    //**********************************************************************************************************
    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        switch (mediaSourceType) {
            case PANDORA_MEDIA:
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public SlingData createTransfer(ZoneId fromZone, MediaSourceType mediaSourceType, String toZone, List<String> groupZones) {
        // Stays null unless the PANDORA_MEDIA branch finds a queued station, so callers must
        // handle a null result.
        SlingData slingData = null;

        switch (mediaSourceType) {
            case PANDORA_MEDIA:
                // create the sling with all correct content, using the current 'active' queue loaded into the PlaybackManager
                PlaybackManager userSession = PlaybackManager.getInstance();
                Station2 station = userSession.getQueue();

                String dataServiceIconUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.PANDORA);

                // With nothing queued the switch is left early and null is returned; the icon
                // lookup above has already run by then.
                if (station == null) {
                    // Do nothing if there is nothing to sling
                    break;
                }

                String serviceStringName = mediaSourceType.getLabel();
                String trackUuid = station.getToken();
                String trackName = station.getName();
                String artistName = station.getDescription();
                String streamUrl = "";
                String queuePosition = "";

                // The session id from PlaybackManager fills the account slot, and a null icon URL
                // becomes an empty string.
                slingData = new SlingData(toZone, groupZones, serviceStringName, userSession.getSessionId(),
                        dataServiceIconUrl == null ? "" : dataServiceIconUrl, trackUuid, trackName, artistName, streamUrl,
                        queuePosition,
                        ""
                        );

                break;

            default:
                break;
        }

        return slingData;
    }

    @Override
    public SlingData createTransfer(PresetRecord presetRecord, MediaSourceType mediaSourceType, String toZone, List<String> groupZones) {
        SlingData slingData = null;

        switch (mediaSourceType) {
            case PANDORA_MEDIA:
                String dataServiceIconUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.PANDORA);

                // the extra data is the serialized json data for the station. De-serialize into Station2
                PandoraManager pandoraManager = PandoraManager.getInstance();
                // The station is parsed from the preset's extra data rather than taken from the
                // live queue; a null parse result leaves slingData null.
                Station2 station = pandoraManager.fromJson(presetRecord.getExtraData());

                if (station != null) {
                    String serviceStringName = mediaSourceType.getLabel();
                    String trackUuid = station.getToken();
                    String trackName = station.getName();
                    String artistName = station.getDescription();
                    String streamUrl = "";
                    String queuePosition = "";

                    // The preset's stored username fills the account slot that the other overload
                    // fills with the session id.
                    slingData = new SlingData(toZone, groupZones, serviceStringName, presetRecord.getUsername(),
                            dataServiceIconUrl == null ? "" : dataServiceIconUrl, trackUuid, trackName, artistName, streamUrl,
                            queuePosition,
                            ""
                    );
                }

                break;

            default:
                break;
        }

        return slingData;
    }
}
