/*
 * Reads the device manufacturer and model from android.os.Build once at class load and keeps them
 * XML-escaped, and offers helpers that parse a "major.minor" MCU version string and escape XML
 * text.
 */
package com.solrovia.playfi.sdk.controller;

import android.os.Build;

final class DeviceUtils {
    private static final String manufacturer;
    private static final String model;

    static {
        String tempManufacturer = Build.MANUFACTURER;
        // Build fields can be null; they become empty strings first because escapeXml calls
        // replace on its argument.
        if(tempManufacturer == null) {
            tempManufacturer = "";
        }
        manufacturer = escapeXml(tempManufacturer);

        String tempModel = Build.MODEL;
        if(tempModel == null) {
            tempModel = "";
        }
        model = escapeXml(tempModel);
    }

    @Deprecated
    static String getManufacturer() {
        return manufacturer;
    }

    @Deprecated
    static String getModel() {
        return model;
    }

    /**
     * This method parses an MCU version string of the form "major.minor".
     *
     * @param MCUVersion MCU version string representation
     *
     * @return  an array holding the minor version at index 0 and the major version at index 1.
     */
    static int[] parseMcuVersion(String MCUVersion) {
        // Both slots start at zero, so null input, a string without a dot, or one starting with a
        // dot returns {0, 0}.
        int[] version = new int[2];

        if (MCUVersion != null) {
            int versionDelimiter = MCUVersion.indexOf(".");

            if (versionDelimiter > 0 && versionDelimiter < MCUVersion.length()) {
                String majorString = MCUVersion.substring(0, versionDelimiter);
                // Everything after the first dot is the minor part: "3.14" gives {14, 3}, "3."
                // leaves minor 0 after the parse fails, and "1.2.3" fails on "2.3" and also gives
                // minor 0.
                String minorString = MCUVersion.substring(versionDelimiter + 1, MCUVersion.length());

                try {
                    version[1] = Integer.parseInt(majorString);
                } catch (NumberFormatException exception) {
                    PlayFiLogger.logError("NetworkedDevice", "getMCUVersionAsInt - NumberFormatException", exception);
                    version[1] = 0;
                }

                try {
                    version[0] = Integer.parseInt(minorString);
                } catch (NumberFormatException exception) {
                    PlayFiLogger.logError("NetworkedDevice", "getMCUVersionAsInt - NumberFormatException", exception);
                    version[0] = 0;
                }
            }
        }

        return version;
    }

    static String escapeXml(String s) {
        // The ampersand is replaced first so the entities added later are not escaped again; "a<b"
        // becomes "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

};
