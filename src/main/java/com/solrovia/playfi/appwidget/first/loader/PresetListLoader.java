/*
 * Loads stored presets of type 0 in the background and keeps only those that can be transferred. A
 * preset qualifies when at least one of its speakers reports a parsed label of 3 or more and its
 * audio source has a transfer adapter that supports it. The filtered list is the loader's result.
 */
package com.solrovia.playfi.appwidget.first.loader;

import android.content.Context;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.sling.ui.SlingViewHelper;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.ArrayList;

public class PresetListLoader extends ResultCachingLoader<ArrayList<PresetRecord>> {

    private PresetRoomDatabase presetRoomDatabase;

    public PresetListLoader(Context context) {
        super(context);
        presetRoomDatabase = PresetRoomDatabase.getInstance(context);
    }

    @Override
    public String getLogTag() {
        return "TransferablePresetInfoAsyncTaskLoader";
    }

    // Checks whether the preset's speakers reach version 3 or newer.
    private boolean hasMinimumVersionSpeaker(PresetRecord presetRecord) {
        boolean supported = false;

        // Returns true as soon as any device in any group parses to 3 or more. Stereo pairs check
        // each member, and other groups check only their first device. If no group qualifies, or
        // the preset has no devices, the result is false.
        for (DeviceGroup deviceGroup : PresetHelper.findDevicesForPreset(presetRecord)) {
            if (deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                for (int i = 0; i < deviceGroup.getDeviceNames().size(); i++) {
                    supported = AppSession.parseIntOrDefault(deviceGroup.getLabelByName(deviceGroup.getDeviceNames().get(i))) >= 3;
                    if (supported) {
                        return true;
                    }
                }
            }
            else {
                supported = AppSession.parseIntOrDefault(deviceGroup.getFirstDeviceLabel()) >= 3;
                if (supported) {
                    break;
                }
            }
        }

        return supported;
    }

    private boolean isSourceTransferable(PresetRecord presetRecord) {
        MediaSourceType type = MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription());

        // If the source type is unknown or local media, the preset source is not transferable.
        if (type == null || type == MediaSourceType.LOCAL_MEDIA) {
            return false;
        }

        // Sources without a transfer adapter count as not transferable.
        TransferPlaybackFactory transferFactory = SlingViewHelper.createMediaAdapter(type);

        return transferFactory != null && transferFactory.isSupported(type);
    }

    private boolean isTransferable(PresetRecord presetRecord) {
        // The speaker check runs first, so a source lookup only happens for presets with a
        // qualifying speaker.
        return hasMinimumVersionSpeaker(presetRecord) && isSourceTransferable(presetRecord);
    }

    @Override
    public ArrayList<PresetRecord> loadInBackground() {

        try {
            // Waits three seconds before querying. If the wait is interrupted, the trace is
            // printed and loading goes on.
            Thread.sleep(3000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ArrayList<PresetRecord> availablePresets = new ArrayList<>();
        for (PresetRecord p : presetRoomDatabase.presetDao().getPresetsByType(0)) {
            if (isTransferable(p)) {
                availablePresets.add(p);
            }
        }
        // An empty list, never null, is returned when no preset qualifies.
        return availablePresets;
    }
}
