/*
 * Builds SlingData transfer descriptors for Rhapsody radio and track sources, either from what a
 * zone is playing now or from a saved preset. Callers of this TransferPlaybackFactory can call
 * isSupported first, because both createTransfer overloads return null for other source types or
 * when required data is missing. The zone overload reads live state from the PlayerManager and
 * RhapsodyService singletons. The preset overload decodes the preset's extra data through
 * RhapsodySingleton and fetches up to 1000 tracks again, using fetchTrackSet for providers other
 * than POST. Null strings are replaced by "" before a SlingData is built.
 */
package com.solrovia.playfi.rhapsody.source;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodySortState;
import com.solrovia.playfi.rhapsody.source.task.AlbumPlaylistLoadTask;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class RhapsodySourceResolver implements TransferPlaybackFactory {

    @Override
    public boolean isSupported(MediaSourceType sourceType) {
        // Only the two Rhapsody types return true, and every other MediaSourceType falls to
        // default.
        switch (sourceType) {
            case RHAPSODY_RADIO:
            case RHAPSODY_TRACK:
                return true;
            default:
                return false;
        }
    }

    @Override
    public SlingData createTransfer(ZoneId currentZone, MediaSourceType type, String friendlyName, List<String> uids) {
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();
        PlayerManager player = PlayerManager.getInstance();
        String username = rhapsodyService.getUserEmail();
        String serviceType = type.getLabel();
        // hostImage may be null, and each SlingData built below passes "" in its place.
        String hostImage = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.RHAPSODY);
        // TextUtils.isEmpty treats null and "" alike, so either one means no user and the method
        // returns null.
        if (!TextUtils.isEmpty(username)) {
            switch (type) {
                case RHAPSODY_RADIO:
                    SongMetadata metadata = player.getPlayableSong(currentZone);
                    if (metadata != null) {
                        // These "" defaults keep nulls out of SlingData, because each getter below
                        // replaces its default only when it returns non-null.
                        String artistName = "";
                        String artistQueue = "";
                        String artistArtUrl = "";
                        String artistTitle = "";
                        String albumName = "";
                        String trackTitle = "";
                        String trackUri = "";

                        // For radio, the container fields fill the artist slots: the container
                        // name becomes artistName and the container id becomes artistQueue.
                        if (metadata.getContainerName() != null) {
                            artistName = metadata.getContainerName();
                        }
                        if (metadata.getContainerId() != null) {
                            artistQueue = metadata.getContainerId();
                        }
                        if (metadata.getAlbumArtURI() != null) {
                            artistArtUrl = metadata.getAlbumArtURI();
                        }
                        if (metadata.getArtistName() != null) {
                            artistTitle = metadata.getArtistName();
                        }
                        if (metadata.getAlbumName() != null) {
                            albumName = metadata.getAlbumName();
                        }
                        if (metadata.getSongName() != null) {
                            trackTitle = metadata.getSongName();
                        }

                        // Unlike the other fields, the song URI is copied without a null check, so
                        // trackUri may be null.
                        trackUri = metadata.getSongURI();

                        // Radio transfers pass 0 as the start position and take only the duration
                        // from the zone.
                        int startPosition = 0;
                        int duration = player.getDuration(currentZone);
                        // This is the 15-argument form with "" as content type; the track case
                        // uses the 17-argument form that adds shuffle and repeat.
                        return new SlingData(friendlyName, uids, serviceType, username, hostImage != null ? hostImage : "",
                                artistQueue, artistName, artistArtUrl,
                                artistTitle, albumName, trackTitle,
                                "", trackUri, startPosition, duration);
                    }
                    // When metadata is null, control leaves the switch and reaches the final
                    // return null.
                    break;
                case RHAPSODY_TRACK:
                    metadata = player.getPlayableSong(currentZone);
                    // Track transfer also needs StringUtils.isNotBlank to accept the service stream URL; otherwise
                    // this falls through to null.
                    if (metadata != null && StringUtils.isNotBlank(rhapsodyService.getCurrentContentType())) {
                        String albumName = "";
                        String artistQueue = "";
                        String albumArtUrl = "";
                        String artistTitle = "";
                        String albumArtistTitle = "";
                        String trackTitle = "";
                        String contentType = "";
                        // Nothing below assigns songURI, so a track transfer carries "" in the URI
                        // slot.
                        String songURI = "";
                        int postIndex = 0;

                        if (metadata.getContainerName() != null) {
                            albumName = metadata.getContainerName();
                        }
                        if (metadata.getContainerId() != null) {
                            artistQueue = metadata.getContainerId();
                        }
                        if (metadata.getAlbumArtURI() != null) {
                            albumArtUrl = metadata.getAlbumArtURI();
                        }
                        if (metadata.getArtistName() != null) {
                            artistTitle = metadata.getArtistName();
                        }
                        if (metadata.getAlbumName() != null) {
                            albumArtistTitle = metadata.getAlbumName();
                        }
                        if (metadata.getSongName() != null) {
                            trackTitle = metadata.getSongName();
                        }
                        if (metadata.getContentType() != null) {
                            contentType = metadata.getContentType();
                        }

                        // The service's current track index fills the position argument, where the
                        // radio case passes 0.
                        postIndex = rhapsodyService.getTrackIndex();
                        int duration = player.getDuration(currentZone);
                        PlayFiController controller = PlayFiController.getInstance();
                        // Shuffle and repeat go through PlayFiController's format methods and are
                        // parsed back to int by AppSession.parseIntOrDefault, which sets the value
                        // used when parsing fails.
                        int shuffle = (AppSession.parseIntOrDefault(controller.formatFlag(rhapsodyService.isShuffleEnabled())));
                        int repeat = (AppSession.parseIntOrDefault(controller.formatRepeatMode(rhapsodyService.getRepeatMode())));
                        return new SlingData(friendlyName, uids, serviceType, username, hostImage != null ? hostImage : "",
                                artistQueue, albumName, albumArtUrl,
                                artistTitle, albumArtistTitle, trackTitle,
                                contentType, songURI, postIndex, duration, shuffle, repeat);
                    }
                    break;
            }
        }
        return null;
    }

    @Override
    public SlingData createTransfer(PresetRecord record, MediaSourceType type, String friendlyName, List<String> uids) {
        PlayFiController controller = PlayFiController.getInstance();
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();
        String hostImage = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.RHAPSODY);
        String serviceType = type.getLabel();

        switch (type) {
            case RHAPSODY_RADIO:
                // fromJson is given the type, and the cast assumes it returns a RhapsodyStation
                // for radio.
                RhapsodyStation mStation = (RhapsodyStation) RhapsodySingleton.getInstance().fromJson(record.getExtraData(), type);
                if (mStation != null) {
                    String contentId = mStation.getId();
                    String contentName = mStation.getName();
                    // The art URL is kept only when it is non-null and StringUtils.isNotEmpty accepts it; otherwise
                    // it becomes "".
                    String contentImage = (mStation.getAlbumArtURI() == null || !StringUtils.isNotEmpty(mStation.getAlbumArtURI())) ? "" : mStation.getAlbumArtURI();
                    // A radio preset carries only the station id, name and art, so each track
                    // field is "" and position and duration are 0.
                    return new SlingData(friendlyName, uids, serviceType, record.getUsername(), hostImage != null ? hostImage : "",
                            contentId, contentName, contentImage,
                            "", "", "",
                            "", "", 0, 0);
                }
                // no station could be read: falls through to the track lookup
            case RHAPSODY_TRACK:
                // Reached for a track preset, and also for a radio preset whose station did not
                // decode. In that second case the same extra data is decoded again, this time as a
                // RhapsodySortState.
                try {
                    RhapsodySortState mTrack = (RhapsodySortState) RhapsodySingleton.getInstance().fromJson(record.getExtraData(), type);
                    if (mTrack != null && mTrack.getProvider() != null) {
                        RhapsodyTrackResultSet tracks;
                        String contentType;
                        // POST presets load straight from the preset path, as a playlist or an
                        // album according to the stored sort order. Every other provider goes
                        // through fetchTrackSet.
                        if (mTrack.getProvider() == RhapsodyContentType.POST) {
                            if (mTrack.getSortOrder() == AlbumPlaylistLoadTask.LoadType.PLAYLIST) {
                                tracks = rhapsodyService.getPlaylistTracks(record.getPresetPath(), 0, 1000);
                                // Both POST branches label the content as ALBUM.
                                contentType = ContentType2.ALBUM.getValue();
                            } else {
                                tracks = rhapsodyService.getAlbumTracks(record.getPresetPath(), 0, 1000);
                                contentType = ContentType2.ALBUM.getValue();
                            }

                            // Shuffle is turned off on the service only when the POST load
                            // returned at least one track.
                            if (tracks != null && tracks.getTracks() != null && tracks.getTracks().length > 0) {
                                rhapsodyService.setShuffle(false);
                            }

                        } else {
                            tracks = fetchTrackSet(record, type);
                            contentType = RhapsodyContentType.toPlayerContentType(mTrack.getProvider());
                        }

                        // Up to 1000 tracks are requested, but only the first one is read, for the
                        // artist, album and track titles.
                        if (tracks != null && tracks.getTracks() != null && tracks.getTracks().length > 0) {
                            String contentId = record.getPresetPath();
                            String contentName = record.getPresetName();
                            // This expects the first track's artist and album objects to be
                            // non-null, since only their names are null-checked.
                            String artistName = tracks.getTracks()[0].getArtist().getName() != null ? tracks.getTracks()[0].getArtist().getName() : "";
                            String albumArt = record.getPresetArtUrl();
                            String albumTitle = tracks.getTracks()[0].getAlbum().getName() != null ? tracks.getTracks()[0].getAlbum().getName() : "";
                            String trackTitle = tracks.getTracks()[0].getName() != null ? tracks.getTracks()[0].getName() : "";
                            String trackUri = "";
                            int startingIndex = 0;

                            // Shuffle and repeat come from the preset record here, not from the
                            // live service state as in the zone overload.
                            int shuffle = (AppSession.parseIntOrDefault(controller.formatFlag(record.isShuffleEnabled())));
                            int repeat = (AppSession.parseIntOrDefault(controller.formatRepeatMode(record.getRepeatModeEnum())));

                            // startingIndex, which is 0, is passed both as the start position and
                            // as the duration.
                            return new SlingData(friendlyName, uids, serviceType, record.getUsername(), hostImage != null ? hostImage : "",
                                    contentId, contentName, albumArt,
                                    artistName, albumTitle, trackTitle,
                                    contentType, trackUri, startingIndex, startingIndex, shuffle, repeat);
                        }
                    }
                } catch (RhapsodyException e) {
                    // After a service error the stack trace is printed, and the method leaves the
                    // switch and returns null.
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

    /**
     * Decodes the preset's sort state again and maps its provider to one RhapsodyService query,
     * always at offset 0 and for at most 1000 tracks. Returns null for a provider that is not
     * listed or when the service throws. The extra data must decode to a non-null sort state,
     * because getProvider is called on it directly.
     */
    private RhapsodyTrackResultSet fetchTrackSet(PresetRecord record, MediaSourceType type) {
        RhapsodySortState mCurrent = (RhapsodySortState) RhapsodySingleton.getInstance().fromJson(record.getExtraData(), type);
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();
        RhapsodyTrackResultSet setToLoad = null;
        try {
            // The caller checks getProvider() for null first, because switching on a null enum
            // throws NullPointerException.
            switch (mCurrent.getProvider()) {
                case FAVORITE:
                    setToLoad = rhapsodyService.getFavoriteTracks(0, 1000);
                    break;
                case TOP:
                    setToLoad = rhapsodyService.getTopTracks(0, 1000);
                    break;
                case GENRE:
                    setToLoad = rhapsodyService.getGenreTopTracks(record.getPresetPath(), 0, 1000);
                    break;
                case ARTIST:
                    setToLoad = rhapsodyService.getArtistTopTracks(record.getPresetPath(), 0, 1000);
                    break;
                case PLAYLIST:
                    setToLoad = rhapsodyService.getPlaylistTracks(record.getPresetPath(), 0, 1000);
                    break;
                case ALBUM:
                    // For ALBUM, the ascending flag picks getLibraryAlbumTracks over
                    // getAlbumTracks. Note that the library call takes the preset path as its last
                    // argument.
                    if (mCurrent.isAscending()) {
                        setToLoad = rhapsodyService.getLibraryAlbumTracks(0, 1000, record.getPresetPath());
                    } else {
                        setToLoad = rhapsodyService.getAlbumTracks(record.getPresetPath(), 0, 1000);
                    }
                    break;
                case USER_LIBRARY:
                    setToLoad = rhapsodyService.getLibraryTracks(0, 1000);
                    break;
                // Providers not listed, POST among them, leave setToLoad null.
                default:
                    break;
            }
        } catch (RhapsodyException e) {
            e.printStackTrace();
        }
        return setToLoad;
    }
}
