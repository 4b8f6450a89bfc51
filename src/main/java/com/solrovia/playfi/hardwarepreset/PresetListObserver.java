package com.solrovia.playfi.hardwarepreset;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;

import java.util.List;

/**
 * Observes the hardware preset list, caches it on the host and refreshes the host's items.
 */
class PresetListObserver implements Observer<List<HardwarePresetData>> {
    final HardwarePresetFragment2 host;

    PresetListObserver(HardwarePresetFragment2 host) {
        this.host = host;
    }

    /**
     * Stores a non-null preset list on the host, then always refreshes the items.
     *
     * @param retrievedHardwarePresets The current set of hardware presets which we are observing.
     */
    @Override
    public void onChanged(List<HardwarePresetData> retrievedHardwarePresets) {
        // A null list keeps the previously cached presets instead of clearing them.
        if (retrievedHardwarePresets != null) {
            Logger.debug(host.logTag, "preset = " + retrievedHardwarePresets.toString());
            host.hardwarePresets = retrievedHardwarePresets;
        }
        // Runs even for a null list, so the items are rebuilt from whatever is cached.
        host.refreshItems();
    }
}
