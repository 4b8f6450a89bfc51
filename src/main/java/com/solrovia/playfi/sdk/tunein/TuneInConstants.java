/*
 * Shared constants: the request types taken by browse, and host names of public NTP pool servers.
 */
package com.solrovia.playfi.sdk.tunein;

/**
 * TuneIn Constants
 */
public class TuneInConstants {

    public  enum TuneInRequestType {
        BROWSE,
        BROWSE_RECENTS,
        MORE,
        PROFILE
    }

    static final String[] NTP_SERVERS = {
            "2.android.pool.ntp.org", "0.us.pool.ntp.org", "1.north-america.pool.ntp.org"
    };
}
