/*
 * Builds three int lookup tables that translate constants of PlayerEvent, RepeatMode and Brand
 * into small case numbers, filled once by the static initializer when the class is first loaded.
 * Each table is indexed by a constant's ordinal(), so table[RepeatMode.REPEAT_ONE.ordinal()]
 * yields 2, while any constant not assigned below keeps Java's default 0. Each assignment sits in
 * its own try, so a constant absent from the enum at run time raises NoSuchFieldError only for
 * that entry and the rest of the table is still filled.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.player.PlayerEvent;

class EnumSwitchMaps {
    /**
     * Sized from values().length so every ordinal of the enum is a valid index; only PLAY_STARTED
     * (1) and END_OF_TRACK (2) get nonzero entries.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent = new int[PlayerEvent.values().length];
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode;
    /**
     * Despite the Vendor in its name, this table is sized and indexed by Brand constants, numbered
     * 1 to 12 in the order assigned below.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor;

    static {
        // The empty catch makes a missing constant skip its entry rather than fail class
        // initialization, which would leave every table unusable.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent[PlayerEvent.PLAY_STARTED.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent[PlayerEvent.END_OF_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode[RepeatMode.REPEAT_OFF.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode[RepeatMode.REPEAT_ONE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$RepeatMode[RepeatMode.REPEAT_ALL.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor = new int[Brand.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.DEFINITIVE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.DISH.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.DTS.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.KLIPSCH.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.SOLROVIA.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.POLK_OMNI.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.WREN.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.ONKYO.ordinal()] = 8;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.PIONEER.ordinal()] = 9;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.INTEGRA.ordinal()] = 10;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.PHILIPS.ordinal()] = 11;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$Vendor[Brand.PORSCHE.ordinal()] = 12;
        } catch (NoSuchFieldError unused) {
        }
    }
}
