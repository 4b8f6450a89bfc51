/*
 * Builds SlingData, the payload for transferring playback from one account to others, either from
 * the song playing on a zone or from a stored preset. Both paths need a user name and return null
 * when it is missing or when a later step fails, so callers must treat null as the error signal.
 * The zone path reads its metadata straight from the player. The preset path browses the service
 * again to resolve the stored path into a concrete track instance, then encodes it as trackPath
 * with buildPresetExtras.
 */
package com.solrovia.playfi.amazon.ui;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import java.util.List;

public class AmazonSlingInfoProvider implements TransferPlaybackFactory {

    private final static String TAG = "AmazonSlingUtil";

    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        // Accepts every source type.
        return true;
    }

    @Override
    public SlingData createTransfer(ZoneId zone, MediaSourceType mediaSourceType, String inputAccountId, List<String> outputAccountIds) {
        SlingData slingData = null;
        // Get the AmazonMusic-specific song metadata.
        PlayerManager playerFacade = PlayerManager.getInstance();
        PlayFiController playFiControllerFacade = PlayFiController.getInstance();
        // No playable song on the zone means no transfer, and the method returns null.
        SongMetadata slinger = playerFacade.getPlayableSong(zone);
        if (slinger != null) {
            AmazonManager amazonManager = AmazonManager.getInstance();
            // Make sure we have a username.
            String amzToken = amazonManager.getUserName();
            // The user name goes into SlingData in the token position, so an empty one aborts with
            // null.
            if (TextUtils.isEmpty(amzToken)) {
                Logger.error(TAG, "Username was EMPTY!");
                return slingData;
            }

            String serviceIconUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.AMAZON);
            String serviceLabel = mediaSourceType.getLabel();
            String containerId = slinger.getContainerId();
            String containerTitle = slinger.getContainerName();
            String artistName = slinger.getArtistName();
            String songName = slinger.getSongName();
            // A null track path, album name or album path becomes an empty string; container,
            // artist and song fields pass through as the player reports them.
            String trackPath = slinger.getExtra() == null ? "" : slinger.getExtra();
            String albumName = slinger.getAlbumName() == null ? "" : slinger.getAlbumName();
            String albumPath = slinger.getContentType() == null ? "" : slinger.getContentType();
            // The controller formats shuffle and repeat as strings, and parseIntOrDefault turns
            // them back into ints.
            int shuffleFlag = AppSession.parseIntOrDefault(playFiControllerFacade.formatFlag(amazonManager.isShuffleActive()));
            int repeatVal = AppSession.parseIntOrDefault(playFiControllerFacade.formatRepeatMode(amazonManager.getRepeatMode()));
            int playheadMillis = playerFacade.getDuration(zone);
            String albumArtUrl = slinger.getAlbumArtURI();
            if (org.apache.commons.lang3.StringUtils.isEmpty(albumArtUrl)) {
                albumArtUrl = "";
            }
            // Only track playback takes the manager's current index; other sources send position
            // 0.
            int playlistPos = 0;
            if (mediaSourceType == MediaSourceType.AMAZON_TRACK) {
                playlistPos = amazonManager.getCurrentIndex();
            }

            slingData = new SlingData(inputAccountId,
                    outputAccountIds,
                    serviceLabel,
                    amzToken,
                    serviceIconUrl == null ? "" : serviceIconUrl,
                    containerId,
                    containerTitle,
                    albumArtUrl,
                    artistName,
                    albumName,
                    songName,
                    albumPath,
                    trackPath,
                    playlistPos,
                    playheadMillis,
                    shuffleFlag,
                    repeatVal);
        }

        return slingData;
    }

    @Override
    public SlingData createTransfer(PresetRecord presetRecord, MediaSourceType mediaSourceType, String inputAccountId, List<String> outputAccountIds) {

        // null indicates an error occurred while calculating the data for the sling.
        SlingData slingData = null;

        PlayFiController playFiControllerFacade = PlayFiController.getInstance();

        // Get the AmazonMusic-specific song metadata.
        AmazonManager amazonManager = AmazonManager.getInstance();

        // Make sure we have a username.
        String presetUserName = presetRecord.getUsername();
        if (TextUtils.isEmpty(presetUserName)) {
            Logger.error(TAG, "Username was EMPTY!");
            return slingData;
        }

        String serviceIconUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.AMAZON);
        String serviceLabel = mediaSourceType.getLabel();
        // A preset holds no per-track metadata, so the preset name fills the container title,
        // artist and song fields, and the album fields start empty.
        String containerId = presetRecord.getPresetContainer();
        String containerTitle = presetRecord.getPresetName();
        String artistName = presetRecord.getPresetName();
        String songName = presetRecord.getPresetName();
        String albumName = "";
        String trackPath = "";
        presetRecord.getExtraData();
        String albumPath = "";
        int shuffleFlag = AppSession.parseIntOrDefault(playFiControllerFacade.formatFlag(presetRecord.isShuffleEnabled()));
        int repeatVal = AppSession.parseIntOrDefault(playFiControllerFacade.formatRepeatMode(presetRecord.getRepeatModeEnum()));
        int playlistPos = 0;
        // A preset transfer starts from the beginning: playhead 0, and position 0 unless a track
        // pointer below sets it.
        int playheadMillis = 0;
        String albumArtUrl = presetRecord.getPresetArtUrl();
        if (org.apache.commons.lang3.StringUtils.isEmpty(albumArtUrl)) {
            albumArtUrl = "";
        }

        BrowseSuperSet browseSuperSet;
        Playable playable;
        String playableId;
        try {
            // Extract the actual playable track by using the browse call and the presetPath of the container.
            playableId = null;
            // Track presets are browsed by path and container. The first item's playable then
            // supplies the chunk index used as the playlist position.
            if (mediaSourceType == MediaSourceType.AMAZON_TRACK) {
                BrowseSuperSet browseSeSet = amazonManager.browseContent(presetRecord.getPresetPath(), presetRecord.getPresetContainer(), "");
                playable = null;
                if ((browseSeSet.getNodeDescription() != null) &&
                        (browseSeSet.getNodeDescription().getItems() != null) &&
                        (browseSeSet.getNodeDescription().getItems().getItemsList() != null)) {
                    ItemDescription item = browseSeSet.getNodeDescription().getItems().getItemsList()[0];
                    if ((item != null) && (item.getPlayable() != null)) {
                        playable = item.getPlayable();
                    }
                }

                // With shuffle enabled and a shuffle pointer present, the position and track
                // details come from the shuffle order; otherwise they come from the natural order.
                if (presetRecord.isShuffleEnabled() && (playable.getShuffleTrackPointer() != null)) {
                    // Need to get info via Browse Extended if shuffle is enabled.
                    playlistPos = playable.getShuffleTrackPointer().getIndexWithinChunk();
                    browseSuperSet = amazonManager.browseShuffleTrack(playable);
                } else {
                    playlistPos = playable.getNaturalTrackPointer().getIndexWithinChunk();
                    browseSuperSet = amazonManager.browseNaturalTrack(playable);
                }
                // For tracks, the preset path is the playable ID; for other sources, the ID is the
                // playable's natural browse path.
                playableId = presetRecord.getPresetPath();
            } else {
                // Get the extra data from the preset.
                playable = null;
                // Same extra-data decoding as playPreset: the JSON saved by getPresetDetails is
                // turned back into a Playable.
                if (!presetRecord.getExtraData().isEmpty()) {
                    playable = AmazonPlaybackManager.getInstance().deserializePlayable(presetRecord.getExtraData());
                    Logger.debug(TAG, "Preset extraDataList TrackDefinition = " + playable.getTrackDefinition());
                }
                browseSuperSet = amazonManager.browseNaturalTrack(playable);
                playableId = amazonManager.getNaturalBrowsePath(playable);
            }

            // If there is an error, return.
            if ((browseSuperSet.getServerError() != null) &&
                    ((browseSuperSet.getServerError().getBrief().length() > 0) ||
                            (browseSuperSet.getServerError().getErrorString().length() > 0))) {
                return slingData;
            }

            // Select the instance to be streamed.
            if (browseSuperSet.getTrackChunkDesc().getTrackInstances() == null) {
                // Bad error.
                return slingData;
            }
            // The first track instance is the one encoded into trackPath.
            trackPath = amazonManager.buildPresetExtras(mediaSourceType, browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()[0], playableId);
        } catch (Exception e) {
            Logger.error(TAG, "error while getting playable object", e);
            return slingData;
        }

        slingData = new SlingData(inputAccountId,
                outputAccountIds,
                serviceLabel,
                presetUserName,
                serviceIconUrl == null ? "" : serviceIconUrl,
                containerId,
                containerTitle,
                albumArtUrl,
                artistName,
                albumName,
                songName,
                albumPath,
                trackPath,
                playlistPos,
                playheadMillis,
                shuffleFlag,
                repeatVal);
        return slingData;
    }
}
