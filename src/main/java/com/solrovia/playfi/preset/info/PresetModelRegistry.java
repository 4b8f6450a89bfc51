package com.solrovia.playfi.preset.info;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PresetModelRegistry {
    /*
     * Device models that are eligible for presets (see PresetUtils.isModelEligible), each mapped to a
     * per-model limit. The excluded models are kept in a separate set.
     */
    public static final Map<String, Integer> modelLimits = new HashMap<>();
    public static final Set<String> excludedModels;

    static {
        // Keys must be uppercase because isModelEligible upper-cases the display name before the
        // lookup. Only key presence is checked there; the limit values are not read.
        modelLimits.put("RS200", 4);
        modelLimits.put("HELO_OAWL_AVS", 4);
        modelLimits.put("HELO1_OAWL_AVS", 4);
        modelLimits.put("ONKYO1_AVS", 4);
        modelLimits.put("PIONEERELITE1_AVS", 4);
        modelLimits.put("ROTEL1_BR", 10);
        modelLimits.put("WSPKR", 6);
        modelLimits.put("WAMP", 6);
        modelLimits.put("IAGNPLAY", 6);
        modelLimits.put("PLAYSOLO", 4);
        modelLimits.put("CAP5XL_GC_AVS", 4);
        modelLimits.put("WSPKR_GC", 6);
        modelLimits.put("WAMP_GC", 6);
        modelLimits.put("MR1_GC", 5);
        modelLimits.put("MR3_GC", 5);
        modelLimits.put("MR5_GC", 5);

        // ROTEL1_BR is also a key in modelLimits. isModelEligible does not consult this set.
        excludedModels = new HashSet<>();
        excludedModels.add("ROTEL1_BR");
    }
}
