package com.solrovia.playfi.dlnaplayback;

import com.solrovia.playfi.AppState;
import com.solrovia.playfi.handoff.command.HandoffCommand;
import com.solrovia.playfi.handoff.handler.HandoffSourceHandler;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.ControllerManager;
import com.solrovia.playfi.sdk.controller.MediaItem;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.player.ContentSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.List;

/**
 * Builds handoff commands for the DLNA source only; any other source yields null.
 */
public class DlnaHandoffHandler implements HandoffSourceHandler {
    @Override
    public boolean supports(ContentSource source) {
        switch (source) {
            case DLNA_MEDIA:
                return true;
            default:
                return false;
        }
    }

    @Override
    public HandoffCommand createCommandFromZone(Zone zone, ContentSource source, String sessionId,
            List<String> deviceIds) {
        switch (source) {
            case DLNA_MEDIA: {
                PlayerManager playerManager = PlayerManager.getInstance();
                // When the zone has no current item there is nothing to hand off, so no command is
                // built.
                MediaItem item = playerManager.getCurrentItem(zone);
                if (item != null) {
                    DlnaManager dlnaManager = DlnaManager.getInstance();
                    String account = AppState.getInstance().getSourceLabel(AppState.SourceType.DLNA);
                    String sourceKey = source.getKey();
                    // Every item string is replaced by an empty string when null, so the command
                    // never receives null for these fields.
                    String containerId = item.getContainerId() != null ? item.getContainerId() : "";
                    String containerName = item.getContainerName() != null ? item.getContainerName() : "";
                    String albumArtUri = item.getAlbumArtURI() != null ? item.getAlbumArtURI() : "";
                    String artistName = item.getArtistName() != null ? item.getArtistName() : "";
                    String albumName = item.getAlbumName() != null ? item.getAlbumName() : "";
                    String songName = item.getSongName() != null ? item.getSongName() : "";
                    String contentType = item.getContentType() != null ? item.getContentType() : "";
                    String extra = item.getExtra() != null ? item.getExtra() : "";
                    // The queue position and the repeat and shuffle modes come from the
                    // DlnaManager, not the zone. Only the playback position is read per zone.
                    int queuePosition = dlnaManager.getQueuePosition();
                    int playbackPosition = playerManager.getPlaybackPosition(zone);
                    ControllerManager controllerManager = ControllerManager.getInstance();
                    int repeatMode = AppState.toModeValue(controllerManager.mapMode(dlnaManager.getRepeatMode()));
                    int shuffleMode = AppState.toModeValue(controllerManager.mapMode(dlnaManager.getShuffleMode()));
                    return new HandoffCommand(sessionId, deviceIds, sourceKey, "", account != null ? account : "",
                            containerId, containerName, albumArtUri, artistName, albumName, songName, contentType,
                            extra, queuePosition, playbackPosition, repeatMode, shuffleMode);
                }
                return null;
            }
            default:
                return null;
        }
    }

    /**
     * A preset has no current track, so artist, album and song are empty, the content type is
     * "Playlist" and both positions are 0.
     */
    @Override
    public HandoffCommand createCommandFromPreset(Preset preset, ContentSource source, String sessionId,
            List<String> deviceIds) {
        switch (source) {
            case DLNA_MEDIA: {
                String account = AppState.getInstance().getSourceLabel(AppState.SourceType.DLNA);
                String sourceKey = source.getKey();
                // Unlike the zone path, the preset's container, art and extra values are passed
                // through without a null check.
                String containerId = preset.getContainerId();
                String containerName = preset.getContainerName();
                String artUrl = preset.getArtUrl();
                String extra = preset.getExtra();
                ControllerManager controllerManager = ControllerManager.getInstance();
                int repeatMode = AppState.toModeValue(controllerManager.mapMode(preset.getRepeatMode()));
                int shuffleMode = AppState.toModeValue(controllerManager.mapMode(preset.getShuffleMode()));
                return new HandoffCommand(sessionId, deviceIds, sourceKey, "", account == null ? "" : account,
                        containerId, containerName, artUrl, "", "", "", "Playlist", extra, 0, 0, repeatMode,
                        shuffleMode);
            }
            default:
                return null;
        }
    }
}
