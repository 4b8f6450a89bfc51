/*
 * Implements HardwarePresetController with no behaviour: sign-in does nothing, applyPreset and
 * isSupported return false, and checkSignIn, buildPresetData and getPresetKeys return null.
 * Callers using this implementation have to accept those null results.
 */
package com.solrovia.playfi.radiodotcom;

import android.content.Context;

import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;

public class NullPresetCallbacks implements HardwarePresetController {
    @Override
    public SignInStatus checkSignIn(DeviceGroup deviceGroup, String artwork) {
        return null;
    }

    @Override
    public HardwarePresetData buildPresetData(PresetRecord presetRecord, MediaSourceType audioSourceType, String userId, int displayIndex) {
        return null;
    }

    @Override
    public void signIn(Context context, DeviceGroup device, String artwork, String title, String subtitle, String userId) {
    }

    @Override
    public boolean applyPreset(Context context, DeviceGroup device, PresetRecord presetRecord) {
        return false;
    }

    @Override
    public boolean isSupported(MediaSourceType audioSourceType) {
        // Every source type reads as unsupported here.
        return false;
    }

    @Override
    public String[] getPresetKeys() {
        return null;
    }
}
