/*
 * Holds shared constants: a default zone, and the ordered list of option names that AlexaEndpoints
 * both checks options against and indexes into.
 */
package com.solrovia.playfi.alexa.config;

import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.ArrayList;
import java.util.List;

public class AlexaConfigConstants {

    public static final ZoneId defaultZone = ZoneId.REAR_CHANNEL_ZONE;
    public static final List<CharSequence> validOptions = new ArrayList<>();

    static {
        validOptions.add("production");
        validOptions.add("qa");
        validOptions.add("development");
        validOptions.add("engineering");
    }
}
