/*
 * Names image sizes; each constant carries a string value identical to its own name.
 */
package com.solrovia.playfi.sdk.siriusxm;

public enum ImageSize {
    THUMBNAIL("THUMBNAIL"),
    MEDIUM("MEDIUM"),
    SMALL("SMALL");
    private String value;

    ImageSize(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
