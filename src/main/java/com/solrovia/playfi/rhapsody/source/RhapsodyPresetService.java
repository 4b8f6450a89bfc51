/*
 * Implements HardwarePresetController for Rhapsody: it starts the RhapsodyService singleton,
 * reports or requests sign-in, and turns a stored PresetRecord into HardwarePresetData.
 * buildPresetData first finds the root device in the record's device list. It then parses the
 * record's extra JSON through RhapsodySingleton as a station or a sort state and, for tracks,
 * loads a track list whose first entry supplies the display fields. All service calls, including
 * the shuffle change, go through RhapsodyService.getInstance().
 */
package com.solrovia.playfi.rhapsody.source;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.rhapsody.source.task.AlbumPlaylistLoadTask;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodySortState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Rhapsody hardware preset controller implementation.
 */

public class RhapsodyPresetService implements HardwarePresetController {

    /**
     * Initializes the service with the default brand only when it is not already started, so
     * repeat calls don't reinitialize it; true is returned in both cases.
     */
    @Override
    public boolean applyPreset(Context context, DeviceGroup rootDevice, PresetRecord presetRecord) {

        RhapsodyService rhapsodyService = RhapsodyService.getInstance();

        if (!rhapsodyService.isStarted()) {

            rhapsodyService.initialize(context, BrandDefaults.DEFAULT_BRAND);

        }

        return true;

    }

    /**
     * Uses a case-sensitive equals on the stored email: blank gives SIGN_IN_FAILED and a different
     * user gives USER_DIFFERENT. A match gives SIGNED_IN if already logged in, or if a playback
     * URL can be fetched and used to log in. For example, stored "user1" against target "User1"
     * yields USER_DIFFERENT.
     */
    @Override
    public HardwarePresetController.SignInStatus checkSignIn(DeviceGroup rootDevice, String targetUserName) {

        RhapsodyService rhapsodyService = RhapsodyService.getInstance();

        // Check if the Rhapsody Service does not have a session key saved.
        // This means the current user is not signed into Rhapsody.
        if (StringUtils.isBlank(rhapsodyService.getUserEmail())) {

            return HardwarePresetController.SignInStatus.SIGN_IN_FAILED;

        } else if (rhapsodyService.getUserEmail().equals(targetUserName)) {

            // Offline mode counts as signed in.
            if (rhapsodyService.isLoggedIn()) {

                return HardwarePresetController.SignInStatus.SIGNED_IN;

            }

            try {

                // A null URL skips login and ends in SIGN_IN_FAILED, as does a RhapsodyException,
                // which is only printed.
                String url = rhapsodyService.getPlaybackUrl(targetUserName);

                if (url != null) {

                    rhapsodyService.login(targetUserName, url);

                    return HardwarePresetController.SignInStatus.SIGNED_IN;

                }

            } catch (RhapsodyException e) {

                e.printStackTrace();

            }

            return HardwarePresetController.SignInStatus.SIGN_IN_FAILED;

        } else {

            return HardwarePresetController.SignInStatus.USER_DIFFERENT;

        }
    }

    /**
     * Doesn't sign in itself: it sends an in-process LocalBroadcastManager broadcast carrying the
     * username and RHAPSODY_TRACK, for a registered receiver to open the music-service login.
     */
    @Override
    public void signIn(Context context, DeviceGroup rootDevice, String username, String dialogTitle, String dialogMessage, String sourceSignInLabel) {

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.RHAPSODY_TRACK);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    @Override
    public boolean isSupported(MediaSourceType type) {

        switch (type) {

            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:

                return true;

            default:

                return false;
        }
    }

