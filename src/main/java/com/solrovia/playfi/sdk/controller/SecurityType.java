package com.solrovia.playfi.sdk.controller;

/**
 * The Wi-Fi security types for a network.
 */
public enum SecurityType {

    /**
     * WPA2 security type.
     */
    WPA2("WPA2"),

    /**
     * WPA security type.
     */
    WPA("WPA"),

    /**
     * WEP security type.
     */
    WEP("WEP"),

    /**
     * WEP Shared security type.
     */
    WEP_SHARED("WEP_SHARED"),

    /**
     * WPA-PSK security type.
     */
    WPA_PSK("WPA-PSK"),

    /**
     * No security setup (wide open)
     */
    NONE("NONE");

    /**
     * Constructor for the security type.
     *
     * @param label The name of the security type
     */
    SecurityType(final String label) {
        // The label can differ from the constant name, e.g. WPA_PSK has the label "WPA-PSK". Use
        // getLabel where the hyphenated form is expected.
        this.label = label;
    }

    /**
     * Get the Security Type's label.
     *
     * @return A string containing the security type's label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Label associate with this security type's label.
     */
    private String label;

}
