/*
 * Holds three lookup tables, one each for ControllerEvent, UpdateAvailability2 and SpeakerType,
 * which map a constant's ordinal to a small case number starting at 1. The tables are filled once,
 * when the class initializes, and any constant not listed keeps 0. Each store is wrapped so that a
 * constant absent from its enum at run time raises NoSuchFieldError. That error is caught, so only
 * that slot stays 0 and the rest still load.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.surroundsound.SpeakerType;

/**
 * Switch maps for the enums switched on in this package.
 */
@SuppressWarnings("unused")
class EnumSwitchMaps {
    /**
     * Each table is sized by values().length, so every ordinal is a valid index. This one is
     * allocated at its declaration; the other two are allocated inside the static block just
     * before they are filled.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent = new int[ControllerEvent.values().length];
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$update$UpdateAvailability2;
    static final int[] $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType;

    static {
        try {
            // Example: NETWORK_HAS_CHANGED maps to 1 and FOUND_DEVICES maps to 2, and no other
            // ControllerEvent is given a number.
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.FOUND_DEVICES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$solrovia$playfi$sdk$update$UpdateAvailability2 = new int[UpdateAvailability2.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$update$UpdateAvailability2[UpdateAvailability2.UPDATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$update$UpdateAvailability2[UpdateAvailability2.MANDATORY_UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$update$UpdateAvailability2[UpdateAvailability2.RECOVERY_UPDATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$solrovia$playfi$surroundsound$SpeakerType = new int[SpeakerType.values().length];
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
