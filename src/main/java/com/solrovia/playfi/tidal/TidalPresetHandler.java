/*
 * Handles hardware presets for Tidal. Applying a preset only starts a Tidal login if none is
 * active. checkSignIn compares the stored Tidal user with a given name, then looks for an entered
 * session or a refresh token. signIn broadcasts a local intent asking for the Tidal login screen.
 * buildPresetData turns a preset record into HardwarePresetData for one device: it splits that
 * device out of the preset's device and volume lists and requires that the preset's content yields
 * at least one track.
 */
package com.solrovia.playfi.tidal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.LoginData;
import com.solrovia.playfi.sdk.tidal.SortDirection;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TrackSortField;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A {@link HardwarePresetController} implementation for the Tidal service.
 */
public class TidalPresetHandler implements HardwarePresetController {

    @Override
    public boolean applyPreset(Context context, DeviceGroup deviceGroup, PresetRecord presetRecordToApply) {
        //Trigger a Tidal login and assume the login will go through.
        TidalManager tidalManager = TidalManager.getInstance();
        // Neither the device group nor the preset record is read here, so nothing about the preset
        // is sent to the devices by this call.
        if (!tidalManager.isLoggedIn()) {
            // The login uses the default brand and is not awaited.
            tidalManager.login(context, BrandDefaults.DEFAULT_BRAND);
        }
        return true;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup onboardedDeviceGroup, String username) {
        TidalManager tidalManager = TidalManager.getInstance();
        // StringUtils.isEmpty treats null as empty, and this check runs first, so equals() below
        // is never called on a null user name.
        if (StringUtils.isEmpty(tidalManager.getUserName())) {
            return SignInStatus.SIGN_IN_FAILED;
        } else {
            // The username argument is compared with the stored user name. Any mismatch reports
            // USER_DIFFERENT, not SIGN_IN_FAILED.
            if (tidalManager.getUserName().equals(username)) {
                // An entered session counts as signed in, so no login lookup is needed.
                if (tidalManager.isEntered()) {
                    return SignInStatus.SIGNED_IN;
                }
                try {
                    // getLogin may throw. A non-null login with a non-empty refresh token counts
                    // as signed in.
                    LoginData loginData = tidalManager.getLogin();
                    if (loginData != null && StringUtils.isNotEmpty(loginData.getRefreshToken())) {
                        return SignInStatus.SIGNED_IN;
                    }
                } catch (TidalException tidalException) {
                    tidalException.printStackTrace();
                }
                // Reached when the login is null, the refresh token is empty, or getLogin threw.
                return SignInStatus.SIGN_IN_FAILED;
            } else {
                return SignInStatus.USER_DIFFERENT;
            }
        }
    }

    @Override
    public void signIn(Context context, DeviceGroup onboardedDeviceGroup, String userName, String password, String presetMode,
                       String presetPath) {
        // Only the user name and the Tidal media type are sent. The password, preset mode, preset
        // path and device group are not used.
        Intent signinComplete = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", userName);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.TIDAL_MEDIA);
        signinComplete.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        signinComplete.putExtras(bundle);

        // A LocalBroadcastManager broadcast reaches only receivers registered in this app's
        // process. No sign-in result is returned to the caller.
        LocalBroadcastManager.getInstance(context).sendBroadcast(signinComplete);
    }

    @Override
    public String[] getPresetKeys() {
        // Callers receive null rather than an empty array.
        return null;
    }

    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        switch (mediaSourceType) {
            case TIDAL_MEDIA:
                return true;
        }

