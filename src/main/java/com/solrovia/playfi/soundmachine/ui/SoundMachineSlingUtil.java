/*
 * Builds SlingData records that describe SoundMachine playback for transfer to another zone,
 * either from what a source zone is playing or from a saved preset. Both paths take a station id
 * and name from a Playlist or Mix item. They then add the service label, logo URL and user name,
 * and leave unused fields empty or zero. The live path also reads duration, song URI and album art
 * from PlayerManager. The preset path instead parses the preset's extra data through
 * SoundMachineManager.fromJson. Other source types give null.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import java.util.HashMap;
import java.util.List;

/**
 * Utility class for handling typical SoundMachine Sling actions.
 */
public class SoundMachineSlingUtil implements TransferPlaybackFactory {

    private final static String CLASS_NAME = "SoundMachineSlingUtil";

    /**
     * Returns true if this class can create transfer data for the given source type.
     *
     * @param type The source type being tested for support.
     * @return true if this class supports transfers for the given source type.
     */
    @Override
    public boolean isSupported(MediaSourceType type) {
        switch (type) {
            case SOUNDMACHINE_MEDIA:
                return true;
            default:
                return false;
        }
    }

    @Override
    public SlingData createTransfer(ZoneId sourceZoneId, MediaSourceType type, String destinationZoneId, List<String> zoneAttachments) {

        SlingData slingData;

        switch (type) {
            case SOUNDMACHINE_MEDIA:

                com.solrovia.playfi.sdk.soundmachine.SoundMachineManager soundMachine = com.solrovia.playfi.sdk.soundmachine.SoundMachineManager.getInstance();
                Object item = soundMachine.getCurrentItem();
                HashMap<String, String> settings = soundMachine.getStoredCredentials();
                // The user name comes from the SDK's stored credentials. If there are no
                // credentials, the name is empty, or nothing is playing, no transfer is built.
                String username = settings != null ? settings.get("com.solrovia.playfi.sdk.soundmachine.username") : null;
                String stationId = "";
                String stationMame = "";

                if (item == null || TextUtils.isEmpty(username)) {
                    return null;
                }

                // An item that is neither a Playlist nor a Mix only logs an error, and a transfer
                // is still built with an empty station id and name.
                if (item instanceof Playlist) {
                    stationId = ((Playlist) item).getId();
                    stationMame = ((Playlist) item).getName();
                }

                else if (item instanceof Mix) {
                    stationId = ((Mix) item).getId();
                    stationMame = ((Mix) item).getName();
                } else {
                    Logger.error(CLASS_NAME, "Error in stationId and stationMame");
                }

                String sourceType = type.getLabel();
                PlayerManager playerFacade = PlayerManager.getInstance();
                // Duration and song metadata are read for the source zone, not the destination.
                int duration = playerFacade.getDuration(sourceZoneId);
                SongMetadata songInfo = playerFacade.getPlayableSong(sourceZoneId);
                String uri = songInfo == null ? "" : songInfo.getSongURI();
                String sourceLogoUrl = AppSession.getInstance().getHostedServiceIconUrl
                        (AppSession.MusicService.SOUNDMACHINE);

                String albumArtUrl = "";
                // Album art is kept only when the song also has a non-empty name. An art URI with
                // an empty song name still gives "".
                if ((songInfo != null) && (songInfo.getAlbumArtURI() != null) &&
                        org.apache.commons.lang3.StringUtils.isNotEmpty(songInfo.getSongName())) {
                    albumArtUrl = songInfo.getAlbumArtURI();
                }
                // The logo falls back to "" when the service has no icon URL. The four empty
                // strings sit between the art URL and the song URI, and the last two numeric
                // arguments are 0 and the source duration.
                slingData = new SlingData(destinationZoneId, zoneAttachments, sourceType, username,
                        sourceLogoUrl != null ? sourceLogoUrl : "", stationId, stationMame, albumArtUrl, "",
                        "", "", "", uri, 0, duration);

                break;
            default:

                slingData = null;
                break;
        }

        return slingData;
    }

    @Override
    public SlingData createTransfer(PresetRecord sourcePresetRecord, MediaSourceType type, String destinationZoneId, List<String> zoneAttachments) {

        // Starts as null, so the empty default branch returns null.
        SlingData slingData = null;
        switch (type) {
            case SOUNDMACHINE_MEDIA:

                String sourceLogoUrl = AppSession.getInstance().getHostedServiceIconUrl
                        (AppSession.MusicService.SOUNDMACHINE);

                String sourceType = type.getLabel();
                // As in playPreset, an unrecognised container name makes valueOf throw
                // IllegalArgumentException.
                ContentType2 contentType2 = ContentType2.valueOf(sourcePresetRecord.getPresetContainer().toUpperCase());
                Object object = SoundMachineManager.getInstance().fromJson(sourcePresetRecord.getExtraData(), contentType2);

                // A container type that fromJson does not map gives null, so no transfer is built.
                if (object == null) {
                    return null;
                }

                String stationId = "";
                String stationMame = "";

                // Unlike the live path, any other object type is not logged; stationId and
                // stationMame simply stay empty.
                if (object instanceof Playlist) {
                    stationId = ((Playlist) object).getId();
                    stationMame = ((Playlist) object).getName();
                }

                else if (object instanceof Mix) {
                    stationId = ((Mix) object).getId();
                    stationMame = ((Mix) object).getName();
                }

                // The user name comes from the preset record rather than stored credentials. Art,
                // URI and duration are left empty or 0, because a preset carries no live playback
                // state.
                slingData = new SlingData(destinationZoneId, zoneAttachments, sourceType, sourcePresetRecord.getUsername(),
                        sourceLogoUrl != null ? sourceLogoUrl : "", stationId, stationMame, "", "",
                        "", "", "", "", 0, 0);
                break;
            default:
        }

        return slingData;
    }
}
