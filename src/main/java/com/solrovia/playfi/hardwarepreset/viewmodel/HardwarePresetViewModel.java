/*
 * Loads hardware presets for a settings key in a PriorityTask and publishes them through LiveData.
 * loadPresets creates a fresh holder and starts a PresetLoadTask with it. The task reads a string
 * array setting from the PlayFiController singleton, retrying while it comes back null, parses the
 * array into HardwarePresetData records and sets the list on the holder it was given. The flat
 * array holds presets one after another: an optional "Preset" marker, nineteen fixed fields ending
 * in a track count, then a token and an index for each track.
 */
package com.solrovia.playfi.hardwarepreset.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class HardwarePresetViewModel extends ViewModel {

    private MutableLiveData<List<HardwarePresetData>> presets;

    public LiveData<List<HardwarePresetData>> loadPresets(String presetKey){
        if(presets != null){
            presets = null;
        }

        // Each call gets its own holder and each task writes only to the holder it was created
        // with, so a LiveData returned by an earlier call receives only that call's result.
        presets = new MutableLiveData<>();
        new PresetLoadTask(presets).execute(presetKey);
        return presets;
    }

    private static class PresetLoadTask extends PriorityTask<String, Void, List<HardwarePresetData>> {

        // Number of fields of a preset up to and including its track count
        private static final int PRESET_FIELD_COUNT = 19;

        private final MutableLiveData<List<HardwarePresetData>> presetsResult;

        private PresetLoadTask(MutableLiveData<List<HardwarePresetData>> presetsResult) {
            this.presetsResult = presetsResult;
        }
        @Override
        protected List<HardwarePresetData> doInBackground(final String... settingsStrings) {
            // Only the first argument is used; it serves both as the setting key and as the device
            // id stored in each record.
            String key = settingsStrings[0];
            String[] presetStrings;
            int counter = 0;
            //attempt to load preset settings, up to 3 times
            do{
                presetStrings = PlayFiController.getInstance().getStringArraySetting(key);

                Logger.debug("HardwarePresetViewModel", "doInBackground - preset: " + presetStrings);
                Logger.debug("HardwarePresetViewModel", "doInBackground - retry: " + counter);

                counter++;
            }while(presetStrings == null && counter != 3);
            // If all three reads returned null, parsePresets returns an empty list rather than
            // null, so observers always receive a list.
            return parsePresets(key, presetStrings);
        }
        @Override
        protected void onPostExecute(List<HardwarePresetData> hardwarePresetDataList) {
            super.onPostExecute(hardwarePresetDataList);
            // setValue is LiveData's main-thread setter, so this delivery relies on onPostExecute
            // running on the main thread.
            presetsResult.setValue(hardwarePresetDataList);
        }

        /**
         * Walks the array with i at the start of the next preset, and keeps the presets already
         * added when it stops early. Example: ["Preset", 18 fields, "2", "tokA", "0", "tokB", "3"]
         * has 24 entries; the marker is skipped, the fixed fields are read from index 1, the track
         * count 2 fits the 4 entries left, the flags become [false, true], and i ends at 24.
         */
        private List<HardwarePresetData> parsePresets(String presetDeviceId, String[] presetStrings) {
            List<HardwarePresetData> hardwarePresets = new ArrayList<>();
            if (presetStrings != null) {
                int i = 0;
                try {
                    while (i < presetStrings.length) {
                        // A marker counts only where a preset would start; it is skipped on its
                        // own, and the next entry is read as a primary volume.
                        if ("Preset".equals(presetStrings[i])) {
                            Logger.debug("HardwarePresetViewModel", "doInBackground - new preset");
                            i++;
                            continue;
                        }
                        if (presetStrings.length - i < PRESET_FIELD_COUNT) {
                            Logger.debug("HardwarePresetViewModel", "parsePresets - incomplete preset at " + i);
                            break;
                        }
                        List<String> trackTokens = new ArrayList<>();
                        List<Integer> trackIndices = new ArrayList<>();
                        List<Boolean> trackFlags = new ArrayList<>();

                        // position counts the entries consumed from i, so it is 19 after the track
                        // count and 19 + 2n after n tracks.
                        int position = 0;
                        int primaryVolume = Integer.parseInt(presetStrings[i + position++]);
                        int presetId = Integer.parseInt(presetStrings[i + position++]);

                        String playlistToken = presetStrings[i + position++];
                        String artistName = presetStrings[i + position++];
                        String albumName = presetStrings[i + position++];
                        String trackName = presetStrings[i + position++];
                        String stationArtUrl = presetStrings[i + position++];
                        String audioContentSourceDescription = presetStrings[i + position++];
                        String stationId = presetStrings[i + position++];
                        String serviceIcon = presetStrings[i + position++];
                        String extra = presetStrings[i + position++];
                        String contentType = presetStrings[i + position++];

                        int trackPosition = Integer.parseInt(presetStrings[i + position++]);
                        int trackOffset = Integer.parseInt(presetStrings[i + position++]);
                        int shuffleState = Integer.parseInt(presetStrings[i + position++]);
                        int repeatState = Integer.parseInt(presetStrings[i + position++]);

                        String username = presetStrings[i + position++];
                        int criticalListeningMode = Integer.parseInt(presetStrings[i + position++]);

                        // Built before the track count is read; its lists are the ones filled
                        // below, and the record joins the result only after every one of its
                        // tracks parses.
                        HardwarePresetData hardwarePresetData = new HardwarePresetData(
                                presetDeviceId,
                                primaryVolume,
                                presetId,
                                playlistToken,
                                artistName,
                                albumName,
                                trackName,
                                stationArtUrl,
                                audioContentSourceDescription,
                                stationId,
                                serviceIcon,
                                extra,
                                contentType,
                                trackPosition,
                                trackOffset,
                                shuffleState,
                                repeatState,
                                username,
                                criticalListeningMode,
                                trackTokens,
                                trackIndices,
                                trackFlags);

                        int numberOfTracks = Integer.parseInt(presetStrings[i + position++]);
                        int remaining = presetStrings.length - (i + position);
                        // Each track takes two entries, so integer division gives the most tracks
                        // that fit, for example 5 remaining entries allow at most 2. A bad count
                        // drops this preset and ends parsing.
                        if (numberOfTracks < 0 || numberOfTracks > remaining / 2) {
                            Logger.debug("HardwarePresetViewModel", "parsePresets - invalid track count: " + numberOfTracks);
                            break;
                        }
                        // Each track is stored as a token followed by its index
                        for (int j = 0; j < numberOfTracks; j++) {
                            trackTokens.add(presetStrings[i + position++]);
                            trackIndices.add(Integer.parseInt(presetStrings[i + position++]));
                        }
                        // continue after the fields of this preset
                        i += position;

                        // trackFlags is replaced here; the list passed to the constructor stays
                        // empty.
                        hardwarePresetData.setTrackTokens(trackTokens);
                        hardwarePresetData.setTrackIndices(trackIndices);
                        hardwarePresetData.setTrackFlags(convertToBooleans(hardwarePresetData.getTrackIndices()));
                        hardwarePresets.add(hardwarePresetData);
                    }
                } catch (NumberFormatException e) {
                    // Parsing stops at the first unparsable number; presets completed before it
                    // stay in the result, and the one in progress is dropped.
                    Logger.debug("HardwarePresetViewModel", "parsePresets - invalid number at " + i + ": " + e.getMessage());
                }
            }
            return hardwarePresets;
        }

        /**
         * Gives one flag per index in order, for example [0, 3, -1] gives [false, true, false]. A
         * null element would fail on unboxing.
         */
        private List<Boolean> convertToBooleans(List<Integer> trackIndices) {
            List<Boolean> booleans = new ArrayList<>();
            for(Integer i : trackIndices){
                if(i > 0){
                    booleans.add(true);
                }else{
                    booleans.add(false);
                }
            }
            return booleans;
        }
    }
}