    /**
     * Returns null when nothing can be built: an unsupported type, a missing sort state or
     * provider, an empty or missing track list, or a RhapsodyException. A radio record with no
     * station falls into the track path.
     */
    @Override
    public HardwarePresetData buildPresetData(PresetRecord presetRecord,
            MediaSourceType type,
            String rootDeviceId,
            int sourceMode) {

        // Example: device ids [A, B, C] with root B stop the loop at index 1, so the target volume
        // is volumes.get(1); root D leaves the index at 3.
        int targetIndex = 0;
        boolean isTarget = false;
        for (String deviceId : presetRecord.getDeviceIds()) {
            if (rootDeviceId.equals(deviceId)) {
                isTarget = true;
                break;
            }
            targetIndex++;
        }
        if (!isTarget) {
            // -1 marks "no match" for the PresetUtils helpers; otherwise the index would equal the
            // device count.
            targetIndex = -1;
        }

        // Volume 25 is used when the root device is not part of the preset.
        int targetVolume = isTarget ? presetRecord.getDeviceVolumes().get(targetIndex) : 25;
        // All three helpers receive the same index, so deviceIds and deviceVolumes must line up
        // position by position.
        List<String> otherTargets = PresetUtils.excludeIndex(presetRecord.getDeviceIds(), targetIndex);
        List<Integer> otherVolumes = PresetUtils.excludeIndex2(presetRecord.getDeviceVolumes(), targetIndex);
        List<Boolean> criticalFlags = PresetUtils.toPositiveFlags(presetRecord.getDeviceVolumes(), targetIndex);

        PlayFiController playFiController = PlayFiController.getInstance();
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();

        String serviceIconUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.RHAPSODY);
        String contentSource = type.getLabel();

