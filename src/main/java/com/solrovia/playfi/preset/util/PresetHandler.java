/*
 * Contract for the per-source singletons that PresetHelper.getPresetHandler returns: preset
 * matching, selectability and PresetDetails.
 */
package com.solrovia.playfi.preset.util;

import com.solrovia.playfi.preset.data.PresetRecord;

public interface PresetHandler {

    boolean matchesPreset(PresetRecord presetToCheck, PresetRecord activePreset);

    boolean isSelectable();

    PresetDetails getPresetDetails();

}
