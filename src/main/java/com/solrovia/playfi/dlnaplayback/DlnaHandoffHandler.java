/*
 * Builds the SlingData payload used to transfer DLNA playback, either from what a zone is playing
 * now or from a saved preset. isSupported accepts only DLNA_MEDIA, and both createTransfer
 * overloads return null for any other source. The zone overload reads the current song from
 * PlayerManager and queue state from DlnaFacade. The preset overload takes container, name, art
 * and extra data from the PresetRecord, leaves the song fields empty, uses content type "Playlist"
 * and sets both positions to zero. In both overloads, repeat and shuffle go through
 * PlayFiController formatting and then AppSession.parseIntOrDefault before being packed into the
 * payload.
 */
package com.solrovia.playfi.dlnaplayback;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import java.util.List;

public class DlnaHandoffHandler implements TransferPlaybackFactory {
    @Override
    public boolean isSupported(MediaSourceType source) {
        switch (source) {
            case DLNA_MEDIA:
                return true;
            default:
                return false;
        }
    }

    @Override
    public SlingData createTransfer(ZoneId zone, MediaSourceType source, String sessionId,
            List<String> deviceIds) {
        switch (source) {
            case DLNA_MEDIA: {
                PlayerManager playerManager = PlayerManager.getInstance();
                // A null song means the zone has nothing playable, so no transfer is built and
                // null is returned.
                SongMetadata item = playerManager.getPlayableSong(zone);
                if (item != null) {
                    DlnaFacade dlnaManager = DlnaFacade.getInstance();
                    String account = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.DLNA);
                    String sourceKey = source.getLabel();
                    // Each optional song field becomes an empty string when null, so SlingData
                    // never receives null text; for example, a track with no album art sends "" as
                    // albumArtUri.
                    String containerId = item.getContainerId() != null ? item.getContainerId() : "";
                    String containerName = item.getContainerName() != null ? item.getContainerName() : "";
                    String albumArtUri = item.getAlbumArtURI() != null ? item.getAlbumArtURI() : "";
                    String artistName = item.getArtistName() != null ? item.getArtistName() : "";
                    String albumName = item.getAlbumName() != null ? item.getAlbumName() : "";
                    String songName = item.getSongName() != null ? item.getSongName() : "";
                    String contentType = item.getContentType() != null ? item.getContentType() : "";
                    String extra = item.getExtra() != null ? item.getExtra() : "";
                    // The queue position and the repeat and shuffle modes come from the
                    // DlnaFacade, not the zone. Only the playback position is read per zone.
                    int queuePosition = dlnaManager.getCurrentIndex();
                    int playbackPosition = playerManager.getDuration(zone);
                    PlayFiController controllerManager = PlayFiController.getInstance();
                    // The facade's repeat mode is turned into a string by formatRepeatMode and
                    // then parsed back to an int; shuffle takes the same path through formatFlag.
                    int repeatMode = AppSession.parseIntOrDefault(controllerManager.formatRepeatMode(dlnaManager.getRepeatMode()));
                    int shuffleMode = AppSession.parseIntOrDefault(controllerManager.formatFlag(dlnaManager.isShuffle()));
                    // The fourth argument is always an empty string, and a null account value from
                    // AppSession is also sent as empty.
                    return new SlingData(sessionId, deviceIds, sourceKey, "", account != null ? account : "",
                            containerId, containerName, albumArtUri, artistName, albumName, songName, contentType,
                            extra, queuePosition, playbackPosition, repeatMode, shuffleMode);
                }
                return null;
            }
            default:
                return null;
        }
    }

    @Override
    public SlingData createTransfer(PresetRecord preset, MediaSourceType source, String sessionId,
            List<String> deviceIds) {
        switch (source) {
            case DLNA_MEDIA: {
                String account = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.DLNA);
                String sourceKey = source.getLabel();
                // Preset fields are passed on as they are read, without the null-to-empty
                // replacement that the zone overload uses.
                String containerId = preset.getPresetPath();
                String containerName = preset.getPresetName();
                String artUrl = preset.getPresetArtUrl();
                String extra = preset.getExtraData();
                PlayFiController controllerManager = PlayFiController.getInstance();
                int repeatMode = AppSession.parseIntOrDefault(controllerManager.formatRepeatMode(preset.getRepeatModeEnum()));
                int shuffleMode = AppSession.parseIntOrDefault(controllerManager.formatFlag(preset.isShuffleEnabled()));
                // A preset transfer starts from the beginning: queue position and playback
                // position are both 0, and the artist, album and song fields are empty.
                return new SlingData(sessionId, deviceIds, sourceKey, "", account == null ? "" : account,
                        containerId, containerName, artUrl, "", "", "", "Playlist", extra, 0, 0, repeatMode,
                        shuffleMode);
            }
            default:
                return null;
        }
    }
}
