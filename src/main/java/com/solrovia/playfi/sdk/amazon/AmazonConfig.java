package com.solrovia.playfi.sdk.amazon;

/**
 * Class definition to hold all Amazon configuration data.
 */
public class AmazonConfig {

    // NTP server hosts.
    static final String ntpServers[] = {"2.android.pool.ntp.org",
                                        "0.us.pool.ntp.org",
                                        "1.north-america.pool.ntp.org"};

    /**
     * Enumeration of the possible content modes to playback from.
     */
    public enum ContentMode {
        PLAYABLE,
        PLAYALL,
        RADIO
    }

    /**
     * Enumeration of all the possible Amazon environments the SDK can connect to.
     */
    public enum Environment2 {
        /**
         * AmazonManager.setEnvironment passes the chosen value to the service together with a
         * separate custom environment string.
         */
        PRODUCTION, 
        SANDBOX_PRODUCTION,
        SANDBOX_EDGE_CASE,
        USER_ENTERED_ENDPOINT
    }
     
}
