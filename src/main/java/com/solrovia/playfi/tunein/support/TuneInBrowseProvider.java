/*
 * Builds SlingData transfer payloads for TuneIn stations and podcasts, either from what a zone is
 * playing now or from a saved preset. isSupported accepts the two TuneIn source types. Both
 * createTransfer overloads return null for any other source type, so callers must handle null. The
 * zone overload reads song metadata from the PlayerManager singleton. The preset overload parses
 * the preset's extra data into a Child through the UI-side TuneInManager. Both take the service
 * icon from AppSession and use an empty string when it is null.
 */
package com.solrovia.playfi.tunein.support;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import java.util.List;

public class TuneInBrowseProvider implements TransferPlaybackFactory {

    @Override
    public boolean isSupported(MediaSourceType source) {
        // Only TUNEIN_PODCAST and TUNEIN_STATION return true; every other value falls to default,
        // and a null source throws from the switch.
        switch (source) {
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                return true;
            default:
                return false;
        }
    }

    @Override
    public SlingData createTransfer(ZoneId playFromId, MediaSourceType mediaSourceGroup,
                                    String username, List<String> playTo) {
        // Stays null when the zone has no playable song or the source type matches neither case
        // below.
        SlingData slingData = null;

        PlayerManager controller = PlayerManager.getInstance();
        // A missing song is not an exception here; it leads to the error log and a null return.
        SongMetadata metaData = controller.getPlayableSong(playFromId);
        if (metaData != null) {
            String serviceName = mediaSourceGroup.getLabel();
            String serviceId = metaData.getContainerId();
            String serviceUrl = metaData.getContainerName();
            String albumArt = metaData.getAlbumArtURI();
            String songTitle = metaData.getSongName();
            String songArtist = metaData.getArtistName();
            String songInfo = metaData.getExtra();
            // Zone transfers always send an empty content field.
            String content = "";
            String serviceIcon =
                AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.TUNEIN);
            switch (mediaSourceGroup) {
                case TUNEIN_STATION:

                    slingData = new SlingData(username, playTo, serviceName, content, serviceIcon == null ? "" :
                            serviceIcon,
                            serviceId, serviceUrl, albumArt, songArtist, "", songTitle, "",
                            songInfo);
                    break;
                case TUNEIN_PODCAST:
                    // Only podcasts use the longer constructor, which takes two more ints: 0 and
                    // the value getDuration returns for the source zone. Stations omit both.
                    int currentPosition = controller.getDuration(playFromId);

                    slingData = new SlingData(username, playTo, serviceName, content, serviceIcon == null ? "" :
                            serviceIcon,
                            serviceId, serviceUrl, albumArt, songArtist, "", songTitle, "",
                            songInfo, 0, currentPosition);
                    break;
            }
        } else {
            Logger.error("TuneInSlingUtil", "metaData was NULL!");
        }
        return slingData;
    }

    @Override
    public SlingData createTransfer(PresetRecord preset, MediaSourceType mediaSourceGroup,
                                    String deviceId, List<String> slingTo) {
        SlingData slingData = null;

        String serviceName = mediaSourceGroup.getLabel();
        String serviceIcon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.TUNEIN);

        switch (mediaSourceGroup) {
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                // The preset's extra data must parse into a Child; when parseChild returns null,
                // no transfer is built and null is returned.
                String extraData = preset.getExtraData();
                Child item = com.solrovia.playfi.tunein.ui.TuneInManager.getInstance().parseChild(extraData);
                if (item != null) {
                    // In the constructor below, the preset username fills the content slot, the
                    // guide id and title fill the service id and URL slots, every track field is
                    // empty, and both trailing ints are zero.
                    String guideId = item.getGuideId();
                    String containerName = item.getTitle();

                    // Create the SlingData for this request.
                    slingData = new SlingData(deviceId, slingTo, serviceName, preset.getUsername(), serviceIcon == null
                            ? "" : serviceIcon, guideId, containerName, "", "", "", "", "", "", 0, 0);
                }
                break;
        }

        return slingData;
    }
}
