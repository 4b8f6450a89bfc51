/*
 * Handles hardware presets for the SoundMachine source. It checks whether the stored SoundMachine
 * account matches a preset's user, and it requests the SoundMachine login through a broadcast. It
 * also converts a saved preset into HardwarePresetData for one speaker endpoint. isSupported
 * accepts only SOUNDMACHINE_MEDIA, and buildPresetData returns null for any other source. Account
 * state comes from the SoundMachineManager singleton, and applying a preset only initializes that
 * manager.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

import java.util.HashMap;
import java.util.List;

/**
 * The preset handler for SoundMachine.
 */
public class SoundMachinePresetHandler implements HardwarePresetController {

    @Override
    public boolean applyPreset(Context context, DeviceGroup deviceGroupToPersist, PresetRecord presetToApply) {
        // Initializes the manager with the given context and reports success without reading the
        // preset or the device group.
        SoundMachineManager.getInstance().initialize(context);
        return true;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup deviceGroupToPersist, String usernameToCheck) {
        final SoundMachineManager soundMachineManager = SoundMachineManager.getInstance();

        // A blank stored username fails the check before any comparison is made.
        if (org.apache.commons.lang3.StringUtils.isBlank(soundMachineManager.getUserName())) {
            return SignInStatus.SIGN_IN_FAILED;
        }
        // Usernames match case-insensitively; a null usernameToCheck compares unequal and yields
        // USER_DIFFERENT.
        if (soundMachineManager.getUserName().equalsIgnoreCase(usernameToCheck)) {
            // Already-loaded account details return SIGNED_IN at once. Otherwise the stored
            // password is used to fetch them, and missing credentials or a SoundMachineException
            // both report SIGN_IN_FAILED.
            if (soundMachineManager.hasAccountDetails()) {
                return SignInStatus.SIGNED_IN;
            }
            try {
                final HashMap<String, String> settings = soundMachineManager.getStoredCredentials();
                if (settings != null) {
                    soundMachineManager.getAccountDetails(usernameToCheck, settings.get("com.solrovia.playfi.sdk.soundmachine.password"));
                    return SignInStatus.SIGNED_IN;
                } else {
                    return SignInStatus.SIGN_IN_FAILED;
                }
            } catch (SoundMachineException e) {
                return SignInStatus.SIGN_IN_FAILED;
            }
        } else {
            return SignInStatus.USER_DIFFERENT;
        }
    }

    @Override
    public void signIn(Context context, DeviceGroup deviceGroupToPersist, String usernameToCheck, String deviceGroupId, String preset, String heroSpeakerId) {
        // The login action carries only the username and the SOUNDMACHINE_MEDIA source; the device
        // group, group id, preset and speaker arguments are not put in the intent.
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", usernameToCheck);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.SOUNDMACHINE_MEDIA);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(bundle);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        switch (mediaSourceType) {
            case SOUNDMACHINE_MEDIA:
                return true;
        }

        return false;
    }

    @Override
    public HardwarePresetData buildPresetData(PresetRecord preset, MediaSourceType mediaSourceType, String endPointId, int index) {
        switch (mediaSourceType) {
            case SOUNDMACHINE_MEDIA:
                boolean isFound = false;
                int deviceIdIndex = 0;
                // Linear search for endPointId among the preset's device ids. For example, ids [A,
                // B, C] with endpoint B give index 1, and that device's volume is read from
                // position 1 of the volume list. When the endpoint is absent, the index becomes -1
                // and the volume defaults to 25.
                for (String deviceId : preset.getDeviceIds()) {
                    if (endPointId.equals(deviceId)) {
                        isFound = true;
                        break;
                    }
                    deviceIdIndex++;
                }
                if (!isFound) {
                    deviceIdIndex = -1;
                }
                final int volume = isFound ? preset.getDeviceVolumes().get(deviceIdIndex) : 25;
                // The found index, or -1, is passed to PresetUtils to derive the extra device
                // lists sent with the preset.
                final List<String> extraDeviceIds = PresetUtils.excludeIndex(preset.getDeviceIds(), deviceIdIndex);
                final List<Integer> extraDeviceVolumes = PresetUtils.excludeIndex2(preset.getDeviceVolumes(), deviceIdIndex);
                final List<Boolean> extraDeviceGroups = PresetUtils.toPositiveFlags(preset.getDeviceVolumes(), deviceIdIndex);
                String imageUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.SOUNDMACHINE);
                final String contentSourceName = mediaSourceType.getLabel();
                String playlistSourceId = "";
                String playlistSourceName = "";
                // ContentType2.valueOf throws IllegalArgumentException if the uppercased container
                // names no constant. If parsing yields null, no preset data is built.
                final Object data = com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().fromJson(preset.getExtraData(), ContentType2.valueOf(preset.getPresetContainer().toUpperCase()));
                if (data != null) {
                    // Only Playlist and Mix supply an id and a name; any other parsed type leaves
                    // both as empty strings.
                    if (data instanceof Playlist) {
                        final Playlist playlist = (Playlist) data;
                        playlistSourceId = playlist.getId();
                        playlistSourceName = playlist.getName();
                    } else if (data instanceof Mix) {
                        Mix mix = (Mix) data;
                        playlistSourceId = mix.getId();
                        playlistSourceName = mix.getName();
                    }
                } else {
                    return null;
                }
                imageUrl = imageUrl != null ? imageUrl : "";
                // Only the endpoint, volume, slot index, source id, labels, image, username,
                // critical-listening flag (1 or 0) and extra device lists carry data; the
                // remaining fields are empty strings or zeros.
                return new HardwarePresetData(endPointId,
                        volume,
                        index,
                        playlistSourceId,
                        "",
                        "",
                        "",
                        "",
                        contentSourceName,
                        playlistSourceName,
                        imageUrl,
                        "",
                        "",
                        0, 0, 0, 0,
                        preset.getUsername(),
                        preset.isCriticalListeningEnabled() ? 1 : 0,
                        extraDeviceIds,
                        extraDeviceVolumes,
                        extraDeviceGroups);
        }
        return null;
    }

    @Override
    public String[] getPresetKeys() {
        return null;
    }
}
