package com.solrovia.playfi.sdk.tidal;

import java.util.HashMap;
import java.util.Map;

public enum AudioModeEnum {

    STEREO(0);

    private final int mValue;
    /**
     * Keyed by the decimal string of the value, for example 0 becomes "0". Lookups must convert
     * the int the same way with String.valueOf.
     */
    private static final Map<String, AudioModeEnum> AUDIO_MODE_ENUM_MAP = new HashMap<>();

    /**
     * Associates enum values with a String representation, so that fromValue could be performed using those String
     * representations.
     */
    static {
        AudioModeEnum[] ames = AudioModeEnum.values();
        for (AudioModeEnum ame : ames) {
            AUDIO_MODE_ENUM_MAP.put(String.valueOf(ame.getValue()), ame);
        }
    }

    AudioModeEnum(int value) {
        mValue = value;
    }

    /**
     * Returns the corresponding {@link AudioModeEnum} for the specified value.
     *
     * @param value the value of the enum
     * @return {@link AudioModeEnum} value.
     */
    static AudioModeEnum fromValue(int value) {
        // Unlike TidalErrorCode.fromCode, an unknown value throws IllegalArgumentException instead
        // of returning a default. Only 0 (STEREO) is currently accepted.
        AudioModeEnum ame = AUDIO_MODE_ENUM_MAP.get(String.valueOf(value));
        if (ame == null) {
            throw new IllegalArgumentException("Unknown enum value : " + String.valueOf(value));
        }
        return ame;
    }

    /**
     * AudioMode enum values
     *
     * @return the value of the AudioModeEnum
     */
    public int getValue() {
        return mValue;
    }

}
