package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.ControllerEvent;

/**
 * Maps each ControllerEvent ordinal to a case number from 1 to 10; events not listed stay 0. Each
 * entry has its own try, so a constant missing from ControllerEvent at run time skips only that entry.
 */
class LinkStateSwitchMap {

    static final int[] values;

    static {
        // Sized from the loaded enum, so every ordinal is a valid index.
        values = new int[ControllerEvent.values().length];

        try {
            values[ControllerEvent.LINK_ATTEMPT_COMPLETE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.UNLINK_ATTEMPT_COMPLETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.LINKED_DEVICE_TAKE_OVER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.STATE_UNPAIRED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.STATE_PAIRED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.COMMUNICATION_LOST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.POWER_OFF.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.TAKEN_OVER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.SET_DEVICE_NAME.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }

        try {
            values[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
    }
}
