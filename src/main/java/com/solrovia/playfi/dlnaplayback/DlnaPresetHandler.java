/*
 * Handles DLNA hardware presets. Applying a preset starts the DLNA SDK, sign-in is reported as not
 * needed, and buildPresetData produces the HardwarePresetData sent for one item of a preset.
 * buildPresetData finds the item's position in the preset's device id list and picks its volume.
 * It then uses PresetUtils to derive, from that position, the remaining ids, their volumes and
 * per-item flags. Container, art, extra data, repeat and shuffle come from the PresetRecord the
 * same way as in a DLNA transfer. Only DLNA_MEDIA is supported, and other sources get null.
 */
package com.solrovia.playfi.dlnaplayback;

import android.content.Context;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.List;

public class DlnaPresetHandler implements HardwarePresetController {
    @Override
    public boolean applyPreset(Context context, DeviceGroup speaker, PresetRecord preset) {
        DlnaFacade manager = DlnaFacade.getInstance();
        // Readiness is read before start is called, so this returns whether the manager was
        // already initialized. start is still called every time.
        boolean ready = manager.isInitialized();
        manager.startSdk(context);
        return ready;
    }

    @Override
    public HardwarePresetController.SignInStatus checkSignIn(DeviceGroup speaker, String account) {
        // DLNA needs no account, so every speaker and account gets NO_SIGN_IN_REQUIRED.
        return HardwarePresetController.SignInStatus.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public boolean isSupported(MediaSourceType source) {
        switch (source) {
            case DLNA_MEDIA:
                return true;
            default:
                return false;
        }
    }

    @Override
    public HardwarePresetData buildPresetData(PresetRecord preset, MediaSourceType source, String itemId, int sequence) {
        switch (source) {
            case DLNA_MEDIA: {
                boolean found = false;
                int index = 0;
                // Linear search in which index counts the entries before the match; for example,
                // with ids [a, b, c] and itemId b, the loop breaks with index 1. itemId must not
                // be null, because equals is called on it.
                for (String id : preset.getDeviceIds()) {
                    if (itemId.equals(id)) {
                        found = true;
                        break;
                    }
                    index++;
                }
                // An item that is not in the preset leaves index at -1, and that -1 is also passed
                // to the PresetUtils helpers.
                if (!found) {
                    index = -1;
                }
                // 25 is used when the item is not part of the preset
                int value = found ? preset.getDeviceVolumes().get(index) : 25;
                List<String> items = PresetUtils.excludeIndex(preset.getDeviceIds(), index);
                List<Integer> values = PresetUtils.excludeIndex2(preset.getDeviceVolumes(), index);
                List<Boolean> flags = PresetUtils.toPositiveFlags(preset.getDeviceVolumes(), index);
                String account = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.DLNA);
                String sourceKey = source.getLabel();
                String containerId = preset.getPresetPath();
                String containerName = preset.getPresetName();
                String artUrl = preset.getPresetArtUrl();
                String extra = preset.getExtraData();
                PlayFiController controllerManager = PlayFiController.getInstance();
                int repeatMode = AppSession.parseIntOrDefault(controllerManager.formatRepeatMode(preset.getRepeatModeEnum()));
                int shuffleMode = AppSession.parseIntOrDefault(controllerManager.formatFlag(preset.isShuffleEnabled()));
                // A null account label is sent as an empty string. Repeat and shuffle go through
                // formatRepeatMode/formatFlag and then parseIntOrDefault.
                return new HardwarePresetData(itemId, value, sequence, containerId, "", "", "", artUrl, sourceKey,
                        containerName, account == null ? "" : account, extra, "Playlist", 0, 0, repeatMode,
                        shuffleMode, preset.getUsername(), preset.isCriticalListeningEnabled() ? 1 : 0, items, values, flags);
            }
            default:
                return null;
        }
    }

    @Override
    public void signIn(Context context, DeviceGroup speaker, String first, String second, String third, String fourth) {}

    @Override
    public String[] getPresetKeys() {
        // Returns null rather than an empty array, so callers must handle a null key list.
        return null;
    }
}
