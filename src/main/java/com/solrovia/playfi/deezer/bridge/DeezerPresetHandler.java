/*
 * Converts a saved Deezer preset into the HardwarePresetData that a device stores for a hardware
 * preset, and handles the sign-in checks around it. buildPresetData first finds the target device
 * in the record to pick its volume and split off the other devices. It then resolves the content.
 * Track and artist presets page up to 1000 tracks from the DeezerFacade singleton, chosen by
 * container type. Radio presets are resolved from the record's extra data through DeezerSingleton,
 * as are track and artist presets whose lookup finds no tracks or throws DeezerException.
 * checkSignIn compares against the facade's current username, and signIn only broadcasts a login
 * request within the app.
 */
package com.solrovia.playfi.deezer.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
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

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class DeezerPresetHandler implements HardwarePresetController {
    @Override
    public String[] getPresetKeys() {
        return null;
    }

    /**
     * Applying a preset only initializes the shared DeezerFacade for the default brand. Returns
     * true when initialize completes, and false after a DeezerException, whose stack trace is
     * printed.
     */
    @Override
    public boolean applyPreset(Context context, DeviceGroup zone, PresetRecord record) {
        try {
            // Initialize the Deezer Facade
            DeezerFacade.getInstance().initialize(context, BrandDefaults.DEFAULT_BRAND);
            return true;
        } catch (DeezerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Three outcomes: SIGN_IN_FAILED when the facade has no username or the login path throws,
     * SIGNED_IN when the facade's user matches the preset's user ignoring case, and USER_DIFFERENT
     * otherwise. A null username argument lands in USER_DIFFERENT, since equalsIgnoreCase(null) is
     * false.
     */
    @Override
    public SignInStatus checkSignIn(DeviceGroup zone, String username) {
        SignInStatus status;
        DeezerFacade facade = DeezerFacade.getInstance();

        if (StringUtils.isEmpty(facade.getUsername())) // Check if user is signed in
        {
            status = SignInStatus.SIGN_IN_FAILED;
        } else if (facade.getUsername().equalsIgnoreCase(username)) // Check if signed in user is same as associated user with preset
        {
            try {
                // The value that resolveStreamUrl returns for the username is passed to login as
                // the access token, so a successful call logs the same user into the facade again.
                String access_token = facade.resolveStreamUrl(username);
                facade.login(username, access_token); // login the user
                status = SignInStatus.SIGNED_IN;
            } catch (DeezerException e) {
                e.printStackTrace();
                status = SignInStatus.SIGN_IN_FAILED;
            }
        } else {
            status = SignInStatus.USER_DIFFERENT;
        }

        return status;
    }

    /**
     * The login screen is requested through a local broadcast carrying the username and
     * DEEZER_TRACK as the music service type. Only receivers registered with LocalBroadcastManager
     * in this process get it, and nothing here waits for a result.
     */
    @Override
    public void signIn(Context context, DeviceGroup zone, String username, String social_id, String provider, String oauth_verifier) {
        MediaSourceType type = MediaSourceType.DEEZER_TRACK;

        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", type);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean isSupported(MediaSourceType type) {
        // Switching on a null type throws NullPointerException; any type other than the three
        // Deezer ones leaves the switch and returns false.
        switch (type) {
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
            case DEEZER_TRACK:
                return true;
        }

        return false;
    }

    @Override
    public HardwarePresetData buildPresetData(PresetRecord record, MediaSourceType type, String device_udn, int inputValue) {
        HardwarePresetData data = null;

        // Find the position of the specified device in the PresetRecord object
        int selected_position = -1;
        // When the device is not in the record, initial_volume stays 25 and selected_position
        // stays -1, and that -1 is what the PresetUtils helpers below receive.
        boolean is_initial_volume_set = false;
        int initial_volume = 25;

        List<String> device_ids = record.getDeviceIds();
        // Example: device ids [A, B, C] with device_udn B give selected_position 1, and the volume
        // is read from index 1 of getDeviceVolumes. The volume list must therefore be
        // index-aligned with the device id list.
        for (int x = 0; x < device_ids.size(); x++) {
            if (device_udn.equals(device_ids.get(x))) {
                selected_position = x;
                is_initial_volume_set = true;
                break;
            }
        }

        // If a volume is set, grab it from the PresetRecord
        if (is_initial_volume_set) {
            initial_volume = record.getDeviceVolumes().get(selected_position);
        }

        // The other devices, with their volumes and absolute-volume flags, are split off around
        // selected_position. The target device is described by device_udn and initial_volume,
        // while the rest travel as the additional lists.
        List<String> additional_device_ids = PresetUtils.excludeIndex(record.getDeviceIds(), selected_position);
        List<Integer> additional_device_volumes = PresetUtils.excludeIndex2(record.getDeviceVolumes(), selected_position);
        List<Boolean> additional_device_absolute_volume_flags = PresetUtils.toPositiveFlags(record.getDeviceVolumes(), selected_position);

        // Get the Facades
        PlayFiController sdkClient = PlayFiController.getInstance();
        DeezerFacade deezerFacade = DeezerFacade.getInstance();

        // Service Icons
        String service_icon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.DEEZER);
        String service_label = type.getLabel();
        String service_object_name = "";

        // DEEZER_ARTIST and DEEZER_TRACK share the track lookup, whose only break follows a
        // successful build, so every other outcome runs on into the DEEZER_RADIO case.
        switch (type) {
            case DEEZER_ARTIST:
            case DEEZER_TRACK: {
                try {
                    TrackDataSet dataSet = null;

                    // Determine which type of content it is and call service specific api
                    // In order to get track list and count
                    ContentType2 contentType = ContentType2.fromValue(record.getPresetContainer());
                    // Each lookup asks for at most 1000 tracks from offset 0, and container types
                    // not listed leave dataSet null. A non-empty preset path that is not a decimal
                    // long makes Long.parseLong throw NumberFormatException, which the
                    // DeezerException catch below does not handle.
                    switch (contentType) {
                        case LIBRARY:
                            dataSet = deezerFacade.getTracksPage(0, 1000);
                            break;
                        case CHARTS:
                            dataSet = deezerFacade.getTopTracks(0, 1000);
                            break;
                        case ALBUM:
                            if (StringUtils.isNotEmpty(record.getPresetPath()))
                                dataSet = deezerFacade.getFavoriteTracks(Long.parseLong(record.getPresetPath()), 0, 1000);
                            break;
                        case ARTIST:
                            if (StringUtils.isNotEmpty(record.getPresetPath()))
                                dataSet = deezerFacade.getAlbumTracks(Long.parseLong(record.getPresetPath()), 0, 1000);
                            break;
                        case PLAYLIST:
                            if (StringUtils.isNotEmpty(record.getPresetPath()))
                                dataSet = deezerFacade.getPlaylistTracks(Long.parseLong(record.getPresetPath()), 0, 1000);
                            break;
                    }

                    // Without any tracks, continue with the radio lookup below
                    if (dataSet != null && dataSet.getTracks() != null && dataSet.getTracks().size() > 0) {
                        // Get Library Details
                        ContainerInfo info = new ContainerInfo(record.getPresetPath(), record.getPresetName(), record.getPresetArtUrl(), contentType.getValue());
                        String deezer_container_id = info.getContainerId();
                        String deezer_container_name = info.getContainerName();
                        String deezer_container_image_url = info.getContainerImageUrl();

                        // Get Track Details
                        Track track = dataSet.getTracks().get(0);

                        String deezer_container_artist_name = "";
                        if (track != null && track.getArtist() != null)
                            deezer_container_artist_name = track.getArtist().getArtistName();

                        String deezer_container_album_name = "";
                        if (track != null && track.getAlbum() != null)
                            deezer_container_album_name = track.getAlbum().getAlbumTitle();

                        // The first track's album name also serves as the preset container name,
                        // and the raw preset container string is kept as the content type.
                        String presetContainerName = deezer_container_album_name;
                        String content_type = record.getPresetContainer();

                        // Grab Deezer's shuffle and repeat values
                        int shuffle = AppSession.parseIntOrDefault(sdkClient.formatFlag(deezerFacade.isShuffleEnabled()));
                        int repeat = AppSession.parseIntOrDefault(sdkClient.formatRepeatMode(deezerFacade.getRepeatMode()));

                        // Construct the Hardware Preset Data
                        data = new HardwarePresetData(
                                device_udn,
                                initial_volume,
                                inputValue,
                                deezer_container_id,
                                deezer_container_artist_name,
                                deezer_container_album_name,
                                presetContainerName,
                                deezer_container_image_url,
                                service_label,
                                deezer_container_name,
                                service_icon != null ? service_icon : "",
                                service_object_name,
                                content_type,
                                0,
                                0,
                                shuffle,
                                repeat,
                                record.getUsername(),
                                record.isCriticalListeningEnabled() ? 1 : 0,
                                additional_device_ids,
                                additional_device_volumes,
                                additional_device_absolute_volume_flags
                        );

                        // Leaves the outer switch, so the radio case is skipped once track data
                        // has been built.
                        break;
                    }
                } catch (DeezerException e) {
                    // After a DeezerException, execution also continues into the DEEZER_RADIO case
                    // below.
                    e.printStackTrace();
                }
            }
            case DEEZER_RADIO: {
                // The container is uppercased and must name a DeezerRadioMode constant, including when
                // this case is reached by fall-through. Otherwise valueOf throws
                // IllegalArgumentException.
                DeezerRadioMode radioType = DeezerRadioMode.valueOf(record.getPresetContainer().toUpperCase());
                Object radio_or_artist;
                ContainerInfo info;

                // The record's extra data is parsed according to the radio mode and the requested
                // type. The result may be a Radio, an Artist, null or some other object, and each
                // branch below handles one of these.
                radio_or_artist = DeezerSingleton.getInstance().parseResponse(record.getExtraData(), radioType, type);

                if (radio_or_artist == null) {
                    // Without a radio or artist, the preset path is used as a Flow container
                    info = new ContainerInfo(record.getPresetPath() + "", "Flow", "", ContentType2.FLOW.getValue());
                } else if (radio_or_artist instanceof Radio) {
                    Radio radio = (Radio) radio_or_artist;
                    info = new ContainerInfo(radio.getRadioId() + "", radio.getRadioTitle(), radio.getThumbnailUrl(), ContentType2.RADIO.getValue());
                } else if (radio_or_artist instanceof Artist) {
                    Artist artist = (Artist) radio_or_artist;
                    info = new ContainerInfo(artist.getArtistId() + "", artist.getArtistName(), artist.getThumbnailUrl(), ContentType2.RADIO.getValue());
                } else {
                    // Any other result leaves info null, so no preset data is built and the method
                    // returns null.
                    info = null;
                }

                if (info != null) {
                    String deezer_container_id = info.getContainerId();
                    String deezer_container_name = info.getContainerName();
                    // Radio presets carry only the container id and name. Image, artist, album,
                    // path and content type are empty, and shuffle and repeat are 0.
                    String deezer_container_image_url = "";
                    String deezer_container_artist_name = "";
                    String deezer_container_album_name = "";
                    String deezer_container_path = "";
                    String presetContainerName = "";
                    String content_type = "";

                    int shuffle = 0;
                    int repeat = 0;

                    // Construct the Hardware Preset Data
                    data = new HardwarePresetData(
                            device_udn,
                            initial_volume,
                            inputValue,
                            deezer_container_id,
                            deezer_container_artist_name,
                            deezer_container_album_name,
                            presetContainerName,
                            deezer_container_image_url,
                            service_label,
                            deezer_container_name,
                            service_icon != null ? service_icon : "",
                            deezer_container_path,
                            content_type,
                            0,
                            0,
                            shuffle,
                            repeat,
                            record.getUsername(),
                            record.isCriticalListeningEnabled() ? 1 : 0, additional_device_ids,
                            additional_device_volumes,
                            additional_device_absolute_volume_flags
                    );
                }

                break;
            }
        }

        // Null when the type is not one of the handled Deezer types, or when the radio lookup
        // result was not recognised.
        return data;
    }
}
