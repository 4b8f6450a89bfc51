/*
 * Static table indexed by SpeakerType ordinal that gives 1, 2 and 3 for the front, surround left
 * and surround right types; every other type is left at 0.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.surroundsound.SpeakerType;

class SpeakerTypeSwitchMap3 {
    /**
     * Sized by values().length, so each ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType = new int[SpeakerType.values().length];

    static {
        // If a constant is missing from the SpeakerType present at run time, its entry stays 0 and
        // the other entries are still filled.
        try {
            $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType[SpeakerType.SPEAKER_TYPE_FRONT_DEVICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType[SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType[SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
