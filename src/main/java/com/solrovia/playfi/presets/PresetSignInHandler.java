/*
 * Handles the iHeartRadio side of hardware presets. It reports the Android permissions it needs,
 * initializes the iHeartRadio SDK session, checks or performs sign-in, asks the app to open a
 * login screen, and turns a saved preset into HardwarePresetData for one device. checkSignIn and
 * buildPresetData read the same SDK session singleton that applyPreset initializes.
 * buildPresetData takes the target device's own volume from the preset and separates the other
 * devices before it fills in the fields for each source type. It returns null when the preset
 * cannot be decoded.
 */
package com.solrovia.playfi.presets;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.PlaylistData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFromType;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import org.apache.commons.lang3.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PresetSignInHandler
        implements HardwarePresetController {

    @Override
    public String[] getPresetKeys() {
        // The keys are the Android permission names for phone state, coarse location and fine
        // location.
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public boolean applyPreset(Context context, DeviceGroup deviceGroup, PresetRecord presetRecord) {
        String authAccountId = IHeartRadioManager.getCachedAccountId();
        // The SDK session is initialized with the cached account id and two fixed client strings,
        // and the preset is always reported as applied.
        com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().init(context, authAccountId, "SampleAudio", "YW5kcm9pZHwzfGpzb258NC4w");
        return true;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup deviceGroup, String username) {
        com.solrovia.playfi.sdk.iheartradio.AppSession IHeartRadioManager2Instance = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();

        // When the auth token is blank, sign-in fails before the token is compared with
        // username.
        if (StringUtils.isBlank(IHeartRadioManager2Instance.getAuthToken())) {
            return HardwarePresetController.SignInStatus.SIGN_IN_FAILED;
        } else if (IHeartRadioManager2Instance.getAuthToken().equalsIgnoreCase(username)) {
            // Only a token that matches username, ignoring case, reaches this point. A session
            // with favorites counts as signed in without a new login.
            if (IHeartRadioManager2Instance.hasFavorites()) {
                return SignInStatus.SIGNED_IN;
            }
            // Otherwise a new login is attempted: premium accounts log in by token, and other
            // accounts by username and the stored setting for that username.
            try {
                if (IHeartRadioManager2Instance.isPremium()) {
                    // The password is a hash of salt, account id and current time
                    String devideId = IHeartRadioManager.getCachedAccountId();
                    // The same epoch-millisecond string is hashed into the password and also sent
                    // with it to loginWithToken.
                    String epocTime = String.valueOf(System.currentTimeMillis());
                    String message = "SALT_PLACEHOLDER" + devideId + epocTime;
                    String passsword = IHeartRadioManager.sha1Hex(message);
                    IHeartRadioManager2Instance.loginWithToken(IHeartRadioManager.getCachedAccountId(), epocTime, passsword, false);

                } else {
                    IHeartRadioManager2Instance.login(username, IHeartRadioManager2Instance.getSetting(username));
                }
                // Reaching this line means the login call did not throw, and its outcome is not
                // checked any further.
                return SignInStatus.SIGNED_IN;
            } catch (IHeartRadioException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
                // Any SDK, hashing or encoding exception becomes a failed sign-in instead of
                // propagating.
                return SignInStatus.SIGN_IN_FAILED;
            }
        } else {
            // A token that is not blank but differs from username means another user is signed in.
            return SignInStatus.USER_DIFFERENT;
        }
    }

    @Override
    public void signIn(Context context, DeviceGroup deviceGroup, String username, String deviceId, String deviceName, String accountMid) {
        // The request goes out as a local broadcast, so only receivers registered with
        // LocalBroadcastManager in this app process see it. It carries the username and the live
        // radio type as the service to log into.
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.IHEARTRADIO_LIVE_RADIO);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);
        androidx.localbroadcastmanager.content.LocalBroadcastManager lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        // Accepts the same four iHeartRadio types as the transfer factory. A null type throws at
        // the switch.
        boolean isSupported = false;

        switch (mediaSourceType) {
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                isSupported = true;
                break;
        }
        return isSupported;
    }

    @SuppressWarnings("unchecked")
    @Override
    public HardwarePresetData buildPresetData(PresetRecord presetRecord, MediaSourceType mediaSourceType, String deviceId, int presetNumber) {

        // Device ids and volumes are treated as parallel lists, so each device's volume sits at
        // that device's index.
        List<String> deviceIds = presetRecord.getDeviceIds();
        List<Integer> volumes = presetRecord.getDeviceVolumes();
        int index = 0;
        boolean containsDeviceId = false;
        // Searches the ids in order, and deviceId must not be null because equals is called on it.
        // For ids [A, B, C] and deviceId B, index ends at 1 and the volume is volumes.get(1).
        for (String id : deviceIds) {
            if (deviceId.equals(id)) {
                containsDeviceId = true;
                break;
            }
            index++;
        }
        // A device that is not in the list gets index -1 and the default volume 25, and the -1 is
        // passed to the PresetUtils helpers unchanged.
        if (!containsDeviceId) {
            index = -1;
        }
        int volume = 25;
        if (containsDeviceId) {
            volume = volumes.get(index);
        }

        // The other devices' ids, volumes and flags are derived from the full preset lists using
        // the index found above.
        List<String> otherDeviceIds = PresetUtils.excludeIndex(presetRecord.getDeviceIds(), index);
        List<Integer> otherVolumes = PresetUtils.excludeIndex2(presetRecord.getDeviceVolumes(), index);
        List<Boolean> otherFlags = PresetUtils.toPositiveFlags(presetRecord.getDeviceVolumes(), index);

        com.solrovia.playfi.sdk.iheartradio.AppSession igr = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();
        String serviceIcon = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.IHEARTRADIO);
        String serviceName = mediaSourceType.getLabel();

        // A case that cannot parse its station breaks out to the final return null
        switch (mediaSourceType) {
            case IHEARTRADIO_CUSTOM_RADIO: {
                String extraData = presetRecord.getExtraData();
                IHeartRadioManager rm = IHeartRadioManager.getInstance();

                CustomRadioInfo cri = (CustomRadioInfo) rm.fromJson(extraData, mediaSourceType);
                if (cri != null) {
                    String sourceId = cri.getId();
                    String title = cri.getName();
                    // Custom radio keeps its variant as a decimal integer in the preset path, and
                    // a non-numeric path throws NumberFormatException out of this method.
                    int sourceVariant = Integer.valueOf(presetRecord.getPresetPath());

                    // Every result carries this device's volume, the preset number, the preset
                    // username, 1 or 0 for critical listening, and the other devices' lists.
                    return new HardwarePresetData(deviceId, volume, presetNumber, sourceId, "", "", "", "", serviceName, title, (serviceIcon != null) ? serviceIcon : "", igr.createStreamUrl(mediaSourceType, 0), "",
                                                  sourceVariant, 0, 0, 0, presetRecord.getUsername(), presetRecord.isCriticalListeningEnabled() ? 1 : 0, otherDeviceIds, otherVolumes, otherFlags);
                }
                break;
            }
            case IHEARTRADIO_LIVE_RADIO: {
                String extraData = presetRecord.getExtraData();
                IHeartRadioManager rm = IHeartRadioManager.getInstance();

                LiveStation ls = (LiveStation) rm.fromJson(extraData, mediaSourceType);
                if (ls != null) {
                    String stationId = "" + ls.getId();
                    String title = ls.getName();
                    String subTitle = ls.getDescription();

                    // Live radio puts its description in the subtitle slot and its name in two
                    // slots: after the empty string that follows the subtitle, and after
                    // serviceName.
                    return new HardwarePresetData(deviceId, volume, presetNumber, stationId, subTitle, "", title, "", serviceName, title, (serviceIcon != null) ? serviceIcon : "", igr.createStreamUrl(mediaSourceType, 0), "",
                                                  0, 0, 0, 0, presetRecord.getUsername(), presetRecord.isCriticalListeningEnabled() ? 1 : 0, otherDeviceIds, otherVolumes, otherFlags);

                }
                break;
            }
            case IHEARTRADIO_CUSTOM_TALK: {
                String extraData = presetRecord.getExtraData();
                IHeartRadioManager rm = IHeartRadioManager.getInstance();

                TalkStation ts = (TalkStation) rm.fromJson(extraData, mediaSourceType);
                if (ts != null) {
                    // Talk stations are keyed by their seed show, as in the transfer factory.
                    String stationId = String.valueOf(ts.getSeedShow());
                    String title = ts.getName();
                    int sourceVariant = Integer.valueOf(presetRecord.getPresetPath());

                    return new HardwarePresetData(deviceId, volume, presetNumber, stationId, "", "", "", "", serviceName, title, (serviceIcon != null) ? serviceIcon : "", igr.createStreamUrl(mediaSourceType, 0), "",
                                                  sourceVariant, 0, 0, 0, presetRecord.getUsername(), presetRecord.isCriticalListeningEnabled() ? 1 : 0, otherDeviceIds, otherVolumes, otherFlags);
                }
                break;
            }
            // This is the last case. Any failure here leads to
            // the final return null.
            case IHEARTRADIO_PLAYLIST: {
                try {
                    String extraData = presetRecord.getExtraData();
                    IHeartRadioManager rm = IHeartRadioManager.getInstance();
                    PlaylistData data = (PlaylistData) rm.fromJson(extraData, mediaSourceType);
                    String id = presetRecord.getPresetPath();
                    StreamingUrlInfo sui = null;
                    // A streaming URL is requested only when the preset path is not blank and
                    // the playlist has at least one item id; otherwise sui stays null.
                    if (StringUtils.isNotBlank(id) && data != null && data.getIds() != null && data.getIds().length > 0) {
                        sui = igr.getStreamingUrlFor(id, StationType.STATION_COLLECTION.ordinal(), PlayedFromType.PLAYED_FROM_TYPE_PLAYLIST_COLLECTION.ordinal(), 1000, data.getIds(),
                                                     data.getIds().length, -1);
                    }
                    if (sui != null && sui.getErrors() == null) {
                        if (sui.getStreamItems() != null && sui.getStreamItems().length == data.getIds().length) {
                            for (int i = 0; i < sui.getStreamItems().length; i++) {
                                if (sui.getStreamItems()[i].getItemContent().getId() == data.getIds()[i]) {
                                    sui.getStreamItems()[i].getItemContent().setUniqueId(data.getNames()[i]);
                                }
                            }
                        }
                        sui.setPlaylistId(id);
                        sui.setPlaylistName(presetRecord.getPresetContainer());
                        sui.setOwnerId(data.getTimestamp());

                        // Preset art replaces the returned image URL when that URL is blank.
                        if (StringUtils.isBlank(sui.getImageUrl())) {
                            sui.setImageUrl(presetRecord.getPresetArtUrl());
                        }

                        PlayFiController controller = PlayFiController.getInstance();
                        long discardedSongHistory = sui.getOwnerId();
                        String playlistName = sui.getPlaylistName();

                        // Unlike the preset path of the transfer factory, shuffle and repeat here
                        // come from the SDK session state rather than from the preset record.
                        int shuffle = AppSession.parseIntOrDefault(controller.formatFlag(igr.isAuthorized()));
                        int repeat = AppSession.parseIntOrDefault(controller.formatRepeatMode(igr.getController()));
                        // discardedSongHistory holds the playlist timestamp, and it becomes the
                        // version argument of createStreamUrl.
                        return new HardwarePresetData(deviceId, volume, presetNumber, id, "", "", "", "", serviceName, playlistName, (serviceIcon != null) ? serviceIcon : "", igr.createStreamUrl(mediaSourceType, discardedSongHistory), "",
                                                      0, 0, shuffle, repeat, presetRecord.getUsername(), presetRecord.isCriticalListeningEnabled() ? 1 : 0, otherDeviceIds, otherVolumes, otherFlags);
                    }
                } catch (IHeartRadioException e) {
                    // A failed streaming request is printed, and the break then leads to the final
                    // return null.
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }
}
