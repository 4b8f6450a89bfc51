/*
 * Static helpers for presets. They map a media source type to the singleton that plays or
 * describes it, find the devices a stored preset covers and choose a primary device among them,
 * compare device lists, check zones for critical listening mode, and build the save-as-scene
 * dialog. Device data is read from the PlayFiController and AppSession singletons at call time, so
 * results follow the current zone state. The two source-type switches map each listed type to the
 * same singleton and must be kept in step.
 */
package com.solrovia.playfi.preset.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.amazon.ui.AmazonPresetSingleton;
import com.solrovia.playfi.deezer.ui.DeezerPresetHandler;
import com.solrovia.playfi.dialogs.LocalMediaPreset;
import com.solrovia.playfi.dlna.ui.DlnaPresetSingleton;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioPresetHandler;
import com.solrovia.playfi.kkbox.ui.KKBoxPresetSingleton;
import com.solrovia.playfi.pandora.ui.PandoraPresetPlayback;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.qobuz.ui.QobuzPresetPlaybackHandler;
import com.solrovia.playfi.radiodotcom.RadioDotComPresetHandler;
import com.solrovia.playfi.rhapsody.ui.RhapsodyPresetSingleton;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmPresetHandler;
import com.solrovia.playfi.soundmachine.ui.SoundMachinePresetSingleton;
import com.solrovia.playfi.tidal.ui.TidalPresetSingleton;
import com.solrovia.playfi.tunein.ui.TuneInPlayback;
import com.solrovia.playfi.vtuner.ui.VtunerPresetHandler;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PresetHelper {

    /**
     * Returns the zone 0 groups, in alphabetical order, that hold a device saved in the preset, or
     * an empty list when the controller returns none. A group with two or more device names
     * matches when its first or second name is among the preset's device ids. A group with one
     * name or none matches on its group id instead. Example: preset ids {A} and groups named [A,
     * B] and [C] give only the first group.
     */
    public static List<DeviceGroup> findDevicesForPreset(PresetRecord presetRecord) {
        List<DeviceGroup> devices = new ArrayList<>();

        PlayFiController controller = PlayFiController.getInstance();
        List<DeviceGroup> allDevices = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);

        if (allDevices != null) {
            Set<String> devicesOfPreset = new HashSet<>(presetRecord.getDeviceIds());

            for (DeviceGroup deviceGroup : allDevices) {
                List<String> deviceNames = deviceGroup.getDeviceNames();

                if (deviceNames.size() > 1 ) {
                    String left = deviceNames.get(0);
                    String right =  deviceNames.get(1);
                    if (devicesOfPreset.contains(left) || devicesOfPreset.contains(right)) {
                        devices.add(deviceGroup);
                    }
                } else if (devicesOfPreset.contains(deviceGroup.getGroupId())) {
                    devices.add(deviceGroup);
                }
            }
        }

        return devices;
    }

    /**
     * Maps a source type to the singleton that starts its preset playback, and several types of
     * one service share a handler, such as the four IHEARTRADIO_ types. Types with no case, such
     * as SPOTIFY_MEDIA or QQMUSIC_MEDIA, yield null, so callers must check. A null sourceType
     * throws NullPointerException from the switch.
     */
    public static PresetPlaybackCallback getPlaybackController(MediaSourceType sourceType) {
        PresetPlaybackCallback result = null;

        switch (sourceType){
            case LOCAL_MEDIA:
                result = LocalMediaPreset.getInstance();
                break;
            case PANDORA_MEDIA:
                result = PandoraPresetPlayback.getInstance();
                break;
            case DLNA_MEDIA:
                result = DlnaPresetSingleton.getInstance();
                break;
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                result = VtunerPresetHandler.getInstance();
                break;
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                result = DeezerPresetHandler.getInstance();
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                result = SiriusXmPresetHandler.getInstance();
                break;
            case TIDAL_MEDIA:
                result = TidalPresetSingleton.getInstance();
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                result = IHeartRadioPresetHandler.getInstance();
                break;
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                result = AmazonPresetSingleton.getInstance();
                break;
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                result = RhapsodyPresetSingleton.getInstance();
                break;
            case QOBUZ_TRACK:
                result = QobuzPresetPlaybackHandler.getInstance();
                break;
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                result = TuneInPlayback.getInstance();
                break;
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                result = KKBoxPresetSingleton.getInstance();
                break;
            case SOUNDMACHINE_MEDIA:
                result = SoundMachinePresetSingleton.getInstance();
                break;
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
                result = RadioDotComPresetHandler.getInstance();
                break;
        }

        return result;
    }

    /**
     * Returns true only for the types in the second group of cases. Every other type, including
     * VTUNER_AUTOMATED_TEST and any type without a case, falls through to false.
     */
    public static boolean isStationBased(MediaSourceType sourceType) {
        switch (sourceType) {
            case LOCAL_MEDIA:
            case DLNA_MEDIA:
            case QQMUSIC_MEDIA:
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
            case TIDAL_MEDIA:
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
            case KKBOX_TRACK:
            case KKBOX_RADIO:
            case SOUNDMACHINE_MEDIA:
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
            case KKBOX_Media:
            case SPOTIFY_MEDIA:
                return false;
            case PANDORA_MEDIA:
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
            case AMAZON_TRACK:
            case AMAZON_RADIO:
            case QOBUZ_TRACK:
                return true;
        }

        return false;
    }

    /**
     * Selects the device with the highest module version; if several devices share the highest module version,
     * the one with the highest device type is selected
     *
     * @param deviceList candidate devices
     * @return the selected primary device
     */
    public static DeviceGroup selectPrimaryDevice(List<DeviceGroup> deviceList) {

        // An empty list is rejected rather than yielding null; a null list throws
        // NullPointerException on size().
        if (deviceList.size() == 0) {
            throw new IllegalArgumentException("selectPrimaryDevice deviceList should contain at least one device.");
        }

        // Seeds the running best with the first device, so a one-device list returns it without
        // asking the controller for device types.
        int moduleVersionInt = parseModuleVersion(deviceList.get(0));
        DeviceGroup selectedDevice = deviceList.get(0);

        // Select highest module version from given list
        for (int i = 1; i < deviceList.size(); i++) {
            DeviceGroup deviceGroup = deviceList.get(i);
            int current = parseModuleVersion(deviceGroup);

            // A device replaces the current choice only on a strictly higher version, or on an
            // equal version with a strictly higher device type; full ties keep the earlier device.
            // Example: versions [5, 7, 7] with types [1, 2, 4] pick the third device, but with
            // types [1, 4, 2] they pick the second.
            if (current > moduleVersionInt) {
                selectedDevice = deviceGroup;
                // moduleVersionInt tracks the version of selectedDevice; parsing again yields the
                // same value as current.
                moduleVersionInt = parseModuleVersion(deviceGroup);
            } else if(current == moduleVersionInt) {
                // Device types are fetched only on a version tie, where the version alone cannot
                // decide.
                PlayFiController controller = PlayFiController.getInstance();
                DeviceGroup selected = selectedDevice;

                int selectedDeviceType = controller.getDeviceType(selected);
                int deviceGroupType = controller.getDeviceType(deviceGroup);

                if (deviceGroupType > selectedDeviceType) {
                    selectedDevice = deviceGroup;
                    // On a tie the version is the same, so this keeps moduleVersionInt equal to
                    // the tied value.
                    moduleVersionInt = parseModuleVersion(deviceGroup);
                }
            }
        }

        Logger.debug("PresetHelper", String.format(Locale.getDefault(), "selectPrimaryDevice: %s", selectedDevice.getGroupLabel()));
        return selectedDevice;
    }

    /**
     * Reads the first device label as a decimal integer. A label that does not parse, null
     * included, is recorded through Logger.recordException2 and counted as 0, so the device loses
     * to any device with a positive version, and ties among 0s go to device type.
     */
    private static int parseModuleVersion(DeviceGroup deviceGroup) {
        int moduleVersionInt = 0;
        try {
            moduleVersionInt = Integer.parseInt(deviceGroup.getFirstDeviceLabel());
        } catch (NumberFormatException nFE) {
            //noinspection ThrowableInstanceNeverThrown
            Logger.recordException2(new IllegalArgumentException("moduleVersionInt invalid int - Module Version: [" + deviceGroup.getFirstDeviceLabel() + "], Caprica version: [" + deviceGroup.getLowestRankedName() + "]", nFE));
        }
        return moduleVersionInt;
    }

    /**
     * Check if any of the zones are currently in critical listening speaker mode
     *
     * @return true if any of the zones are in critical listening mode
     */
    public static boolean isAnyZoneCriticalListening() {
        AppSession appSession = AppSession.getInstance();
        PlayFiController playfi = PlayFiController.getInstance();

        // Checks zone indices 0 through 3 in order, taking each ZoneId from AppSession, and
        // returns at the first zone whose channel is CRITICAL_LISTENING.
        for (int i = 0; i < 4; i++) {
            ZoneId playfiZone = appSession.getZoneByIndex(i);
            if (ChannelKind.CRITICAL_LISTENING == playfi.getZoneChannel(playfiZone)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if two lists consist of the same elements.
     *
     * @param zoneList1 left side list e.g.: List [A, B, C]
     * @param zoneList2 right side list e.g.: List [C, A, B]
     * @return Returns true if both lists contain exactly the same items. Return true if both are null. Otherwise false.
     */
    public static boolean isSameDeviceList(List<DeviceGroup> zoneList1, List<DeviceGroup> zoneList2) {
        // The same reference, including both null, returns true at once. Otherwise the lists are
        // compared as sets through DeviceGroup equality and hashing, so order and duplicates are
        // ignored: [A, A, B] and [B, A] count as the same.
        if (zoneList1 == zoneList2) {
            return true;
        }

        // Copy both lists into sets and compute the differences in both directions
        Set<DeviceGroup> subset = new HashSet<>(zoneList1);
        //remove all elements of set2
        subset.removeAll(zoneList2);
        Set<DeviceGroup> inverseSubset = new HashSet<>(zoneList2);
        //remove all elements of set1
        inverseSubset.removeAll(zoneList1);

        //if both difference sets are empty - no difference / same elements
        return subset.size() == 0 && inverseSubset.size() == 0;
    }

    /**
     * Returns, for each source type, the same singleton as getPlaybackController but typed as
     * PresetHandler, so each listed class implements both interfaces. Types without a case give
     * null.
     */
    public static PresetHandler getPresetHandler(MediaSourceType sourceType) {
        PresetHandler result = null;

        switch (sourceType){
            case LOCAL_MEDIA:
                result = LocalMediaPreset.getInstance();
                break;
            case PANDORA_MEDIA:
                result = PandoraPresetPlayback.getInstance();
                break;
            case DLNA_MEDIA:
                result = DlnaPresetSingleton.getInstance();
                break;
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                result = VtunerPresetHandler.getInstance();
                break;
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                result = DeezerPresetHandler.getInstance();
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                result = SiriusXmPresetHandler.getInstance();
                break;
            case TIDAL_MEDIA:
                result = TidalPresetSingleton.getInstance();
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                result = IHeartRadioPresetHandler.getInstance();
                break;
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                result = AmazonPresetSingleton.getInstance();
                break;
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                result = RhapsodyPresetSingleton.getInstance();
                break;
            case QOBUZ_TRACK:
                result = QobuzPresetPlaybackHandler.getInstance();
                break;
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                result = TuneInPlayback.getInstance();
                break;
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                result = KKBoxPresetSingleton.getInstance();
                break;
            case SOUNDMACHINE_MEDIA:
                result = SoundMachinePresetSingleton.getInstance();
                break;
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
                result = RadioDotComPresetHandler.getInstance();
                break;
        }

        return result;
    }

    /**
     * Builds the save-as-scene confirmation but does not show it, so the caller must call show().
     * Because the dialog is not cancelable, the back key and outside taps do not dismiss it, and
     * the user leaves it through OK or Cancel, whose listeners the caller supplies.
     */
    public static AlertDialog buildSaveSceneDialog(Activity activity,
                                                   DialogInterface.OnClickListener onOkListener,
                                                   DialogInterface.OnClickListener onCancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.Save_as_Scene);
        dialogBuilder.setMessage(R.string.Save_as_Scene_Message);
        // SearchKeyBlocker consumes the first search-key press so it is not passed on while the
        // dialog is up.
        dialogBuilder.setOnKeyListener(new SearchKeyBlocker());
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton(R.string.Cancel, onCancelListener);
        dialogBuilder.setPositiveButton(R.string.OK, onOkListener);
        return dialogBuilder.create();
    }
}
