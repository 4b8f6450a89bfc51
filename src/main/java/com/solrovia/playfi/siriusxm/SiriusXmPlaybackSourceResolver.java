/*
 * Builds SlingData transfer records that describe SiriusXM content, for handing playback to a
 * device id and a list of ids. One path reads the playable song for a zone from PlayerManager; the
 * other reads a saved preset record. Both return null when the value placed in the username slot
 * is empty, fill in the service icon from the app session, and end with the fixed numbers 0, 0,
 * -1, -1. Every source type is reported as supported.
 */
package com.solrovia.playfi.siriusxm;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import java.util.List;

public class SiriusXmPlaybackSourceResolver implements TransferPlaybackFactory {

    /** TransferPlaybackFactory Method(s) **/

    @Override
    public SlingData createTransfer(ZoneId zone, MediaSourceType sourceType, String deviceId,
                                   List<String> set) {

        // Validate the SongMetadata for the current zone
        SongMetadata metadata = PlayerManager.getInstance().getPlayableSong(zone);
        // No playable song for the zone means there is nothing to transfer, so null is returned
        // without logging.
        if (metadata == null) return null;

        // Verify that we have a username
        String sxmUsername = SiriusXmManager.getInstance().getRegionCode();
        // The manager's region code is the value placed in the username slot; an empty or null
        // value aborts with null.
        if (TextUtils.isEmpty(sxmUsername)) {
            Logger.error("SiriusXMSlingUtil", "Username was EMPTY!");
            return null;
        }

        // Fetch the service icon (if possible)
        String mediaIcon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.SIRIUSXM);

        // Resolve all our values to format the transfer
        String source = sourceType.getLabel();
        String containerId = metadata.getContainerId();
        String containerName = metadata.getContainerName();
        String artistName = metadata.getArtistName();
        String songName = metadata.getSongName();

        // Extra, album and content type become empty strings when null. Container id, container
        // name, artist and song name are passed through even when null.
        String extra = metadata.getExtra() == null ? "" : metadata.getExtra();
        String album = metadata.getAlbumName() == null ? "" : metadata.getAlbumName();
        String contentType = metadata.getContentType() == null ?
                "" : metadata.getContentType();
        String albumArtUri = metadata.getAlbumArtURI();
        // Album art uses an emptiness check, so both a null and an empty URI give an empty string.
        String containerIcon = org.apache.commons.lang3.StringUtils.isEmpty(albumArtUri) ?
                "" : albumArtUri;

        // Resolve the transfer
        return new SlingData(deviceId, set, source, sxmUsername, mediaIcon == null ? "" : mediaIcon,
                containerId, containerName, containerIcon, artistName, album, songName,
                contentType, extra, 0, 0, -1, -1);
    }

    @Override
    public SlingData createTransfer(PresetRecord presetRecord, MediaSourceType sourceType, String deviceId,
                                    List<String> set) {

        // Verify that we have a SXM account first so we have a username
        String sxmUsername = presetRecord.getUsername();
        // This path takes the username stored with the preset rather than the manager's region
        // code.
        if (TextUtils.isEmpty(sxmUsername)) {
            Logger.error("SiriusXMSlingUtil", "Username was EMPTY!");
            return null;
        }

        // Fetch the service icon (if possible)
        String mediaIcon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.SIRIUSXM);

        // Resolve all our values to format the transfer
        String source = sourceType.getLabel();
        String containerId = presetRecord.getPresetContainer();
        String containerName = presetRecord.getPresetName();
        // A preset has no artist or song of its own, so its name fills container name, artist and
        // song name.
        String artistName = presetRecord.getPresetName();
        String songName = presetRecord.getPresetName();

        // Preset extra data is passed as is, possibly null, while album and content type are
        // always empty.
        String extra = presetRecord.getExtraData();

        String imageUrl = presetRecord.getPresetArtUrl();
        String containerIcon = org.apache.commons.lang3.StringUtils.isEmpty(imageUrl) ?
                "" : imageUrl;

        // Resolve the transfer
        return new SlingData(deviceId, set, source, sxmUsername, mediaIcon == null ? "" : mediaIcon,
                containerId, containerName, containerIcon, artistName, "", songName,
                "", extra, 0, 0, -1, -1);
    }

    @Override
    public boolean isSupported(MediaSourceType sourceType) {
        // Accepts every source type, so callers get no filtering here.
        return true;
    }

}
