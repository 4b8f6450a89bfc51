package com.solrovia.playfi.preset.info.hardware;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>HardwarePresetInfoAsyncTaskLoader</h1>
 * <p/>
 * This class is used to instantiate an {@link AsyncTaskLoader} that loads the hardware presets stored on a
 * device, trying up to three times, and parses them into a list of preset data objects.
 */
public class HardwarePresetInfoLoader extends ResultCachingLoader<ArrayList<HardwarePresetData>> {

    //The device group whose presets are loaded
    private final DeviceGroup controller;
    //Index of the selected speaker in case of a stereo pair
    private final int speakerIndex;

    public HardwarePresetInfoLoader(Context context, DeviceGroup controller, int speakerIndex) {
        super(context);
        this.controller = controller;
        this.speakerIndex = speakerIndex;
    }

    /**
     * Never returns null. A null or unparsable input gives an empty or partial list.
     */
    private ArrayList<HardwarePresetData> parsePresetInfo(String targetId, String[] presetInfo) {
        ArrayList<HardwarePresetData> presetDataList = new ArrayList<>();
        if (presetInfo != null) {
            int currentParsedIndex = 0; //use an int to traverse through the preset info indicator
            //number of fields per preset entry, including the track count
            final int presetFieldCount = 19;
            // A NumberFormatException ends all parsing. Presets added earlier are kept, and the
            // entry being parsed is dropped because it is added only at the end.
            try {
            while (currentParsedIndex < presetInfo.length) {
                // "Preset" markers separate entries and are skipped. Any other token starts an
                // entry.
                if ("Preset".equals(presetInfo[currentParsedIndex])) {
                    currentParsedIndex++;
                    Logger.debug(getLogTag(), "doInBackground - new preset");
                } else {
                    // Fewer than 19 tokens left means this entry cannot be complete. Stop here and
                    // keep the presets already parsed.
                    if (presetInfo.length - currentParsedIndex < presetFieldCount) {
                        Logger.debug(getLogTag(), "doInBackground - incomplete preset entry");
                        break;
                    }
                    //Initialize the data needed to track
                    List<String> trackTokens = new ArrayList<>();
                    List<Integer> trackIndices = new ArrayList<>();
                    List<Boolean> trackFlags = new ArrayList<>();
                    // Consumes 18 tokens in this order: two ints, ten strings, four ints, one
                    // string, one int.
                    HardwarePresetData presetDataItem = new HardwarePresetData(targetId,
                            Integer.parseInt(presetInfo[currentParsedIndex++]),
                            Integer.parseInt(presetInfo[currentParsedIndex++]),
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            presetInfo[currentParsedIndex++],
                            Integer.parseInt(presetInfo[currentParsedIndex++]),
                            Integer.parseInt(presetInfo[currentParsedIndex++]),
                            Integer.parseInt(presetInfo[currentParsedIndex++]),
                            Integer.parseInt(presetInfo[currentParsedIndex++]),
                            presetInfo[currentParsedIndex++],
                            Integer.parseInt(presetInfo[currentParsedIndex++]),
                            trackTokens, trackIndices, trackFlags);

                    // The 19th field is the track count. It is followed by that many token and
                    // index pairs.
                    int trackCount = Integer.parseInt(presetInfo[currentParsedIndex++]);
                    // Each track needs two tokens. For example, with 5 tokens left the count may
                    // be at most 2. A negative or larger count stops parsing.
                    if (trackCount < 0 || trackCount > (presetInfo.length - currentParsedIndex) / 2) {
                        Logger.debug(getLogTag(), "doInBackground - invalid track count: " + trackCount);
                        break;
                    }
                    for (int i = 0; i < trackCount; i++) {
                        trackTokens.add(presetInfo[currentParsedIndex++]); // trackToken
                        trackIndices.add(Integer.parseInt(presetInfo[currentParsedIndex++])); // trackIndex
                    }
                    presetDataItem.setTrackTokens(trackTokens);
                    presetDataItem.setTrackIndices(trackIndices);
                    // Flags are derived from the indices, where an index above 0 is true. For
                    // example, [0, 3] gives [false, true].
                    presetDataItem.setTrackFlags(toBooleanList(presetDataItem.getTrackIndices()));
                    presetDataList.add(presetDataItem);
                }
            }
            } catch (NumberFormatException e) {
                Logger.debug(getLogTag(), "doInBackground - invalid preset value: " + e.getMessage());
            }
        }
        return presetDataList;
    }

    @Override
    public ArrayList<HardwarePresetData> loadInBackground() {
        String targetId;
        // For a stereo pair with exactly two names and a selected speaker, that speaker is read.
        // speakerIndex must then be 0 or 1. Otherwise the whole group is read.
        if (controller.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && controller.getDeviceNames().size() == 2 && speakerIndex != -1) {
            targetId = controller.getDeviceNames().get(speakerIndex);
        } else {
            targetId = controller.getGroupId();
        }
        // Null means there is no target. An empty list means nothing was read or parsed.
        if (targetId.equals("")) {
            return null;
        }
        String[] presetInfo;

        // At most three reads, stopping at the first non-null result. If all three are null,
        // parsePresetInfo returns an empty list.
        int retry = 0;
        do {
            presetInfo = PlayFiController.getInstance().getStringArraySetting(targetId);
            Logger.debug(getLogTag(), "doInBackground - preset: " + presetInfo);
            Logger.debug(getLogTag(), "doInBackground - retry: " + retry);
            retry++;
        } while (presetInfo == null && !(retry == 3));

        return parsePresetInfo(targetId, presetInfo);
    }

    /**
     * Unlike PresetUtils.toPositiveFlags, no index is skipped. A null element would throw on
     * unboxing.
     */
    private List<Boolean> toBooleanList(List<Integer> source) {
        List<Boolean> dest = new ArrayList<Boolean>();
        for (Integer val : source) {
            if (val > 0) {
                dest.add(true);
            } else {
                dest.add(false);
            }
        }
        return dest;
    }

    @Override
    public String getLogTag() {
        return "HardwarePresetInfoAsyncTaskLoader";
    }
}
