/*
 * Maps two ControllerEvent constants, FOUND_DEVICES and NETWORK_HAS_CHANGED, to the case numbers 1
 * and 2, indexed by each constant's ordinal. Every other event ordinal keeps the default value 0.
 */
package com.solrovia.playfi.settings.ui;

import com.solrovia.playfi.sdk.controller.ControllerEvent;

class DeviceEventSwitchMap2 {
    /**
     * The array is sized from ControllerEvent.values(), so any event ordinal is a valid index.
     */
    static final int [] $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent = new int[ControllerEvent.values().length];

    static {
        // Each store is guarded on its own, so a constant missing from the enum at runtime only
        // leaves its own slot at 0.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.FOUND_DEVICES.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ControllerEvent[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
