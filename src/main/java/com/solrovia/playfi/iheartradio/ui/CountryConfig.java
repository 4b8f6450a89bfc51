package com.solrovia.playfi.iheartradio.ui;

/**
 * The zip-code rules of the listener's country: the pattern a zip code must match and whether the
 * zip field offers the numeric keyboard. IHeartRadioManager.getCountryConfig answers null until
 * one is set, and LocationDialogFragment then skips both rules.
 */
public class CountryConfig {
    private final String zipRegex;
    private final boolean numericKeyBoard;

    public CountryConfig(String zipRegex, boolean numericKeyBoard) {
        this.zipRegex = zipRegex;
        this.numericKeyBoard = numericKeyBoard;
    }

    public String getZipRegex() {
        return zipRegex;
    }

    public boolean shouldDisplayNumericKeyBoard() {
        return numericKeyBoard;
    }
}
