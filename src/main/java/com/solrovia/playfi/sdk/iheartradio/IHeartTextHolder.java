/*
 * Mutable holder for one string value; toString returns that value, which is null until set.
 */
package com.solrovia.playfi.sdk.iheartradio;

public class IHeartTextHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
