/*
 * Plugs Deezer into the preset system as a single shared instance that both captures and replays
 * presets through DeezerFacade. getPresetDetails copies the facade's current playback type, title,
 * account values and shuffle and repeat state into a PresetDetails. playPreset later reads a
 * stored PresetRecord: for track and artist sources it refetches the container's tracks and plays
 * them, and for radio it rebuilds the saved object from its JSON extra data. matchesPreset decides
 * whether two presets are the same, while checkSignIn and startSignIn confirm or request the
 * Deezer login.
 */
package com.solrovia.playfi.deezer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.HashSet;
import java.util.Locale;

public class DeezerPresetHandler implements PresetPlaybackCallback, PresetHandler {

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static final DeezerPresetHandler INSTANCE = new DeezerPresetHandler();

    public static DeezerPresetHandler getInstance() {
        return INSTANCE;
    }

    private DeezerPresetHandler() {}

    //----------------------------------------------------------------------------------------------
    // PresetHandler
    //----------------------------------------------------------------------------------------------
    @Override
    public String[] getRequiredPermissions() {
        return null;
    }

    @Override
    public boolean matchesPreset(PresetRecord presetToSave, PresetRecord presetToCheck) {
        // The source type comes from presetToSave alone, so that record picks the comparison rule
        // for both.
        MediaSourceType sourceType = MediaSourceType.fromLabel(presetToSave.getAudioContentSourceDescription());
        //Checks if they are the same preset
        HashSet<String> presetToSaveIds = new HashSet<>(presetToSave.getDeviceIds());
        HashSet<String> presetToCheckIds = new HashSet<>(presetToCheck.getDeviceIds());
        boolean sameDeviceIds = presetToSaveIds.equals(presetToCheckIds);

        // Track and artist presets match on container and path, and every other source matches on
        // name and art URL; in both cases the device sets must also be equal.
        if (sourceType == MediaSourceType.DEEZER_TRACK || sourceType == MediaSourceType.DEEZER_ARTIST) {
            return sameDeviceIds && presetToSave.getPresetContainer().equals(presetToCheck.getPresetContainer()) && presetToSave.getPresetPath().equals(presetToCheck.getPresetPath());
        } else {
            return sameDeviceIds && presetToSave.getPresetName().equals(presetToCheck.getPresetName()) && presetToSave.getPresetArtUrl().equals(presetToCheck.getPresetArtUrl());
        }
    }

    @Override
    public int getVersion() {
        return -1;
    }

    //----------------------------------------------------------------------------------------------
    // PresetPlaybackCallback
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean canPlay(Context context, DeviceGroup deviceGroup, PresetRecord presetRecord) {
        // Playability depends only on whether the facade initializes with the default brand; a
        // DeezerException gives false, and the record and group are not consulted.
        DeezerFacade facade = DeezerFacade.getInstance();
        try {
            facade.initialize(context, BrandDefaults.DEFAULT_BRAND);
            return true;
        } catch (DeezerException e) {
            return false;
        }
    }

    @Override
    public boolean isSelectable() {
        // Selectable unless the facade's current title maps to the SEARCH content type.
        String title = DeezerFacade.getInstance().getCurrentTitle();
        return ContentType2.fromValue(title) != ContentType2.SEARCH;
    }

    @Override
    public PresetDetails getPresetDetails() {
        //Get metadata from Facade
        DeezerFacade facade = DeezerFacade.getInstance();
        DeezerSingleton singleton = DeezerSingleton.getInstance();
        // With no playback type there is nothing to capture, and the method returns null.
        MediaSourceType sourceType = facade.getPlaybackType();
        if (sourceType != null) {
            // Starts as an empty string and is replaced with JSON only for artist radio or default
            // radio.
            String extraData = "";
            String title = facade.getCurrentTitle();
            String playbackType = sourceType.getLabel();
            RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
            boolean canSeek = false;
            boolean canAlwaysBeSelected = false;
            // The facade's username is what fills the icon slot of PresetDetails.
            String icon = facade.getUsername();
            String language = facade.getLanguage();
            String countryCode = facade.getCountryCode();
            String accessToken = facade.getAccessToken();
            switch (sourceType) {
                // Track and artist playback is seekable, always selectable and keeps the facade's
                // repeat mode when it has one; radio stays at REPEAT_OFF with seeking off.
                case DEEZER_ARTIST:
                case DEEZER_TRACK:
                    canAlwaysBeSelected = true;
                    canSeek = true;
                    if (facade.getRepeatMode() != null) {
                        repeatMode = facade.getRepeatMode();
                    }
                    break;
                case DEEZER_RADIO:
                    // Artist radio saves the artist as JSON and default radio saves the radio; any
                    // other mode, or a null object, leaves the extra data empty.
                    switch (facade.getRadioMode()) {
                        case ARTIST_RADIO:
                            Artist artist = facade.getArtist();
                            if (artist != null) {
                                extraData = singleton.toJson(artist);
                            }
                            break;
                        case DEFAULT_RADIO:
                            Radio mRadio = facade.getRadio();
                            if (mRadio != null) {
                                extraData = singleton.toJson(mRadio);
                            }
                            break;
                        default:
                            break;
                    }
                    // For radio the title is replaced by the radio mode's name, whatever the
                    // facade's current title was.
                    title = facade.getRadioMode().toString();
                    break;
                default:
                    break;
            }

            // Any null among these values yields null details; the access token is not part of the
            // check.
            if (language != null && countryCode != null && title != null && extraData != null && icon != null) {
                return new PresetDetails(
                        playbackType,
                        language,
                        countryCode,
                        title,
                        accessToken,
                        extraData,
                        "",
                        icon,
                        canSeek,
                        facade.isShuffleEnabled(),
                        canAlwaysBeSelected,
                        repeatMode,
                        false
                );
            }
        }

        return null;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup deviceGroup, String username) {
        //Check that we have an imageUrl
        DeezerFacade facade = DeezerFacade.getInstance();
        // A blank stored username fails at once, before the user comparison below.
        if (org.apache.commons.lang3.StringUtils.isBlank(facade.getUsername())) {
            return SignInStatus.SIGN_IN_FAILED;
        }

        //Check that the user is the same user
        if (facade.getUsername().equalsIgnoreCase(username)) {
            try {
                facade.login(username, facade.resolveStreamUrl(username));
                return SignInStatus.SIGNED_IN;
            } catch (DeezerException e) {
                return SignInStatus.SIGN_IN_FAILED;
            }

        } else {
            // A different signed-in user is reported without any login attempt.
            return SignInStatus.USER_DIFFERENT;
        }
    }

