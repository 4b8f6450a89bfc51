package com.solrovia.playfi.sdk.amazon;

/**
 * Version of this Amazon Music SDK layer, reported to the zone with the entry report.
 */
class AmazonSdkInfo {
    private static final String VERSION = "1.0";

    static String getVersion() {
        return VERSION;
    }
}
