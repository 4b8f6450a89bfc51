package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.DeviceEvent;

/**
 * Maps each DeviceEvent ordinal to a case number from 1 to 10; events not listed stay 0. Each
 * entry has its own try, so a constant missing from DeviceEvent at run time skips only that entry.
 */
class LinkStateSwitchMap {

    static final int[] values;

    static {
        // Sized from the loaded enum, so every ordinal is a valid index.
        values = new int[DeviceEvent.values().length];

        try {
            values[DeviceEvent.LINK_ATTEMPT_COMPLETE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.UNLINK_ATTEMPT_COMPLETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.LINKED_DEVICE_TAKE_OVER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.STATE_UNPAIRED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.STATE_PAIRED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.COMMUNICATION_LOST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.POWER_OFF.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.TAKEN_OVER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.SET_DEVICE_NAME.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[DeviceEvent.NETWORK_HAS_CHANGED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
    }
}
