package com.solrovia.playfi.sdk.controller;

/**
 * Represents a Wi-Fi network's configuration details.
 */
public class WifiNetworkInfo {

    /**
     * SSID.
     */
    private String ssid;

    /**
     * Security type.
     */
    private SecurityType securityType;

    /**
     * Password.
     */
    private String password;

    /**
     * Constructor.
     *
     * @param ssid The ssid of the network.
     * @param securityType The security type.
     */
    public WifiNetworkInfo(final String ssid, final SecurityType securityType) {
        // The password starts empty rather than null. getPassword returns null only if setPassword
        // was given null.
        this.ssid = ssid;
        this.securityType = securityType;
        password = "";
    }

    /**
     * Sets the security type of the network.
     *
     * @param securityType The security type of the network.
     */
    public void setSecurityType(final SecurityType securityType) {
        // The ssid is fixed after construction, while security type and password can change.
        // Changing the security type, even to NONE, leaves the password as it was.
        this.securityType = securityType;
    }

    /**
     * Gets the ssid for the network.
     *
     * @return The ssid for the network.
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * Gets the security type of the network.
     *
     * @return The security type of the network.
     */
    public SecurityType getSecurityType() {
        return securityType;
    }

    /**
     * Get the password for the network.
     *
     * @return The password for the network.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password for the network.
     *
     * @param password The password for the network.
     */
    public void setPassword(final String password) {
        this.password = password;
    }
}
