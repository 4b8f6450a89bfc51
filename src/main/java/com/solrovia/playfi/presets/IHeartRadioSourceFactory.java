/*
 * Builds SlingData transfer payloads for the four iHeartRadio source types, either from what a
 * zone is playing now or from a saved preset record. isSupported names the four types, and each
 * createTransfer switches on the type to choose which fields it fills. Both paths read the
 * iHeartRadio SDK session singleton for the auth token or stream URLs, and the app session for the
 * hosted service icon. Each path returns null when it cannot build a payload, so callers must
 * check the result.
 */
package com.solrovia.playfi.presets;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.PlaylistData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFromType;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class IHeartRadioSourceFactory
        implements TransferPlaybackFactory {

    /**
     * Returns true only for the custom radio, live radio, custom talk and playlist types, and
     * every other constant leaves the flag false. A null type throws NullPointerException at the
     * switch.
     */
    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        boolean isSupported = false;

        switch (mediaSourceType) {
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                isSupported = true;
                break;
        }
        return isSupported;
    }

    @Override
    public SlingData createTransfer(ZoneId zoneId, MediaSourceType mediaSourceType, String transferKey, List<String> deviceIds) {
        PlayerManager playerFacade = PlayerManager.getInstance();
        // Takes a snapshot of the zone's current song. With no playable song, the method skips to
        // the final return null.
        SongMetadata songMetadata = playerFacade.getPlayableSong(zoneId);
        if (songMetadata != null) {
            com.solrovia.playfi.sdk.iheartradio.AppSession manager = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();
            // The SDK session's auth token is what the payload carries in its username slot. An
            // empty or null token logs an error and ends the transfer.
            String username = manager.getAuthToken();
            if (TextUtils.isEmpty(username)) {
                Logger.error("IHeartRadioSlingUtil", "Username was EMPTY!");
                return null;
            }
            // A null icon URL is replaced by an empty string when SlingData is built.
            String serviceIcon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.IHEARTRADIO);
            String serviceName = mediaSourceType.getLabel();
            // The title and subtitle come from the song's container id and container name, not
            // from the track itself.
            String title = songMetadata.getContainerId();
            String subTitle = songMetadata.getContainerName();
            // A null extra becomes an empty source URL.
            String sourceUrl = (songMetadata.getExtra() == null) ? "" : songMetadata.getExtra();
            String rawAlbumArtUri = songMetadata.getAlbumArtURI();
            // Album art becomes "" when it is empty; a null URI stays null.
            String albumArtUri = rawAlbumArtUri != null && StringUtils.isEmpty(rawAlbumArtUri) ? "" : rawAlbumArtUri;
            String artistName = "";
            String stationName = "";
            int version = 0;
            int duration = 0;
            // Shuffle and repeat stay -1 unless the playlist case sets them. Version and duration
            // stay 0 for custom radio and live radio.
            int shuffle = -1;
            int repeat = -1;

            // Custom radio keeps every default, and each other case fills only the fields that its
            // source type has.
            switch (mediaSourceType) {
                case IHEARTRADIO_CUSTOM_RADIO: {
                    break;
                }
                case IHEARTRADIO_LIVE_RADIO: {
                    artistName = songMetadata.getArtistName();
                    // For live radio the station name is the container name, the same value as
                    // subTitle.
                    stationName = subTitle;
                    break;
                }
                case IHEARTRADIO_CUSTOM_TALK: {
                    // Custom talk takes its version from the session's station count and its
                    // duration from the player for this zone.
                    version = manager.getStationCount();
                    duration = PlayerManager.getInstance().getDuration(zoneId);
                    break;
                }
                case IHEARTRADIO_PLAYLIST: {
                    version = manager.getVersion();
                    duration = playerFacade.getDuration(zoneId);
                    PlayFiController controller = PlayFiController.getInstance();
                    // The controller formats the session's flags as strings, and parseIntOrDefault
                    // turns them back into ints to give the shuffle and repeat codes.
                    shuffle = AppSession.parseIntOrDefault(controller.formatFlag(manager.isAuthorized()));
                    repeat = AppSession.parseIntOrDefault(controller.formatRepeatMode(manager.getController()));
                    break;
                }
            }
            // SlingData takes its fields by position. The two fixed empty strings sit in the slots
            // after artistName and after stationName.
            SlingData data = new SlingData(transferKey,
                                           deviceIds,
                                           serviceName,
                                           username,
                                           (serviceIcon != null) ? serviceIcon : "",
                                           title,
                                           subTitle,
                                           albumArtUri,
                                           artistName,
                                           "",
                                           stationName,
                                           "",
                                           sourceUrl,
                                           version,
                                           duration,
                                           shuffle,
                                           repeat);
            return data;
        }
        return null;
    }

    @Override
    public SlingData createTransfer(PresetRecord presetRecord, MediaSourceType mediaSourceType, String transferKey, List<String> deviceIds) {
        com.solrovia.playfi.sdk.iheartradio.AppSession igr = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();
        String serviceIcon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.IHEARTRADIO);
        String serviceName = mediaSourceType.getLabel();

        // A case that cannot parse its station falls through to the next case
        switch (mediaSourceType) {
            case IHEARTRADIO_CUSTOM_RADIO: {
                String extraData = presetRecord.getExtraData();
                IHeartRadioManager rm = IHeartRadioManager.getInstance();

                // fromJson yields null when the extra data does not decode for this type. On
                // success the station id and name become the title and the subtitle.
                CustomRadioInfo cri = (CustomRadioInfo) rm.fromJson(extraData, mediaSourceType);
                if (cri != null) {
                    String sourceId = cri.getId();
                    String title = cri.getName();

                    // Preset payloads carry the preset's stored username, a stream URL built with
                    // version 0, a version and duration of 0, and -1 for shuffle and repeat.
                    return new SlingData(transferKey,
                                         deviceIds,
                                         serviceName,
                                         presetRecord.getUsername(),
                                         (serviceIcon != null) ? serviceIcon : "",
                                         sourceId,
                                         title,
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         igr.createStreamUrl(mediaSourceType, 0),
                                         0,
                                         0,
                                         -1,
                                         -1);
                }
            }
            case IHEARTRADIO_LIVE_RADIO: {
                String extraData = presetRecord.getExtraData();
                IHeartRadioManager rm = IHeartRadioManager.getInstance();

                LiveStation ls = (LiveStation) rm.fromJson(extraData, mediaSourceType);
                if (ls != null) {
                    // Concatenating with an empty string turns the numeric id into text.
                    String stationId = "" + ls.getId();
                    String title = ls.getName();
                    // The station description goes into the artist slot of SlingData, and the name
                    // is used both as the subtitle and as the station name.
                    String albumUrl = ls.getDescription();

                    return new SlingData(transferKey,
                                         deviceIds,
                                         serviceName,
                                         presetRecord.getUsername(),
                                         (serviceIcon != null) ? serviceIcon : "",
                                         stationId,
                                         title,
                                         "",
                                         albumUrl,
                                         "",
                                         title,
                                         "",
                                         igr.createStreamUrl(mediaSourceType, 0),
                                         0,
                                         0,
                                         -1,
                                         -1);
                }
            }
            case IHEARTRADIO_CUSTOM_TALK: {
                String extraData = presetRecord.getExtraData();
                IHeartRadioManager rm = IHeartRadioManager.getInstance();

                TalkStation ts = (TalkStation) rm.fromJson(extraData, mediaSourceType);
                if (ts != null) {
                    // Talk stations are identified by their seed show rather than by their own id.
                    String stationId = String.valueOf(ts.getSeedShow());
                    String title = ts.getName();
                    // The preset path must hold a decimal integer. Otherwise Integer.valueOf
                    // throws NumberFormatException, which this method does not catch.
                    int version = Integer.valueOf(presetRecord.getPresetPath());

                    return new SlingData(transferKey,
                                         deviceIds,
                                         serviceName,
                                         presetRecord.getUsername(),
                                         (serviceIcon != null) ? serviceIcon : "",
                                         stationId,
                                         title,
                                         "",
                                         "",
                                         "",
                                         "",
                                         "",
                                         igr.createStreamUrl(mediaSourceType, 0),
                                         version,
                                         0,
                                         -1,
                                         -1);
                }
            }
            case IHEARTRADIO_PLAYLIST: {
                try {
                    String extraData = presetRecord.getExtraData();
                    IHeartRadioManager rm = IHeartRadioManager.getInstance();
                    PlaylistData data = (PlaylistData) rm.fromJson(extraData, mediaSourceType);
                    String id = presetRecord.getPresetPath();
                    StreamingUrlInfo sui = null;
                    // As in buildPresetData, a URL is requested only when the path is not blank
                    // and the playlist has at least one item id.
                    if (StringUtils.isNotBlank(id) && data != null && data.getIds() != null && data.getIds().length > 0) {
                        // The request asks for a station collection played from a playlist
                        // collection and passes 1000, every item id, the id count and -1.
                        sui = igr.getStreamingUrlFor(id, StationType.STATION_COLLECTION.ordinal(), PlayedFromType.PLAYED_FROM_TYPE_PLAYLIST_COLLECTION.ordinal(), 1000, data.getIds(),
                                                     data.getIds().length, -1);
                    }
                    // A response that carries errors is handled like no response: control reaches
                    // the break and the method returns null.
                    if (sui != null && sui.getErrors() == null) {
                        // Names are copied onto stream items only when both arrays have the same
                        // length, and then only where the ids match at the same index. For ids {7,
                        // 9} and returned item ids {7, 8}, item 0 gets names[0] and item 1 keeps
                        // its unique id.
                        if (sui.getStreamItems() != null && sui.getStreamItems().length == data.getIds().length) {
                            for (int i = 0; i < sui.getStreamItems().length; i++) {
                                if (sui.getStreamItems()[i].getItemContent().getId() == data.getIds()[i]) {
                                    sui.getStreamItems()[i].getItemContent().setUniqueId(data.getNames()[i]);
                                }
                            }
                        }
                        // The response is then stamped with the preset path as the playlist id,
                        // the preset container as the name and the playlist timestamp as the owner
                        // id.
                        sui.setPlaylistId(id);
                        sui.setPlaylistName(presetRecord.getPresetContainer());
                        sui.setOwnerId(data.getTimestamp());

                        if (StringUtils.isBlank(sui.getImageUrl())) {
                            sui.setImageUrl(presetRecord.getPresetArtUrl());
                        }

                        PlayFiController controller = PlayFiController.getInstance();
                        // The owner id, which now holds the playlist timestamp, is the version
                        // passed to createStreamUrl, while the version slot of SlingData stays 0.
                        long version = sui.getOwnerId();
                        String title = sui.getPlaylistName();

                        // Here shuffle and repeat come from the settings saved in the preset
                        // record.
                        int shuffle = AppSession.parseIntOrDefault(controller.formatFlag(presetRecord.isShuffleEnabled()));
                        int repeat = AppSession.parseIntOrDefault(controller.formatRepeatMode(presetRecord.getRepeatModeEnum()));

                        return new SlingData(transferKey,
                                             deviceIds,
                                             serviceName,
                                             presetRecord.getUsername(),
                                             (serviceIcon != null) ? serviceIcon : "",
                                             id,
                                             title,
                                             "",
                                             "",
                                             "",
                                             "",
                                             "",
                                             igr.createStreamUrl(mediaSourceType, version),
                                             0,
                                             0,
                                             shuffle,
                                             repeat);
                    }
                } catch (IHeartRadioException e) {
                    // A failed streaming request is printed, and the method then returns null.
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }
}
