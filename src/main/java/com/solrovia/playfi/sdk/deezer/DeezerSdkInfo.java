package com.solrovia.playfi.sdk.deezer;

/**
 * Version of this Deezer SDK layer, reported to the zone with the entry report.
 */
class DeezerSdkInfo {
    private static final String VERSION = "1.0";

    static String getReportData() {
        return VERSION;
    }
}
