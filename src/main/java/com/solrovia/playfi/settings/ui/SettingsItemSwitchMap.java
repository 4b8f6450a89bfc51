/*
 * Stores the case numbers 1 to 21 in an array indexed by SettingsFragment.SettingsItem ordinals.
 * The numbers follow the order of the blocks below, and any item not listed keeps 0. Each store
 * sits in its own try block, so one absent constant does not stop the remaining entries from being
 * filled.
 */
package com.solrovia.playfi.settings.ui;

/**
 * Maps each SettingsFragment.SettingsItem constant to a small case number used for switch lookups.
 */
class SettingsItemSwitchMap {
    /**
     * The length comes from SettingsItem.values(), so every item ordinal indexes in range and
     * starts at 0.
     */
    static final int [] $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType = new int[SettingsFragment.SettingsItem.values().length];

    static {
        // A NoSuchFieldError here means the named constant is absent from the SettingsItem class
        // loaded at runtime. The catch leaves that slot at 0 and moves on to the next block.
        try {
            // For example, after this line the slot at LIST_ITEM_ADD_DEVICE's ordinal holds 1, and
            // lookups for that item resolve to case 1.
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_ADD_DEVICE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_HARDWARE_PRESET.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_RENAME.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_LEARN_MORE.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_DEFINITIVE_SERVICES.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            // Case numbers depend on where the block sits, not on the constant's ordinal.
            // Inserting a block here would shift every later number.
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_POLK_SERVICES.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_MUSIC_SERVICES.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_SPEAKER_GROUPS.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_SPOTIFY_GROUPS.ordinal()] = 9;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_STEREO_PAIR.ordinal()] = 10;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_SURROUND_SOUND.ordinal()] = 11;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_UPDATE_SYSTEM.ordinal()] = 12;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_TROUBLESHOOTING.ordinal()] = 13;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_ABOUT.ordinal()] = 14;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            // Each constant appears exactly once, so no slot is written twice.
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_ADVANCED_SETTINGS.ordinal()] = 15;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_AMAZON_ALEXA.ordinal()] = 16;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_SOFTWARE_PRESETS.ordinal()] = 17;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_CHROMECAST_BUILT_IN.ordinal()] = 18;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_FINE_TUNE.ordinal()] = 19;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_PLAYFI_WINDOWS_APP.ordinal()] = 20;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            // This is the largest value stored. Any lookup result outside 1 to 21 is 0.
            $SwitchMap$com$solrovia$playfi$settings$ui$SettingsFragment$SettingsType[SettingsFragment.SettingsItem.LIST_ITEM_EXCLUSIVE_OFFERS.ordinal()] = 21;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
