package com.solrovia.playfi.device.info;

import android.net.wifi.ScanResult;

/**
 * Data structure class intended to store important router information for quick look up.
 */
public class RouterInfo {

    private String ssid;
    private String bssid;
    private String securityType;
    private boolean currentlyConnected;
    private boolean passwordRequired;
    private int signalLevel;
    private int frequency;
    private boolean wpsSupported;
    private FrequencyBand frequencyBand;
    private final String logTag = "sdk";
    private final String logPrefix = "RouterInformation - ";
    private ScanResult scanResult;

    /**
     * Instantiates the RouterInformation object from the sdk. This object serves to make it easier
     * to access important data about the router networks created from the sdk scan results.
     *
     * @param scanResult    We pass in the scan result from which we grab the router signal.
     */
    RouterInfo(ScanResult scanResult)
    {
        this.ssid = scanResult.SSID;
        this.bssid = scanResult.BSSID;
        this.securityType = detectSecurityType(scanResult.capabilities);
        this.signalLevel = scanResult.level;
        this.frequency = scanResult.frequency;

        // Call our helper function to set whether this is a 5 GHz router or a 2.4 GHz router
        this.detectFrequencyBand(this.frequency);

        // Here we detect if we support WPS
        if (scanResult.capabilities.contains("WPS")) {
            this.wpsSupported = true;
        }
        else {
            this.wpsSupported = false;
        }

        this.scanResult = scanResult;
        this.currentlyConnected = false;
    }

    /**
     * Instantiates the RouterInformation object from the sdk. This object serves to make it easier
     * to access important data about the router networks created from the sdk scan results.
     *
     * @param scanResult    We pass in the scan result from which we grab the router signal.
     * @param connected     We pass in whether this is the wifi network we're currently connected to.
     */
    RouterInfo(ScanResult scanResult, boolean connected)
    {
        this.ssid = scanResult.SSID;
        this.bssid = scanResult.BSSID;
        this.securityType = detectSecurityType(scanResult.capabilities);
        this.signalLevel = scanResult.level;
        this.frequency = scanResult.frequency;

        // Call our helper function to set whether this is a 5 GHz router or a 2.4 GHz router
        this.detectFrequencyBand(this.frequency);

        // Here we detect if we support WPS
        if (scanResult.capabilities.contains("WPS")) {
            this.wpsSupported = true;
        }
        else {
            this.wpsSupported = false;
        }

        this.scanResult = scanResult;
        this.currentlyConnected = connected;
    }

    /**
     * Returns the scan result that corresponds to this router.
     *
     * @return Returns {@code ScanResult} object representing the sdk scan result for this router.
     */
    ScanResult getScanResult() {
        return this.scanResult;
    }

    /**
     * Returns whether the router requires a password.
     *
     * @return {@code boolean} representing whether the router requires a password.
     */
    public boolean isPasswordRequired()
    {
        return this.passwordRequired;
    }

    /**
     * Returns whether or not the router corresponding to this object supports the Wifi Protected Setup (WPS) protocol.
     *
     * @return {@code boolean} indicating whether or not the router supports the Wifi Protected Setup (WPS) protocol.
     */
    public boolean isWpsSupported()
    {
        return this.wpsSupported;
    }

    /**
     * Returns the BSSID corresponding to this router.
     *
     * @return {@code String} representing the BSSID corresponding to this router.
     */
    public String getBssid()
    {
        return this.bssid;
    }

    /**
     * Returns the frequency band of the router signal.
     *
     * @return {@code FrequencyBand} of the router signal.
     */
    public FrequencyBand getFrequencyBand()
    {
        return this.frequencyBand;
    }

    /**
     * Helper function that translates the int representing the wireless signal frequency into either a 2.4 GHz signal or a 5 GHz signal.
     *
     * @param frequency The wireless signal frequency to be translated.
     */
    void detectFrequencyBand(int frequency)
    {
        if(frequency > 2400 && frequency < 2500) {
            this.frequencyBand = FrequencyBand.GHZ_2_4; }
        else if(frequency > 4900 && frequency < 5900) {
            this.frequencyBand = FrequencyBand.GHZ_5; }
        else {
            // Should not happen
            SetupLogger.logError("sdk", this.logPrefix + "error detecting router frequency!!! Note: this should never happen! Router SSID: " + this.ssid + ", Frequency: " + this.frequency);
            this.frequencyBand = FrequencyBand.UNKNOWN;
        }
    }

    /**
     * Returns the Service Set Identifier (SSID) specifying the name of the wireless (router) network.
     *
     * @return {@code String} representing the Service Set Identifier (SSID) specifying the name of the wireless (router) network.
     */
    public String getSsid()
    {
        return this.ssid;
    }

    /**
     * Returns a string representing the type of security used to access the router.
     * Note: options are <br>
     * {@code WPA2} <br>
     * {@code WPA} <br>
     * {@code WEP} <br>
     * {@code NONE} <br>
     *
     * @return {@code String} representing the type of security used to access the router.
     */
    public String getSecurityType()
    {
        return this.securityType;
    }

    /**
     * Returns an integer that represents the level of the router signal.
     *
     * @return {@code Integer} representing the level of the router signal.
     */
    public int getSignalLevel()
    {
        return this.signalLevel;
    }

    /**
     * Returns whether this is the network we're currently associated with.
     *
     * @return {@code boolean} representing if this is the network we're currently associated with.
     */
    public boolean isCurrentlyConnected()
    {
        return this.currentlyConnected;
    }

    /**
     * Helper function to detect what security type we're using.
     *
     * @param capabilities String representation of what security type we are using, in order.
     * @return Returns a string representing the type of security used to access the router.
     * Note: options are <br>
     * {@code WPA2} <br>
     * {@code WPA} <br>
     * {@code WEP} <br>
     * {@code NONE} <br>
     */
    private String detectSecurityType(String capabilities)
    {
        String returnString;
        this.passwordRequired = true;

        if (capabilities.contains("WPA2")) {
            returnString = "WPA2"; }
        else if (capabilities.contains("WPA")) {
            returnString = "WPA"; }
        else if (capabilities.contains("WEP")) {
            returnString = "WEP"; }
        else {
            returnString = "NONE";
            this.passwordRequired = false; }

        return returnString;
    }

    @Override
    public String toString() {

        return "SSID: " + this.getSsid() + ", BSSID: " + this.getBssid() + ", Security Type: " + this.getSecurityType() + ", doesRouterNeedPassword: " + this.isPasswordRequired() + ", isWpsSupported: " + this.isWpsSupported() + ", getRouterFrequency: " + this.getFrequencyBand() + ", isThisTheCurrentlyConnectedNetwork: " + this.isCurrentlyConnected();
    }
}
