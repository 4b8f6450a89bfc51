package com.solrovia.playfi.sdk.controller;

class SortOrderMap {

    // Maps each sort order's ordinal to its case number in a switch
    static final int[] SORT_ORDER_INDEX = new int[SortOrder.values().length];

    static {
        try {
            // Numbering starts at 1 because unmapped ordinals read as the int default 0. Catching
            // NoSuchFieldError leaves an entry at 0 if a constant is missing at run time.
            SORT_ORDER_INDEX[SortOrder.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SORT_ORDER_INDEX[SortOrder.CONNECTED_TO_ZONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SORT_ORDER_INDEX[SortOrder.ALPHABETICAL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
