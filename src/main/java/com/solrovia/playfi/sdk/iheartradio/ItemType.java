/*
 * Enumerates item kinds, each paired with the string code that getValue returns, which matches the
 * constant name for every constant except UNKNOWN.
 */
package com.solrovia.playfi.sdk.iheartradio;

public enum ItemType {
    UNKNOWN(""), LR("LR"), CR("CR"), CT("CT"), DL("DL"), LRRM("LRRM"), LN("LN"), ARTIST("ARTIST"), TRACK("TRACK"), PODCAST(
            "PODCAST"), FEATURED_STATION("FEATURED_STATION");

    private String mVal;

    ItemType(String v) {
        this.mVal = v;
    }

    public String getValue() {
        return this.mVal;
    }
}
