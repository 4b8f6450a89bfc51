/*
 * Builds SlingData transfer payloads for Qobuz track playback, either from what a zone is playing
 * now or from a saved preset. Both createTransfer overloads fetch singleton services on each call,
 * so they read whatever session state those services hold at that moment. The live path copies the
 * zone's current SongMetadata along with the service's queue size, duration, shuffle and repeat.
 * The preset path fetches the preset's tracks from Qobuz and takes artist, album and title from
 * the first one. Unsupported types, missing data and caught QobuzExceptions yield null instead of
 * a payload.
 */
package com.solrovia.playfi.qobuzplayback;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import java.util.List;

public class QobuzBrowseAdapter implements TransferPlaybackFactory {

    /**
     * Only QOBUZ_TRACK is accepted; every other MediaSourceType returns false, which matches the
     * single case that both createTransfer overloads handle.
     */
    @Override
    public boolean isSupported(MediaSourceType type) {
        switch(type) {
            case QOBUZ_TRACK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Transfer from live playback. Returns null when the user name is empty or the type is not
     * QOBUZ_TRACK. It also returns null when the zone has no metadata or the isNotBlank check
     * on the user id fails.
     */
    @Override
    public SlingData createTransfer(ZoneId zoneId, MediaSourceType presetType, String speakerUUID, List<String> zones) {
        QobuzService qobuzService = QobuzService.getInstance();
        PlayerManager playerFacade = PlayerManager.getInstance();
        String username = qobuzService.getUsername();
        String presetStr = presetType.getLabel();
        SongMetadata songMetadata = null;
        // Categories are never filled for Qobuz, so the payload always carries an empty string
        // here.
        String categories = "";
        // The hosted icon URL may be null; it is replaced by an empty string just before the
        // payload is built.
        String logo = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.QOBUZ);

        // The user name fills the content field of SlingData, so nothing is built without it.
        if (TextUtils.isEmpty(username)) {
            return null;
        }

        switch(presetType) {
            case QOBUZ_TRACK:
                songMetadata = playerFacade.getPlayableSong(zoneId);
                if (songMetadata != null && org.apache.commons.lang3.StringUtils.isNotBlank(qobuzService.getUserId())) {
                    // Each metadata field is defaulted to an empty string, so none of these fields
                    // reaches SlingData as null, even for a track with no container or album.
                    String containerName = songMetadata.getContainerName() != null ? songMetadata.getContainerName() : "";
                    String containerId = songMetadata.getContainerId() != null ? songMetadata.getContainerId() : "";
                    String stationName = songMetadata.getAlbumArtURI() != null ? songMetadata.getAlbumArtURI() : "";
                    String artist = songMetadata.getArtistName() != null ? songMetadata.getArtistName() : "";
                    String album = songMetadata.getAlbumName() != null ? songMetadata.getAlbumName() : "";
                    String song = songMetadata.getSongName() != null ? songMetadata.getSongName() : "";
                    String contentType = songMetadata.getContentType() != null ? songMetadata.getContentType() : "";
                    // Queue size comes from the Qobuz service's own queue, not from the zone, so
                    // it reflects the service state at call time.
                    int size = qobuzService.getQueueSize();

                    int duration = playerFacade.getDuration(zoneId);

                    if(logo==null) logo="" ;

                    PlayFiController playFiController = PlayFiController.getInstance();
                    // Shuffle and repeat are taken from the live Qobuz service state.
                    // PlayFiController formats them to strings, and AppSession.parseIntOrDefault
                    // parses them back to ints.
                    int shuffle = AppSession.parseIntOrDefault(playFiController.formatFlag(qobuzService.isShuffle()));
                    int repeat = AppSession.parseIntOrDefault(playFiController.formatRepeatMode(qobuzService.getRepeatMode()));
                    int shuffleInt = shuffle;
                    int repeatInt = repeat;

                    // Argument order must match the SlingData constructor exactly, since most
                    // neighbouring parameters are Strings and a swap would still compile.
                    SlingData slingData = new SlingData(
                            speakerUUID,
                            zones,
                            presetStr,
                            username,
                            logo,
                            containerId,
                            containerName,
                            stationName,
                            artist,
                            album,
                            song,
                            contentType,
                            categories,
                            size,
                            duration,
                            shuffleInt,
                            repeatInt
                    );
                    return slingData;
                }
                else {
                    return null;
                }
            default:
                return null;

        }
    }

    /**
     * Builds the payload from a saved preset rather than from live playback: the preset's
     * container names which Qobuz list to fetch, and the first track of that list supplies artist,
     * album and song.
     */
    @Override
    public SlingData createTransfer(PresetRecord presetRecord, MediaSourceType presetType, String speakerUUID, List<String> zones) {
        PlayFiController playFiController = PlayFiController.getInstance();
        QobuzService qobuzService = QobuzService.getInstance();

        String logo = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.QOBUZ);
        switch(presetType) {
            case QOBUZ_TRACK:
                try {
                    TrackDataSet tracks = null;
                    // The stored container string is upper-cased and mapped onto ContentType2.
                    // Enum.valueOf throws IllegalArgumentException for an unknown name, and the
                    // QobuzException catch below does not handle it, so it reaches the caller.
                    ContentType2 restoredCt = ContentType2.valueOf(presetRecord.getPresetContainer().toUpperCase());
                    switch (restoredCt) {
                        case ALBUM:
                            // Album and playlist presets are fetched by the stored path; the
                            // favourite and purchase lookups take no path argument.
                            tracks = qobuzService.getAlbumDetails(presetRecord.getPresetPath(), 0, 1000).getTrackDataSet();
                            break;
                        case PLAYLIST:
                            tracks = qobuzService.getPlaylistWithExtras(presetRecord.getPresetPath(), QobuzTypes.PlaylistExtra.EXTRA_TRACKS, 0, 1000).getTrackDataSet();
                            break;
                        case FAVORITE:
                            tracks = qobuzService.getFavoriteTracks(0, 1000);
                            break;
                        case PURCHASED:
                            tracks = qobuzService.getUserPurchases("", "", false, QobuzTypes.SearchScope.TRACKS, 0, 1000).getTrackDataSet();
                            break;
                        // Any other ContentType2 leaves tracks null, which the check below turns
                        // into a null result.
                        default:
                    }

                    // This break leaves the outer switch, not the inner one, so control falls to
                    // the final return null; for example, an album with zero items produces no
                    // payload.
                    if (tracks == null || tracks.getItems() == null || tracks.getItems().length <= 0) {
                        break;
                    }

                    String containerName = presetRecord.getPresetPath();
                    String stationName = presetRecord.getPresetName();
                    // Only items[0] is read; the artist and album objects are dereferenced
                    // directly, so only their name fields are null-checked.
                    String artist = tracks.getItems()[0].getArtist().getName() != null ? tracks.getItems()[0].getArtist().getName() : "";
                    String radioLogo = presetRecord.getPresetArtUrl();
                    String album = tracks.getItems()[0].getAlbum().getAlbumName() != null ? tracks.getItems()[0].getAlbum().getAlbumName() : "";
                    String song = tracks.getItems()[0].getTitle() != null ? tracks.getItems()[0].getTitle() : "";
                    String containerType = presetRecord.getPresetContainer();

                    if(logo==null) logo="";

                    // Unlike the live overload, shuffle and repeat come from the preset's saved
                    // settings, not from the current service state.
                    int shuffle = AppSession.parseIntOrDefault(playFiController.formatFlag(presetRecord.isShuffleEnabled()));
                    int repeat = AppSession.parseIntOrDefault(playFiController.formatRepeatMode(presetRecord.getRepeatModeEnum()));
                    int shuffleInt = shuffle;
                    int repeatInt = repeat;
                    // Category, queue size and duration are passed here as an empty string, 0 and
                    // 0, where the live overload passes real values.
                    SlingData slingData = new SlingData(
                            speakerUUID,
                            zones,
                            presetType.getLabel(),
                            presetRecord.getUsername(),
                            logo,
                            containerName,
                            stationName,
                            radioLogo,
                            artist,
                            album,
                            song,
                            containerType,
                            "",
                            0,
                            0,
                            shuffleInt,
                            repeatInt
                    );
                    return slingData;
                } catch (QobuzException e) {
                    // A Qobuz lookup failure is printed and then falls out of the switch to the
                    // shared return null.
                    e.printStackTrace();
                }
        }
        return null;
    }
}
