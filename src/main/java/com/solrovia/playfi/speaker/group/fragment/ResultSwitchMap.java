/*
 * Holds a table from ControllerEvent ordinals to case numbers, 1 for FOUND_DEVICES and 2 for
 * NETWORK_HAS_CHANGED, so a switch can pick its case by array lookup. Any other ordinal maps to 0.
 * Each entry is set in its own try, so a constant missing at run time leaves only that slot at 0.
 */
package com.solrovia.playfi.speaker.group.fragment;

import com.solrovia.playfi.sdk.controller.ControllerEvent;

class ResultSwitchMap {

    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent;

    static {
        $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent = new int[ControllerEvent.values().length];

        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.FOUND_DEVICES.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
