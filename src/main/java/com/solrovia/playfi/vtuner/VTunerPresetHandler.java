/*
 * Adapts vTuner radio to the hardware-preset controller: no sign-in is needed, no preset keys are
 * offered, and a saved preset becomes data for one device. buildPresetData finds the target device
 * in the preset to pick its volume, splits off the other devices and volumes, and decodes the
 * station from the preset's extra data. It returns null unless the type is radio and a station
 * decodes. applyPreset only initialises the shared vTuner facade with the Favorites string
 * resource.
 */
package com.solrovia.playfi.vtuner;

import android.content.Context;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.vtuner.ui.VtunerManager;

import java.util.List;

/**
 * {@link HardwarePresetController} implementation for VTuner.
 */
public class VTunerPresetHandler implements HardwarePresetController {

    @Override
    public boolean isSupported(MediaSourceType mediaSourceType) {
        switch (mediaSourceType) {
            case VTUNER_RADIO:
                return true;
        }
        return false;
    }

    @Override
    public HardwarePresetController.SignInStatus checkSignIn(DeviceGroup deviceGroup, String username) {
        return HardwarePresetController.SignInStatus.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public String[] getPresetKeys() {
        // Returns null; this controller defines no preset keys.
        return null;
    }

    /**
     * Does nothing; checkSignIn reports NO_SIGN_IN_REQUIRED for every group and user.
     */
    @Override
    public void signIn(Context context, DeviceGroup deviceGroup, String username, String tempUsername, String tempPassword, String password) {

    }

    @Override
    public HardwarePresetData buildPresetData(PresetRecord presetRecord, MediaSourceType mediaSourceType, String mediaId, int presetNumber) {
        switch (mediaSourceType) {
            case VTUNER_RADIO:
                // targetIndex counts loop iterations, so after a match it holds the matching
                // position; for example, ids [a, b, c] with mediaId b give 1.
                int targetIndex = -1;
                boolean isDeviceFound = false;
                for (String candidate : presetRecord.getDeviceIds()) {
                    targetIndex++;
                    if (mediaId.equals(candidate)) {
                        isDeviceFound = true;
                        break;
                    }
                }
                // Without a match the counter would be left on the last index, so it is reset to
                // -1.
                if (!isDeviceFound) {
                    targetIndex = -1;
                }
                // A device missing from the preset gets volume 25; otherwise the volumes list is
                // read at the device's index, so it must line up with getDeviceIds.
                int presetVolume = isDeviceFound ? presetRecord.getDeviceVolumes().get(targetIndex) : 25;
                // The same targetIndex, possibly -1, drives all three helper calls on the id and
                // volume lists.
                List<String> otherDevices = PresetUtils.excludeIndex(presetRecord.getDeviceIds(), targetIndex);
                List<Integer> otherVolumes = PresetUtils.excludeIndex2(presetRecord.getDeviceVolumes(), targetIndex);
                List<Boolean> otherFlags = PresetUtils.toPositiveFlags(presetRecord.getDeviceVolumes(), targetIndex);

                String hostedServiceImageUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession.MusicService.VTUNER);

                // Decoding uses the source label stored in the preset. A null station leads to the
                // null return below.
                VtunerStation vtunerStation = (VtunerStation) VtunerManager.getInstance().fromJson(presetRecord.getExtraData(), MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription()));

                if (vtunerStation != null) {
                    String sourceType = mediaSourceType.getLabel();
                    String stationName = org.apache.commons.lang3.StringUtils.isNotBlank(vtunerStation.getStationName()) ? vtunerStation.getStationName() : vtunerStation.getTitle();
                    String stationId = vtunerStation.getStationId();
                    String artistName = vtunerStation.getArtistName();
                    String albumName = vtunerStation.getAlbumName();
                    // Fall back to the image URL, then to an empty string, when there is no logo URL
                    String albumArtUrl = org.apache.commons.lang3.StringUtils.isBlank(vtunerStation.getLogoUrl())
                            ? org.apache.commons.lang3.StringUtils.isNotBlank(vtunerStation.getImageUrl()) ? vtunerStation.getImageUrl() : ""
                            : vtunerStation.getLogoUrl();
                    // mediaId comes first and stationId is passed twice. The four numeric slots
                    // are fixed at 0, and critical listening becomes 1 or 0.
                    return new HardwarePresetData(mediaId, presetVolume, presetNumber, stationName, artistName,
                            albumName, stationId, albumArtUrl,
                            sourceType, stationId, hostedServiceImageUrl != null ? hostedServiceImageUrl : "", "",
                            "", 0, 0, 0,
                            0, presetRecord.getUsername(), presetRecord.isCriticalListeningEnabled() ? 1 : 0, otherDevices,
                            otherVolumes, otherFlags);
                }
                break;
        }
        return null;
    }

    @Override
    public boolean applyPreset(Context context, DeviceGroup deviceGroup, PresetRecord presetRecord) {
        // Returns the facade's initialisation result; the device group and the preset are not
        // used.
        return VTunerFacade.getInstance().initialize(context, R.string.Favorites);
    }
}
