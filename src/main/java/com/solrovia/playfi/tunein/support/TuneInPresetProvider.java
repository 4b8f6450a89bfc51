/*
 * Handles TuneIn hardware presets: which source types it covers, what it requires before a preset
 * is applied, and how a PresetRecord becomes HardwarePresetData for one target speaker.
 * applyPreset first initializes the SDK TuneInManager for the device group. Only then, and only
 * when location is enabled, does it save the preset container through that manager; with location
 * off it shows a toast and reports failure. buildPresetData finds the target speaker in the
 * preset's device list and takes its volume. The other speakers and their volumes are passed on as
 * additional entries.
 */
package com.solrovia.playfi.tunein.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInManager;

import java.util.List;

/**
 * <p>
 * Preset handler for TuneIn.
 * </p>
 */
public class TuneInPresetProvider implements HardwarePresetController {

    @Override
    public String[] getPresetKeys() {
        // The keys returned are three Android permission names: read phone state, coarse location
        // and fine location.
        return new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean applyPreset(Context context, DeviceGroup playTo,
        PresetRecord presetRecord) {
        boolean result;
        // If initialization fails, the location check and save are skipped and false is returned
        // as is.
        result = TuneInManager.getInstance().initialize(context, playTo);

        if (result) {
            if (AppSession.getInstance().isLocationEnabled()) {
                String extraData = presetRecord.getPresetContainer();
                // The container string is sent with a fixed number in string form and the device
                // id from the UI-side TuneInManager.
                TuneInManager.getInstance().saveLocation(extraData, String.valueOf(7001227),
                    com.solrovia.playfi.tunein.ui.TuneInManager.getDeviceId());
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.IHeartRadio_Dialog_Location_Service_Message),
                    Toast.LENGTH_SHORT).show();
                // The toast alone does not abort; returning false is what signals the caller that
                // the preset was not applied.
                result = false;
            }
        }

        return result;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup playTo, String sourceUsername) {
        // Always reports that no sign-in is needed, so signIn below has nothing to do.
        return SignInStatus.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public void signIn(Context context, DeviceGroup playTo, String sourceUsername,
                       String password, String clientId, String clientSecret) {

    }

    @Override
    public boolean isSupported(MediaSourceType sourceType) {
        switch(sourceType){
            case TUNEIN_STATION:
            case TUNEIN_PODCAST:
                return true;
            default:
                return false;
        }
    }

    @Override
    public HardwarePresetData buildPresetData(PresetRecord presetRecord, MediaSourceType
        sourceType, String playToId, int index) {
        // Counts positions until playToId matches. For example, ids [A, B, C] with target B give
        // index 1. playToId must be non-null, because equals is called on it.
        int deviceIndex = 0;
        boolean foundTargetDeviceId = false;
        for (String deviceId : presetRecord.getDeviceIds()){
            if(playToId.equals(deviceId)){
                foundTargetDeviceId = true;
                break;
            }
            deviceIndex++;
        }

        if(!foundTargetDeviceId){
            // -1 marks a target that is absent, and that value is what the exclusion helpers below
            // receive.
            deviceIndex = -1; // Target device is not part of this preset
        }

        // 25 is used only when the target is absent. Otherwise the volume at the same index is
        // read, so the volume list must be at least as long as the id list.
        int volume = 25;
        if(foundTargetDeviceId) {
            volume = (int) presetRecord.getDeviceVolumes().get(deviceIndex);
        }

        // The target's index is left out of the ids and volumes, so only the other speakers travel
        // as additional entries. For target B in [A, B, C], the extra ids are [A, C].
        List<String> addlSpeakerIds = PresetUtils.excludeIndex(presetRecord.getDeviceIds(), deviceIndex);
        List<Integer> addlVolumes = PresetUtils.excludeIndex2(presetRecord.getDeviceVolumes(), deviceIndex);
        List<Boolean> overrideVolumes = PresetUtils.toPositiveFlags(presetRecord.getDeviceVolumes(), deviceIndex);

        // The service id slot carries the target speaker's id, not a TuneIn identifier.
        String serviceId = playToId;
        String serviceName = sourceType.getLabel();
        // Despite its name, this holds the hosted TuneIn icon URL, and it is replaced by an empty
        // string when null below.
        String serviceUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.TUNEIN);
        String content = "";
        HardwarePresetData hardwarePreset = null;

        switch (sourceType) {
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                content = presetRecord.getExtraData();
                Child item = com.solrovia.playfi.tunein.ui.TuneInManager.getInstance().parseChild(content);
                // If the extra data does not parse, or the source is not TuneIn, the method
                // returns null.
                if (item != null) {
                    // The critical-listening flag is encoded as 1 or 0.
                    hardwarePreset = new HardwarePresetData(serviceId, volume, index, item.getGuideId(), "", "", "", "",
                            serviceName, item.getTitle(), serviceUrl == null ? "" : serviceUrl,
                            "", "", 0, 0, 0, 0, presetRecord.getUsername(),
                            presetRecord.isCriticalListeningEnabled() ? 1 : 0, addlSpeakerIds, addlVolumes,
                            overrideVolumes);
                }
                break;
        }
        return hardwarePreset;
    }
}