        switch (type) {

            case RHAPSODY_RADIO:
                // For a station, the preset source is its id, the name is its name, track, album,
                // cover and content-type fields are empty, and timing, shuffle and repeat are
                // zero.
                RhapsodyStation station = (RhapsodyStation) RhapsodySingleton.getInstance().fromJson(presetRecord.getExtraData(), type);
                if (station != null) {

                    String presetSource = station.getId();
                    String presetName = station.getName();
                    String trackName = "";
                    String artistName = "";
                    String albumName = "";
                    String albumCover = "";
                    String iconSource = serviceIconUrl != null ? serviceIconUrl : "";
                    String contentType = "";
                    int trackTime = 0;
                    int duration = 0;
                    int isShuffle = 0;
                    int isRepeat = 0;
                    String userName = presetRecord.getUsername();
                    int criticalListening = presetRecord.isCriticalListeningEnabled() ? 1 : 0;

                    return new HardwarePresetData(rootDeviceId, targetVolume, sourceMode, presetSource, trackName, artistName, albumName, albumCover, contentSource, presetName, iconSource,
                            contentType, contentType, trackTime, duration, isShuffle, isRepeat, userName, criticalListening, otherTargets, otherVolumes, criticalFlags);

                }
                // Falls through when no station is stored.

            case RHAPSODY_TRACK:
                // When reached by fall-through from a radio record, the same extra JSON is parsed
                // again with the RADIO type but cast to RhapsodySortState.
                try {


                    RhapsodySortState sortState = (RhapsodySortState) RhapsodySingleton.getInstance().fromJson(presetRecord.getExtraData(), type);
                    if (sortState != null && sortState.getProvider() != null) {

                        RhapsodyTrackResultSet resultSet = null;
                        String contentType = "";

                        // POST content loads a playlist or an album by preset path, depending on
                        // the sort order, and both report the ALBUM content-type value; other
                        // providers go through fetchTrackSet.
                        if (sortState.getProvider() == RhapsodyContentType.POST) {

                            if (sortState.getSortOrder() == AlbumPlaylistLoadTask.LoadType.PLAYLIST) {

                                resultSet = rhapsodyService.getPlaylistTracks(presetRecord.getPresetPath(), 0, 1000);
                                contentType = ContentType2.ALBUM.getValue();

                            } else {

                                resultSet = rhapsodyService.getAlbumTracks(presetRecord.getPresetPath(), 0, 1000);
                                contentType = ContentType2.ALBUM.getValue();

                            }

                            if (resultSet != null && resultSet.getTracks() != null && resultSet.getTracks().length > 0) {

                                // Shuffle is turned off before isShuffleEnabled is read below, so
                                // the shuffle flag for a non-empty POST list is read after this
                                // change.
                                rhapsodyService.setShuffle(false);

                            }

                        } else {

                            resultSet = fetchTrackSet(presetRecord, type);
                            contentType = RhapsodyContentType.toPlayerContentType(sortState.getProvider());

                        }

                        // Only the first track supplies names: a 40-track playlist yields its
                        // first track's title, artist and album, while preset name, path and art
                        // come from the record.
                        if (resultSet != null && resultSet.getTracks() != null && resultSet.getTracks().length > 0) {

                            String presetSource = presetRecord.getPresetPath();
                            String presetName = presetRecord.getPresetName();
                            String trackName = resultSet.getTracks()[0].getName() != null ? resultSet.getTracks()[0].getName() : "";
                            String albumCover = presetRecord.getPresetArtUrl();
                            String artistName = resultSet.getTracks()[0].getArtist().getName() != null ? resultSet.getTracks()[0].getArtist().getName() : "";
                            String albumName = resultSet.getTracks()[0].getAlbum().getName() != null ? resultSet.getTracks()[0].getAlbum().getName() : "";
                            String iconSource = serviceIconUrl != null ? serviceIconUrl : "";
                            int trackTime = 0;
                            int duration = 0;
                            //Shuffle/Repeat
                            int isShuffle = AppSession.parseIntOrDefault(playFiController.formatFlag(rhapsodyService.isShuffleEnabled()));
                            int isRepeat = AppSession.parseIntOrDefault(playFiController.formatRepeatMode(rhapsodyService.getRepeatMode()));
                            String userName = presetRecord.getUsername();
                            int criticalListening = presetRecord.isCriticalListeningEnabled() ? 1 : 0;

                            return new HardwarePresetData(rootDeviceId, targetVolume, sourceMode, presetSource, artistName, albumName, trackName, albumCover, contentSource, presetName, iconSource,
                                    "", contentType, trackTime, duration, isShuffle, isRepeat, userName, criticalListening, otherTargets, otherVolumes, criticalFlags);
                        }
                    }
                } catch (RhapsodyException e) {
                    // A service failure is only printed; control then breaks out and the method
                    // returns null.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return null;
    }


    /**
     * Maps the parsed provider to one RhapsodyService query, each called with 0 and 1000.
     * Providers without a case, POST included, leave the result null, and a RhapsodyException also
     * yields null. Callers must ensure the sort state and provider are non-null, as
     * buildPresetData does, because the switch dereferences both.
     */
    private RhapsodyTrackResultSet fetchTrackSet(PresetRecord presetRecord, MediaSourceType type) {
        RhapsodySortState sortState = (RhapsodySortState) RhapsodySingleton.getInstance().fromJson(presetRecord.getExtraData(), type);
        RhapsodyService rhapsodyService = RhapsodyService.getInstance();

        RhapsodyTrackResultSet resultSet = null;
        try {
            switch (sortState.getProvider()) {

                case FAVORITE:

                    resultSet = rhapsodyService.getFavoriteTracks(0, 1000);
                    break;
                case USER_LIBRARY:

                    resultSet = rhapsodyService.getLibraryTracks(0, 1000);
                    break;
                case TOP:

                    resultSet = rhapsodyService.getTopTracks(0, 1000);
                    break;
                case PLAYLIST:

                    resultSet = rhapsodyService.getPlaylistTracks(presetRecord.getPresetPath(), 0, 1000);
                    break;
                case ARTIST:

                    resultSet = rhapsodyService.getArtistTopTracks(presetRecord.getPresetPath(), 0, 1000);
                    break;
                case GENRE:

                    resultSet = rhapsodyService.getGenreTopTracks(presetRecord.getPresetPath(), 0, 1000);
                    break;
                case ALBUM:
                    // For ALBUM, the sort direction picks the source: ascending reads
                    // getLibraryAlbumTracks, and otherwise getAlbumTracks is read, both by preset
                    // path.
                    if (sortState.isAscending()) {

                        resultSet = rhapsodyService.getLibraryAlbumTracks(0, 1000, presetRecord.getPresetPath());

                    } else {

                        resultSet = rhapsodyService.getAlbumTracks(presetRecord.getPresetPath(), 0, 1000);

                    }
                    break;
                default:
                    break;
            }
        } catch (RhapsodyException e) {
            e.printStackTrace();
        }

        return resultSet;
    }

    /**
     * Returns null rather than an array, so callers must handle a null result.
     */
    @Override
    public String[] getPresetKeys() {
        return null;
    }

}
