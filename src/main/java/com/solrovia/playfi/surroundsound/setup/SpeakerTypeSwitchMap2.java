/*
 * Maps the ordinals of four SpeakerType constants (front, surround left, surround right, surround
 * stereo) to case numbers 1 to 4 in a static table filled when the class initializes. Any other
 * constant keeps 0.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.surroundsound.SpeakerType;

/*!This class was created for use in a switch statement using {@link com.solrovia.playfi.surroundsound.SpeakerType}.*/
class SpeakerTypeSwitchMap2{

    static final int[] $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType = new int[SpeakerType.values().length];

    static {
        // A constant missing from SpeakerType at run time throws NoSuchFieldError, which is caught
        // so that only that slot stays 0.
        try {
            $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType[SpeakerType.SPEAKER_TYPE_FRONT_DEVICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType[SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType[SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType[SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
