/*
 * Builds two lookup tables that turn enum constants into small fixed int codes, one for
 * PlayerEvent and one for ItemLayoutType. Each table is an int array indexed by a constant's
 * ordinal(). The static initializer fills it once, when the class is first loaded, and nothing
 * here writes it again. A lookup is table[constant.ordinal()]. It yields a code from 1 upward for
 * a listed constant and 0 for any constant the initializer does not name, so a switch on the
 * result can treat 0 as the unmatched case.
 */
package com.solrovia.playfi.widget.adapter;

import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.ItemLayoutType;

class EnumSwitchMaps {

    /**
     * Sized to the number of PlayerEvent constants, so every ordinal is a valid index; for
     * example, RESUMED reads back 3, and a PlayerEvent not named below reads back 0.
     */
    static final int[] playerEventMap = new int[PlayerEvent.values().length];
    /**
     * Assigned exactly once, after the player table is filled; its codes run from 1 for the first
     * listed layout to 19 for GRID_ITEM_TILE_ICON_TEXT.
     */
    static final int[] itemViewTypeMap;

    static {
        // Each assignment sits in its own try. If a constant is absent from the enum loaded at run
        // time, the NoSuchFieldError leaves only that slot at 0, and the remaining assignments and
        // class initialization still finish.
        try {
            playerEventMap[PlayerEvent.PAUSED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            playerEventMap[PlayerEvent.EXTERNAL_PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            playerEventMap[PlayerEvent.RESUMED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            playerEventMap[PlayerEvent.END_OF_PLAY_QUEUE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            playerEventMap[PlayerEvent.PLAY_STARTED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            playerEventMap[PlayerEvent.END_OF_TRACK.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        // Codes are written out explicitly and do not depend on the enum's declaration order, so
        // adding a layout means appending a try block with the next free code, 20.
        itemViewTypeMap = new int[ItemLayoutType.values().length];
        try {
            itemViewTypeMap[ItemLayoutType.GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_CONTEXT_MENU.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_PLAYICON.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.LIST_ITEM_ART_TEXT_SUBTEXT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.LIST_ITEM_TEXT_PRESET_HEADER.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT_SWITCH.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.LIST_ITEM_TEXT_SWITCH.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.SETTINGS_LIST_ITEM_TEXT_SWITCH.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON_MODULAR.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            itemViewTypeMap[ItemLayoutType.GRID_ITEM_TILE_ICON_TEXT.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {
        }

    }

}