    @Override
    public void startSignIn(Context context, DeviceGroup deviceGroup, String username, String playbackString, String presetName, String sourceName) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
        // The login request always names DEEZER_TRACK as the source, whatever kind of preset
        // started it; deviceGroup, playbackString, presetName and sourceName are not sent.
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.DEEZER_TRACK);

        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this app
        // get the request.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void stopZone(ZoneId zoneId) {
        DeezerFacade facade = DeezerFacade.getInstance();
        // Only passes the zone to setPlaybackSource; nothing else is called here.
        facade.setPlaybackSource(zoneId);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord presetRecord, ZoneId zoneId) {
        Logger.debug("PandoraPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", presetRecord));
        // The stored source description chooses between track or artist playback and the radio
        // branch.
        MediaSourceType playbackType = MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription());
        try {
            FileCheckError error;
            DeezerFacade facade = DeezerFacade.getInstance();
            if (playbackType == MediaSourceType.DEEZER_TRACK || playbackType == MediaSourceType.DEEZER_ARTIST) {
                TrackDataSet trackDataSet = null;
                // Each handled container fetches tracks with the paging arguments 0 and 1000;
                // album, artist and playlist need a non-blank numeric preset path as the id, while
                // charts and library ignore the path.
                ContentType2 containerType = ContentType2.fromValue(presetRecord.getPresetContainer());
                switch (containerType) {
                    case ALBUM:
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(presetRecord.getPresetPath())) {
                            trackDataSet = facade.getFavoriteTracks(Long.parseLong(presetRecord.getPresetPath()), 0, 1000);
                        }
                        break;
                    case ARTIST:
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(presetRecord.getPresetPath())) {
                            trackDataSet = facade.getAlbumTracks(Long.parseLong(presetRecord.getPresetPath()), 0, 1000);
                        }
                        break;
                    case CHARTS:
                        trackDataSet = facade.getTopTracks(0, 1000);
                        break;
                    case LIBRARY:
                        trackDataSet = facade.getTracksPage(0, 1000);
                        break;
                    case PLAYLIST:
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(presetRecord.getPresetPath())) {
                            trackDataSet = facade.getPlaylistTracks(Long.parseLong(presetRecord.getPresetPath()), 0, 1000);
                        }
                        break;
                }
                // If no container case matched, the path was blank or the fetch returned no
                // tracks, control falls past this block to the INVALID_URL return at the end.
                if (trackDataSet != null && trackDataSet.getTracks() != null) {
                    //create containerInfo
                    ContainerInfo containerInfo = new ContainerInfo(presetRecord.getPresetPath(), presetRecord.getPresetName(),
                            presetRecord.getPresetArtUrl(), containerType.getValue());
                    // Playback starts at index 0 with the preset's shuffle flag; the fifth
                    // argument is true only for the library container.
                    error = facade.playTracks(
                            trackDataSet.getTracks(),
                            containerInfo,
                            0,
                            true,
                            containerType == ContentType2.LIBRARY,
                            zoneId,
                            presetRecord.isShuffleEnabled()
                    );
                    // Shuffle and repeat are applied to the facade only after a successful start,
                    // so a failed attempt leaves them untouched.
                    if (error == FileCheckError.NO_ERROR) {
                        facade.setShuffle(presetRecord.isShuffleEnabled());
                        facade.setRepeatMode(presetRecord.getRepeatModeEnum());
                    }
                    return error;
                }
            } else {//Radio playback
                // The container must hold a DeezerRadioMode constant name in any letter case;
                // upper-casing with Locale.ROOT keeps locale rules such as the Turkish dotless i
                // from changing it.
                DeezerRadioMode mode = DeezerRadioMode.valueOf(presetRecord.getPresetContainer().toUpperCase(Locale.ROOT));
                // The saved extra data is parsed back into a playable object for the given mode
                // and source type, then played on the zone.
                error = facade.playObject(DeezerSingleton.getInstance().parseResponse(presetRecord.getExtraData(), mode, playbackType), zoneId);
                return error;
            }
        } catch (DeezerException e) {
            // Any DeezerException from fetching or playing is reported as INVALID_URL.
            return FileCheckError.INVALID_URL;
        }
        return FileCheckError.INVALID_URL;
    }
}
