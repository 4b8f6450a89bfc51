/*
 * Holds a lookup table from ControllerEvent constants to the numbers 1 to 12, so a switch on an
 * event can use plain int case labels that do not depend on the order of the enum's constants. The
 * static initializer fills the table once, when the class is first used.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.ControllerEvent;

class ControllerEventSwitchMap {
    /**
     * Sized by the number of enum constants present at runtime and indexed by ordinal. Any slot
     * not set below stays 0, which matches no case label. Example: the UNLINK_ATTEMPT_COMPLETE
     * slot holds 1 and the FOUND_DEVICES slot holds 12.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent = new int[ControllerEvent.values().length];

    static {
        // Each assignment has its own try. A constant missing from the runtime enum therefore
        // throws NoSuchFieldError only for its own entry, which keeps 0, while every other entry
        // is still filled.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.UNLINK_ATTEMPT_COMPLETE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.STATE_UNPAIRED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.LINK_ATTEMPT_COMPLETE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.LINKED_DEVICE_TAKE_OVER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.COMMUNICATION_LOST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.POWER_OFF.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.TAKEN_OVER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.RSSI_HAS_CHANGED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.SET_DEVICE_NAME.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.STATE_PAIRED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.FOUND_DEVICES.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
    }
}
