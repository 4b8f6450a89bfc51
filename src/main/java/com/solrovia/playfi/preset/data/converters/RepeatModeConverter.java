/*
 * Maps repeat modes to stored integers and back: 0 is off, 1 is repeat one, 2 is repeat all.
 */
package com.solrovia.playfi.preset.data.converters;

import com.solrovia.playfi.sdk.controller.RepeatMode;

public class RepeatModeConverter {

    /**
     * Any value other than 1 or 2 (for example -1 or 7) falls back to REPEAT_OFF.
     */
    public static RepeatMode fromInt(int value) {
        switch (value) {
            case 1:
                return RepeatMode.REPEAT_ONE;
            case 2:
                return RepeatMode.REPEAT_ALL;
        }
        return RepeatMode.REPEAT_OFF;
    }

    /**
     * Inverse of fromInt, so REPEAT_ALL gives 2 and fromInt(2) gives REPEAT_ALL again; a null mode
     * throws NullPointerException at the switch.
     */
    public static int toInt(RepeatMode repeatMode) {
        int repeatModeValue = 0;
        switch (repeatMode) {
            case REPEAT_OFF:
                repeatModeValue = 0;
                break;
            case REPEAT_ONE:
                repeatModeValue = 1;
                break;
            case REPEAT_ALL:
                repeatModeValue = 2;
                break;
        }
        return repeatModeValue;
    }
}
