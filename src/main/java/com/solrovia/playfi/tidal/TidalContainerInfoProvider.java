/*
 * Builds SlingData transfer descriptors for Tidal playback, either from the live state of the
 * TidalManager and PlayerManager singletons or from a stored PresetRecord. Both createTransfer
 * overloads return null for any media source other than TIDAL_MEDIA, the only type isSupported
 * accepts. The live overload reads the container, user, shuffle and repeat state from TidalManager
 * and the current song from PlayerManager. The preset overload first calls fetchTrackResults to
 * confirm that the preset's content still yields at least one track, and only then builds a
 * descriptor.
 */
package com.solrovia.playfi.tidal;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.SortDirection;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TrackSortField;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.sling.data.SlingData;

/**
 * This class will fulfill the requirements of building {@link SlingData} objects
 * for {@link TidalManager} <br/>
 */
public class TidalContainerInfoProvider implements TransferPlaybackFactory {
    private static final String TAG = "TidalSlingUtil";
    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        // A switch on a null enum throws NullPointerException, so callers must pass a non-null
        // media source type.
        switch (mediaSourceType) {
            case TIDAL_MEDIA:
                return true;
        }

        return false;
    }

    @Override
    public SlingData createTransfer(ZoneId playerId, MediaSourceType media, String deviceId, List<String> ids) {
        String containerName;
        ContentType2 contentTypeEnum;
        String containerId;

        switch (media) {
            case TIDAL_MEDIA:
                TidalManager tidalManager = TidalManager.getInstance();
                containerName = tidalManager.getContainerName();
                containerId = tidalManager.getContainerId();
                contentTypeEnum = tidalManager.getContentType();
                String username = tidalManager.getUserName();

                // VALIDATION RULES
                if (containerName == null || containerId == null || TextUtils.isEmpty(username) || contentTypeEnum == null
                        || contentTypeEnum == ContentType2.NO_CONTENT) {
                    // Only null is rejected for the container name and id, so empty strings pass.
                    // A null or empty username fails, as does a missing or NO_CONTENT type. In
                    // each failing case the caller gets null instead of a partly filled
                    // descriptor.
                    Logger.error(TAG, String.format("Info was NULL! containerName[%s], containerId[%s], username[%s], contentTypeEnum[%s]",
                            containerName, containerId, username, contentTypeEnum));
                    return null;
                }

                String title = media.getLabel();

                PlayFiController playFiController = PlayFiController.getInstance();
                PlayerManager playerFacade = PlayerManager.getInstance();

                int startIndex = tidalManager.getCurrentIndex();
                int startProgress = playerFacade.getDuration(playerId);
                // The controller formats the shuffle flag and repeat mode as strings, and
                // parseIntOrDefault turns them back into the ints that SlingData takes.
                int isShuffling = AppSession.parseIntOrDefault(playFiController.formatFlag(tidalManager.isShuffleEnabled()));
                int repeatMode = AppSession.parseIntOrDefault(playFiController.formatRepeatMode(tidalManager.getRepeatMode()));
                // The content type's string value goes into the same SlingData position where the
                // preset overload passes presetRecord.getExtraData(), the value that
                // fetchTrackResults parses back with ContentType2.fromValue.
                String preset = contentTypeEnum.getValue();

                String hostedImageUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.TIDAL);

                SongMetadata songMetadata = playerFacade.getPlayableSong(playerId);

                String artUrl = "";
                // Art is kept only when the song name is non-blank. With an art URI present and a
                // song name of "  ", artUrl stays "".
                if (songMetadata.getAlbumArtURI() != null && StringUtils.isNotBlank(songMetadata.getSongName())) {
                    artUrl = songMetadata.getAlbumArtURI();
                }

                String containerTitle = "";
                // A null or blank song name falls back to the container name from the same song
                // metadata.
                if (songMetadata.getSongName() != null && StringUtils.isNotBlank(songMetadata.getSongName())) {
                    containerTitle = songMetadata.getSongName();
                } else {
                    containerTitle = songMetadata.getContainerName();
                }

                // A null hosted icon URL is sent as "". The start index is Tidal's current queue
                // index, and the start progress is the zone's duration from PlayerManager.
                return new SlingData(deviceId, ids, title, username, hostedImageUrl == null ? "" : hostedImageUrl, containerId,
                        containerName, artUrl, "", "", containerTitle, preset, "", startIndex, startProgress,
                        isShuffling, repeatMode);
        }
        // Reached for every media type other than TIDAL_MEDIA.
        return null;
    }

    @Override
    public SlingData createTransfer(PresetRecord presetRecord, MediaSourceType media, String deviceId, List<String> ids) {
        switch (media) {
            case TIDAL_MEDIA: {
                String iconUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.TIDAL);
                TrackResultSet trackResultSet = fetchTrackResults(presetRecord);
                // The fetched tracks serve only as an existence check and are not passed on. A
                // preset whose content returns no tracks, or whose request fails, yields null.
                if (trackResultSet != null && trackResultSet.getTracks() != null && trackResultSet.getTracks().length > 0) {
                    TidalManager.getInstance();
                    PlayFiController playFiController = PlayFiController.getInstance();

                    // Shuffle and repeat come from the preset record, not from the live
                    // TidalManager state. Start index and progress are both 0.
                    return new SlingData(deviceId, ids, media.getLabel(), presetRecord.getUsername(), iconUrl == null ? "" : iconUrl,
                            presetRecord.getPresetPath(), presetRecord.getPresetContainer(), "", "", "", "", presetRecord.getExtraData(), "",
                            0, 0, AppSession.parseIntOrDefault(playFiController.formatFlag(presetRecord.isShuffleEnabled())),
                            AppSession.parseIntOrDefault(playFiController.formatRepeatMode(presetRecord.getRepeatModeEnum())));
                }
            }
        }
        // Null both for non-Tidal media and for a preset without tracks.
        return null;
    }

    /**
     * Fetches up to 50 tracks of the content the preset record points to.
     *
     * @param presetRecord The preset to fetch the tracks for.
     * @return The tracks found, or null if the content type is unknown or the request failed.
     */
    private TrackResultSet fetchTrackResults(PresetRecord presetRecord) {
        TrackResultSet trackResultSet = null;
        TidalManager tidalManager = TidalManager.getInstance();
        // The preset's extra data holds the content type's string value. An unrecognised value
        // gives null, so no request is made and null is returned.
        ContentType2 container = ContentType2.fromValue(presetRecord.getExtraData());
        if (container != null) {
            try {
                switch (container) {
                    case ALBUM:
                        // Only TidalException is caught, so a non-numeric preset path makes
                        // Long.valueOf throw NumberFormatException out of this method.
                        trackResultSet = tidalManager.getAlbumTracks(Long.valueOf(presetRecord.getPresetPath()), 0, 50);
                        break;
                    case ARTIST:
                        trackResultSet = tidalManager.getArtistTracks(Long.valueOf(presetRecord.getPresetPath()), 0, 50);
                        break;
                    case PLAYLIST:
                        // Playlists keep the path as a string id and are read in ascending index
                        // order, starting at 0 with 50 as the count.
                        trackResultSet = tidalManager.getPlaylistTracks(presetRecord.getPresetPath(), SortOrder.ASC, TrackSortField.INDEX,
                                0, 50);
                        break;
                    case DISCOVERY:
                    case FEATURED:
                    case GENRE:
                    case RISING:
                        // All four explore types share one call. The category comes from the
                        // content type's own string value.
                        trackResultSet = tidalManager.getCategoryTracks(presetRecord.getPresetPath(),
                                ExploreCategory.fromValue(container.getValue()), 0, 50);
                        break;
                    case FAVORITE:
                        // Favourites ignore the preset path and are sorted by name.
                        trackResultSet = tidalManager.getFavoriteTracks(SortOrder.ASC, TrackSortField.NAME, SortDirection.ALL, 0, 50);
                        break;
                }
            } catch (TidalException e) {
                // A failed request only prints the stack trace and leaves the result null. Content
                // types that match no case also stay null.
                e.printStackTrace();
            }
        }
        return trackResultSet;
    }
}
