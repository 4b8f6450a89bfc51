/*
 * Builds the SlingData record used to move Deezer playback to a set of devices, either from what a
 * zone is playing now or from a saved preset. The zone overload reads the DeezerFacade singleton's
 * login and live settings, together with PlayerManager's current song and duration for the zone.
 * The preset overload takes the username, content, shuffle and repeat from the PresetRecord and
 * asks the facade only for track lists. Both choose a path by MediaSourceType. Both return null
 * when needed data is missing, the content is refused, or the type is not one of the three Deezer
 * types.
 */
package com.solrovia.playfi.deezer.bridge;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class DeezerSlingHelper implements TransferPlaybackFactory {
    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        // A null type throws NullPointerException in the switch; only DEEZER_ARTIST, DEEZER_RADIO
        // and DEEZER_TRACK return true.
        switch (mediaSourceType) {
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
            case DEEZER_TRACK:
                return true;
        }

        return false;
    }

    /**
     * Reads live player and facade state. Returns null when getUsername is empty, when metadata is
     * missing, or when the content type is refused.
     */
    @Override
    public SlingData createTransfer(ZoneId zone, MediaSourceType type, String device_udn, List<String> playble_device_ids) {
        // Local variables
        SlingData transferData = null;
        // Every text field starts as an empty string and every number as 0, so fields a branch
        // does not fill reach SlingData as "" or 0 rather than null.
        String deezer_email = "";
        String deezer_container_id = "";
        String deezer_container_name = "";
        String deezer_container_artist_name = "";
        String deezer_container_album_name = "";
        String deezer_container_path = "";
        String deezer_container_image_url = "";
        String service_object_name = "";
        String service_label = type.getLabel();
        String content_type = "";
        String service_icon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.DEEZER);
        int shuffle = 0;
        int total_tracks = 0;
        int track_time_in_milliseconds = 0;
        int repeat = 0;

        // Get the facades
        DeezerFacade deezerFacade = DeezerFacade.getInstance();
        PlayerManager zonePlayerClient = PlayerManager.getInstance();

        // Get the login information
        deezer_email = deezerFacade.getUsername();

        // Only the facade's username is checked. With an empty or null username nothing is built,
        // an error is logged and null is returned. A type outside the three cases also leaves
        // transferData null.
        if (!TextUtils.isEmpty(deezer_email)) {
            switch (type) {
                // Only the track case records the facade's track count, the zone's current
                // duration and the live shuffle and repeat settings. It passes them through the
                // longer SlingData constructor.
                case DEEZER_TRACK: {
                    // Grab total_tracks
                    total_tracks = deezerFacade.getTrackCount();

                    // Get the track_time_in_milliseconds
                    track_time_in_milliseconds = zonePlayerClient.getDuration(zone);

                    // Grab info from the player
                    SongMetadata metadata = zonePlayerClient.getPlayableSong(zone);

                    // The facade's current title is read as a content type value. The transfer is
                    // refused when that value maps to SEARCH or NO_CONTENT, or when the zone has
                    // no playable song, and the same metadata message is logged in each case.
                    ContentType2 contentType2 = ContentType2.fromValue(deezerFacade.getCurrentTitle());

                    if (metadata == null || contentType2 == ContentType2.SEARCH || contentType2 == ContentType2.NO_CONTENT) {
                        Logger.error("DeezerSlingUtil", "metadata was NULL!");
                        return null;
                    }

                    // Retrieve metadata attributes
                    deezer_container_id = metadata.getContainerId() != null ? metadata.getContainerId() : "";
                    // Each metadata field falls back to an empty string when null. The song name
                    // is stored as deezer_container_path.
                    deezer_container_name = metadata.getContainerName() != null ? metadata.getContainerName() : "";
                    deezer_container_image_url = metadata.getAlbumArtURI() != null ? metadata.getAlbumArtURI() : "";
                    deezer_container_artist_name = metadata.getArtistName() != null ? metadata.getArtistName() : "";
                    deezer_container_album_name = metadata.getAlbumName() != null ? metadata.getAlbumName() : "";
                    deezer_container_path = metadata.getSongName() != null ? metadata.getSongName() : "";
                    content_type = metadata.getContentType() != null ? metadata.getContentType() : "";

                    // Grab Deezer's shuffle and repeat values
                    PlayFiController sdkClient = PlayFiController.getInstance();
                    // The controller converts shuffle and repeat to text, and
                    // AppSession.parseIntOrDefault turns them back into ints.
                    shuffle = AppSession.parseIntOrDefault(sdkClient.formatFlag(deezerFacade.isShuffleEnabled()));
                    repeat = AppSession.parseIntOrDefault(sdkClient.formatRepeatMode(deezerFacade.getRepeatMode()));

                    // Build the transfer data object
                    transferData = new SlingData(device_udn,
                            playble_device_ids,
                            service_label,
                            deezer_email,
                            service_icon != null ? service_icon : "",
                            deezer_container_id,
                            deezer_container_name,
                            deezer_container_image_url,
                            deezer_container_artist_name,
                            deezer_container_album_name,
                            deezer_container_path,
                            content_type,
                            service_object_name,
                            total_tracks,
                            track_time_in_milliseconds,
                            shuffle,
                            repeat);

                    break;
                }
                // Artist transfer is refused only when the current title maps to LIBRARY. It uses
                // the shorter constructor, so track count, duration, shuffle and repeat are not
                // passed.
                case DEEZER_ARTIST: {
                    // Grab info from the player
                    SongMetadata metadata = zonePlayerClient.getPlayableSong(zone);

                    ContentType2 contentType2 = ContentType2.fromValue(deezerFacade.getCurrentTitle());

                    if (metadata == null || contentType2 == ContentType2.LIBRARY) {
                        Logger.error("DeezerSlingUtil", "metadata was NULL!");
                        return null;
                    }

                    // Retrieve metadata attributes
                    deezer_container_id = metadata.getContainerId() != null ? metadata.getContainerId() : "";
                    deezer_container_name = metadata.getContainerName() != null ? metadata.getContainerName() : "";
                    deezer_container_image_url = metadata.getAlbumArtURI() != null ? metadata.getAlbumArtURI() : "";
                    deezer_container_artist_name = metadata.getArtistName() != null ? metadata.getArtistName() : "";
                    deezer_container_album_name = metadata.getAlbumName() != null ? metadata.getAlbumName() : "";
                    deezer_container_path = metadata.getSongName() != null ? metadata.getSongName() : "";
                    content_type = metadata.getContentType() != null ? metadata.getContentType() : "";

                    // Build the transfer data object
                    transferData = new SlingData(device_udn,
                            playble_device_ids,
                            service_label,
                            deezer_email,
                            service_icon != null ? service_icon : "",
                            deezer_container_id,
                            deezer_container_name,
                            deezer_container_image_url,
                            deezer_container_artist_name,
                            deezer_container_album_name,
                            deezer_container_path,
                            content_type,
                            service_object_name);

                    break;
                }
                // Radio transfer needs only the zone's playable song metadata; the facade's
                // current title is not consulted.
                case DEEZER_RADIO: {
                    // Grab info from the player
                    SongMetadata metadata = zonePlayerClient.getPlayableSong(zone);

                    if (metadata == null) {
                        Logger.error("DeezerSlingUtil", "metadata was NULL!");
                        return null;
                    }

                    // Retrieve metadata attributes
                    deezer_container_id = metadata.getContainerId() != null ? metadata.getContainerId() : "";
                    deezer_container_name = metadata.getContainerName() != null ? metadata.getContainerName() : "";
                    deezer_container_image_url = metadata.getAlbumArtURI() != null ? metadata.getAlbumArtURI() : "";
                    deezer_container_artist_name = metadata.getArtistName() != null ? metadata.getArtistName() : "";
                    deezer_container_album_name = metadata.getAlbumName() != null ? metadata.getAlbumName() : "";
                    deezer_container_path = metadata.getSongName() != null ? metadata.getSongName() : "";
                    content_type = metadata.getContentType() != null ? metadata.getContentType() : "";

                    // Build the transfer data object
                    transferData = new SlingData(device_udn,
                            playble_device_ids,
                            service_label,
                            deezer_email,
                            service_icon != null ? service_icon : "",
                            deezer_container_id,
                            deezer_container_name,
                            deezer_container_image_url,
                            deezer_container_artist_name,
                            deezer_container_album_name,
                            deezer_container_path,
                            content_type,
                            service_object_name);

                    break;
                }
            }
        } else {
            // Reached when the facade reports no username; transferData is still null here.
            Logger.error("DeezerSlingUtil", "Username or Password was empty!");
        }

        return transferData;
    }

    /**
     * Builds the same transfer from a saved preset instead of live playback. The username comes
     * from the record, with no emptiness check, and shuffle and repeat come from the preset's own
     * settings rather than the facade's.
     */
    @Override
    public SlingData createTransfer(PresetRecord presetRecord, MediaSourceType type, String device_udn, List<String> playble_device_ids) {
        SlingData transferData = null;
        String deezer_email = "";
        String deezer_container_id = "";
        String deezer_container_name = "";
        String deezer_container_artist_name = "";
        String deezer_container_album_name = "";
        String deezer_container_path = "";
        String deezer_container_image_url = "";
        String service_object_name = "";
        String service_label = type.getLabel();
        String content_type = "";
        String service_icon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.DEEZER);
        int shuffle = 0;
        int total_tracks = 0;
        int track_time_in_milliseconds = 0;
        int repeat = 0;

        // Get the facades
        PlayFiController sdkClient = PlayFiController.getInstance();
        DeezerFacade deezerFacade = DeezerFacade.getInstance();

        // Get the login information
        deezer_email = presetRecord.getUsername();

        // The track and artist case returns or breaks on every path through its try, so unlike the
        // hardware preset path it never falls through into the radio case.
        switch (type) {
            case DEEZER_TRACK:
            case DEEZER_ARTIST: {
                try {
                    TrackDataSet dataSet = null;

                    // Determine which type of content it is and call service specific api
                    // In order to get track list and count
                    ContentType2 contentType = ContentType2.fromValue(presetRecord.getPresetContainer());
                    // Uses the same container-to-lookup mapping as the hardware preset path: up to
                    // 1000 tracks from offset 0, and unlisted container types leave dataSet null.
                    // A path that is not a decimal long throws NumberFormatException, which
                    // escapes this method.
                    switch (contentType) {
                        case LIBRARY:
                            dataSet = deezerFacade.getTracksPage(0, 1000);
                            break;
                        case CHARTS:
                            dataSet = deezerFacade.getTopTracks(0, 1000);
                            break;
                        case ALBUM:
                            if (StringUtils.isNotEmpty(presetRecord.getPresetPath()))
                                dataSet = deezerFacade.getFavoriteTracks(Long.parseLong(presetRecord.getPresetPath()), 0, 1000);
                            break;
                        case ARTIST:
                            if (StringUtils.isNotEmpty(presetRecord.getPresetPath()))
                                dataSet = deezerFacade.getAlbumTracks(Long.parseLong(presetRecord.getPresetPath()), 0, 1000);
                            break;
                        case PLAYLIST:
                            if (StringUtils.isNotEmpty(presetRecord.getPresetPath()))
                                dataSet = deezerFacade.getPlaylistTracks(Long.parseLong(presetRecord.getPresetPath()), 0, 1000);
                            break;
                    }

                    // With no tracks the transfer is abandoned and null is returned, with no radio
                    // fallback.
                    if (dataSet == null || dataSet.getTracks() == null || dataSet.getTracks().size() <= 0)
                        return null;

                    // Get Library Details
                    ContainerInfo info = new ContainerInfo(presetRecord.getPresetPath(), presetRecord.getPresetName(), presetRecord.getPresetArtUrl(), contentType.getValue());
                    // The container id, name and art come straight from the preset's path, name
                    // and art URL.
                    deezer_container_id = info.getContainerId();
                    deezer_container_name = info.getContainerName();
                    deezer_container_image_url = info.getContainerImageUrl();

                    // Get Track Details
                    Track track = dataSet.getTracks().get(0);

                    // Artist and album names come from the first track only. Each stays empty when
                    // that track, its artist or its album is null. The album name also becomes
                    // presetContainerName, which is passed in the path position.
                    String deezer_container_artist_name1 = "";
                    if (track != null && track.getArtist() != null)
                        deezer_container_artist_name1 = track.getArtist().getArtistName();

                    String deezer_container_album_name1 = "";
                    if (track != null && track.getAlbum() != null)
                        deezer_container_album_name1 = track.getAlbum().getAlbumTitle();

                    String presetContainerName = deezer_container_album_name1;
                    // The raw preset container string is passed as the content type. total_tracks
                    // and track_time_in_milliseconds remain 0 on this path.
                    String content_type1 = presetRecord.getPresetContainer();

                    // Grab the preset's shuffle and repeat values
                    shuffle = AppSession.parseIntOrDefault(sdkClient.formatFlag(presetRecord.isShuffleEnabled()));
                    repeat = AppSession.parseIntOrDefault(sdkClient.formatRepeatMode(presetRecord.getRepeatModeEnum()));

                    // Build the transfer data object
                    transferData = new SlingData(device_udn,
                            playble_device_ids,
                            service_label,
                            deezer_email,
                            service_icon != null ? service_icon : "",
                            deezer_container_id,
                            deezer_container_name,
                            deezer_container_image_url,
                            deezer_container_artist_name1,
                            deezer_container_album_name1,
                            presetContainerName,
                            content_type1,
                            service_object_name,
                            total_tracks,
                            track_time_in_milliseconds,
                            shuffle,
                            repeat);
                    // Leaves the outer switch with the built data.
                    break;
                } catch (DeezerException e) {
                    // A DeezerException from any lookup is printed and the method returns null;
                    // the break keeps execution out of the radio case.
                    e.printStackTrace();
                    break;
                }
            }
            // Only a DEEZER_RADIO type reaches this case.
            case DEEZER_RADIO: {
                // The container is uppercased and must name a DeezerRadioMode constant, or valueOf
                // throws IllegalArgumentException.
                DeezerRadioMode radioType = DeezerRadioMode.valueOf(presetRecord.getPresetContainer().toUpperCase());
                Object radio_or_artist;
                ContainerInfo info;

                // The preset's extra data is parsed for the radio mode and type. The result may be
                // a Radio, an Artist or null; any other result leaves info null, and the method
                // then returns null.
                radio_or_artist = DeezerSingleton.getInstance().parseResponse(presetRecord.getExtraData(), radioType, type);

                if (radio_or_artist == null) {
                    // Without a radio or artist, the preset path is used as a Flow container
                    info = new ContainerInfo(presetRecord.getPresetPath() + "", "Flow", "", ContentType2.FLOW.getValue());
                } else if (radio_or_artist instanceof Radio) {
                    Radio radio = (Radio) radio_or_artist;
                    info = new ContainerInfo(radio.getRadioId() + "", radio.getRadioTitle(), radio.getThumbnailUrl(), ContentType2.RADIO.getValue());
                } else if (radio_or_artist instanceof Artist) {
                    Artist artist = (Artist) radio_or_artist;
                    info = new ContainerInfo(artist.getArtistId() + "", artist.getArtistName(), artist.getThumbnailUrl(), ContentType2.RADIO.getValue());
                } else {
                    info = null;
                }

                // Only the container id and name are filled for radio. Image, artist, album, path
                // and content type stay empty, and the shorter SlingData constructor sends no
                // counts, shuffle or repeat.
                if (info != null) {
                    deezer_container_id = info.getContainerId();
                    deezer_container_name = info.getContainerName();
                    transferData = new SlingData(device_udn,
                            playble_device_ids,
                            service_label,
                            deezer_email,
                            service_icon != null ? service_icon : "",
                            deezer_container_id,
                            deezer_container_name,
                            deezer_container_image_url,
                            deezer_container_artist_name,
                            deezer_container_album_name,
                            deezer_container_path,
                            content_type,
                            service_object_name);
                }
                break;
            }
        }

        // Null for types outside the three Deezer cases, or when the radio lookup result was not
        // recognised.
        return transferData;
    }
}
