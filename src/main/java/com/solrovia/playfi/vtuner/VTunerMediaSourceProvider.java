/*
 * Builds the payload that hands vTuner playback to another device, either from what a zone is
 * playing now or from a saved preset. The zone variant reads the playable song from the player
 * manager and copies its container id, names and art into a SlingData. The preset variant decodes
 * the station stored in the preset's extra data. Both put in the service icon URL from the
 * session, using an empty string when it is null. Both return null when the type is not handled or
 * no song or station is available.
 */
package com.solrovia.playfi.vtuner;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.vtuner.ui.VtunerManager;

import java.util.List;

/**
 * {@link TransferPlaybackFactory} implementation for VTuner.
 */
public class VTunerMediaSourceProvider implements TransferPlaybackFactory {

    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        // Every media source type other than VTUNER_RADIO falls through to false.
        switch (mediaSourceType) {
            case VTUNER_RADIO:
                return true;
        }
        return false;
    }

    @Override
    public SlingData createTransfer(ZoneId zone, MediaSourceType mediaSourceType, String targetDeviceHardwareSerial, List<String> peers) {
        PlayerManager playerFacade = PlayerManager.getInstance();

        String hostedServiceImageUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.VTUNER);

        SongMetadata song;
        switch (mediaSourceType) {
            case VTUNER_RADIO:
                song = playerFacade.getPlayableSong(zone);
                if (song != null) {
                    String containerId = song.getContainerId();
                    String trackName = song.getSongName();
                    String artistName = song.getArtistName();
                    String albumName = song.getAlbumName();
                    String albumArtUrl = song.getAlbumArtURI();
                    String sourceType = mediaSourceType.getLabel();
                    // Radio passes the song name twice, as the seventh and last arguments, and
                    // leaves the fourth argument empty.
                    return new SlingData(targetDeviceHardwareSerial,
                            peers,
                            sourceType,
                            "",
                            hostedServiceImageUrl != null ? hostedServiceImageUrl : "",
                            containerId,
                            trackName,
                            albumArtUrl,
                            artistName,
                            albumName,
                            trackName);
                }
                // A null song drops out of the switch to the null return below.
                break;
            case VTUNER_PODCAST:
                song = playerFacade.getPlayableSong(zone);
                if (song != null) {
                    String containerId = song.getContainerId();
                    String trackName = song.getSongName();
                    String artistName = song.getArtistName();
                    String albumName = song.getAlbumName();
                    String albumArtUrl = song.getAlbumArtURI();
                    String sourceType = mediaSourceType.getLabel();
                    // Unlike radio, the podcast payload leaves the seventh argument empty and
                    // passes the song name only as the last argument.
                    return new SlingData(targetDeviceHardwareSerial,
                            peers,
                            sourceType,
                            "",
                            hostedServiceImageUrl != null ? hostedServiceImageUrl : "",
                            containerId,
                            "",
                            albumArtUrl,
                            artistName,
                            albumName,
                            trackName);
                }
                break;
        }

        return null;
    }

    @Override
    public SlingData createTransfer(PresetRecord presetRecord, MediaSourceType mediaSourceType, String targetDeviceHardwareSerial, List<String> peers) {
        switch (mediaSourceType) {
            case VTUNER_RADIO:
                String hostedServiceImageUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.VTUNER);
                VtunerManager vtunerManager = VtunerManager.getInstance();
                // The station is decoded using the source type stored by label in the preset, not
                // the requested mediaSourceType. A null result gives no payload.
                VtunerStation vtunerStation = (VtunerStation) vtunerManager.fromJson(presetRecord.getExtraData(), MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription()));
                if (vtunerStation != null) {
                    String sourceType = mediaSourceType.getLabel();
                    // Uses a non-blank station name, else the title: a name of "  " with the title
                    // "Jazz FM" yields "Jazz FM".
                    String album = org.apache.commons.lang3.StringUtils.isNotBlank(vtunerStation.getStationName()) ? vtunerStation.getStationName() : vtunerStation.getTitle();
                    // The station id takes the place of the song name from the zone variant,
                    // filling both the seventh and last arguments.
                    String trackName = vtunerStation.getStationId();
                    String artistName = vtunerStation.getArtistName();
                    String albumName = vtunerStation.getAlbumName();
                    // Uses the logo URL if it is not blank, else a non-blank image URL, else an
                    // empty string, so the art argument is never null.
                    String albumArtUrl = org.apache.commons.lang3.StringUtils.isBlank(vtunerStation.getLogoUrl()) ?
                            (org.apache.commons.lang3.StringUtils.isNotBlank(vtunerStation.getImageUrl()) ? vtunerStation.getImageUrl() : "") : vtunerStation.getLogoUrl();
                    // Here the preset's username fills the fourth argument, and the station or
                    // title name sits where the zone variant puts the container id.
                    return new SlingData(targetDeviceHardwareSerial,
                            peers,
                            sourceType,
                            presetRecord.getUsername(),
                            hostedServiceImageUrl != null ? hostedServiceImageUrl : "",
                            album,
                            trackName,
                            albumArtUrl,
                            artistName,
                            albumName,
                            trackName);
                }
                break;
        }

        return null;
    }
}
