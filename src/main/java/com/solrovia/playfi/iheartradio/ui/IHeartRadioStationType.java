/*
 * Station kinds whose constant names parseImageType in IHeartRadioManager matches against
 * upper-cased station type strings to choose an image type.
 */
package com.solrovia.playfi.iheartradio.ui;

public enum IHeartRadioStationType {

    LIVE("LIVE"),
    ARTIST("ARTIST"),
    MOOD("MOOD"),
    TRACK("TRACK"),
    TALKSHOW("TALKSHOW"),
    COLLECTION("COLLECTION");

    private final String value;

    IHeartRadioStationType(String value) {
        this.value = value;
    }
}
