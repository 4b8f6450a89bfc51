/*
 * Gives each listed ItemType constant a fixed case number from 1 to 9, indexed by the constant's
 * ordinal, so a switch can branch on a plain int. The table is filled once, when the class is
 * initialised. Any constant without an entry keeps 0, which matches none of the cases.
 */
package com.solrovia.playfi.iheartradio.favorites;

import com.solrovia.playfi.sdk.iheartradio.ItemType;

/** Ordinal lookup table used by switches over {@link ItemType}. */
class MediaTypeSwitchMap {
    /**
     * Sized from values() so every ordinal has a slot.
     */
    static final int[] itemTypeOrdinals = new int[ItemType.values().length];
    static
    {
        // A NoSuchFieldError here leaves that slot at 0 and lets the other entries still be
        // filled.
        try {
            itemTypeOrdinals[ItemType.PODCAST.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            itemTypeOrdinals[ItemType.LR.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            itemTypeOrdinals[ItemType.LRRM.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            itemTypeOrdinals[ItemType.DL.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            itemTypeOrdinals[ItemType.ARTIST.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try {
            itemTypeOrdinals[ItemType.TRACK.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try {
            itemTypeOrdinals[ItemType.FEATURED_STATION.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
        try {
            itemTypeOrdinals[ItemType.CR.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
        try {
            itemTypeOrdinals[ItemType.CT.ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {}
    }
}
