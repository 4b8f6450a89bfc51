/*
 * Holds a static, mutable set of device model strings, filled with a single entry when the class
 * loads.
 */
package com.solrovia.playfi.appwidget;

import java.util.HashSet;
import java.util.Set;

public class UnsupportedDeviceList {
    public static Set<String> unsupportedModels;
    static {
        unsupportedModels = new HashSet<>();
        unsupportedModels.add("Huawei Nexus 6P");
    }
}
