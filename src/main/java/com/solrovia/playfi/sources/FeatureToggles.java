/*
 * Exposes a single feature switch, and isEnabled always returns false.
 */
package com.solrovia.playfi.sources;

public class FeatureToggles {

    public static boolean isEnabled() {
        return false;
    }
}