        return false;
    }

    @Override
    public HardwarePresetData buildPresetData(PresetRecord presetRecord, MediaSourceType media, String deviceId, int slot) {
        switch (media) {
            case TIDAL_MEDIA: {
                boolean deviceFound = false;
                int deviceIdIndex = 0;
                // Linear search for the target device. A null deviceId throws NullPointerException
                // on equals.
                for (String id : presetRecord.getDeviceIds() ) {
                    if (deviceId.equals(id)) {
                        deviceFound = true;
                        break;
                    }
                    deviceIdIndex++;
                }

                // For device ids [A, B, C] and deviceId B, the index is 1 and the start volume is
                // the preset's second volume. If the device is absent, the index is -1 and the
                // volume defaults to 25.
                int deviceGroupIndex = deviceFound ? deviceIdIndex : -1;
                int startVolume = deviceFound ? presetRecord.getDeviceVolumes().get(deviceGroupIndex) : 25;

                // The id, volume and coordinator lists are all derived with the same index, which
                // is -1 when the device is absent.
                List<String> ids = PresetUtils.excludeIndex(presetRecord.getDeviceIds(), deviceGroupIndex);
                List<Integer> volumes = PresetUtils.excludeIndex2(presetRecord.getDeviceVolumes(), deviceGroupIndex);
                List<Boolean> coordinators = PresetUtils.toPositiveFlags(presetRecord.getDeviceVolumes(), deviceGroupIndex);

                String iconUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.TIDAL);
                TrackResultSet trackResultSet = fetchTrackResults(presetRecord);
                // As in TidalContainerInfoProvider, the tracks only gate the result. No tracks, or
                // a failed request, gives null.
                if (trackResultSet != null && trackResultSet.getTracks() != null && trackResultSet.getTracks().length > 0) {
                    TidalManager tidalManager = TidalManager.getInstance();
                    PlayFiController playFiController = PlayFiController.getInstance();

                    // Unlike the preset overload of createTransfer, shuffle and repeat here come
                    // from the live TidalManager state, not the preset record. Critical listening
                    // is sent as 1 or 0, and start index and progress as 0.
                    return new HardwarePresetData(deviceId, startVolume, slot, presetRecord.getPresetPath(), "", "", "", "", media.getLabel(),
                            presetRecord.getPresetContainer(), iconUrl == null ? "" : iconUrl, "", presetRecord.getExtraData(), 0, 0,
                            AppSession.parseIntOrDefault(playFiController.formatFlag(tidalManager.isShuffleEnabled())),
                            AppSession.parseIntOrDefault(playFiController.formatRepeatMode(tidalManager.getRepeatMode())),
                            presetRecord.getUsername(), presetRecord.isCriticalListeningEnabled() ? 1 : 0, ids, volumes, coordinators);
                }
            }
        }

        // Null for non-Tidal media or a preset without tracks.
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
        // This matches fetchTrackResults in TidalContainerInfoProvider, so any change to a
        // content-type mapping must be made in both. An unknown type value skips the request and
        // returns null.
        ContentType2 container = ContentType2.fromValue(presetRecord.getExtraData());
        if (container != null) {
            try {
                switch (container) {
                    case ALBUM:
                        // Album and artist paths must parse as long ids. A NumberFormatException
                        // is not caught, unlike TidalException.
                        trackResultSet = tidalManager.getAlbumTracks(Long.valueOf(presetRecord.getPresetPath()), 0, 50);
                        break;
                    case ARTIST:
                        trackResultSet = tidalManager.getArtistTracks(Long.valueOf(presetRecord.getPresetPath()), 0, 50);
                        break;
                    case PLAYLIST:
                        trackResultSet = tidalManager.getPlaylistTracks(presetRecord.getPresetPath(), SortOrder.ASC, TrackSortField.INDEX,
                                0, 50);
                        break;
                    case DISCOVERY:
                    case FEATURED:
                    case GENRE:
                    case RISING:
                        // The explore category is looked up from the content type's string value,
                        // so those two value sets must stay aligned.
                        trackResultSet = tidalManager.getCategoryTracks(presetRecord.getPresetPath(),
                                ExploreCategory.fromValue(container.getValue()), 0, 50);
                        break;
                    case FAVORITE:
                        // Favourites use no preset path and are sorted by name.
                        trackResultSet = tidalManager.getFavoriteTracks(SortOrder.ASC, TrackSortField.NAME, SortDirection.ALL, 0, 50);
                        break;
                }
            } catch (TidalException e) {
                // Errors are printed and swallowed. The caller sees null, the same result as for
                // an empty or unknown preset.
                e.printStackTrace();
            }
        }
        return trackResultSet;
    }
}
