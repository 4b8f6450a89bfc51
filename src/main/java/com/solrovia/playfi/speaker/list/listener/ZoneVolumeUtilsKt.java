/*
 * Groups a static volume helper that takes a zone controller, a group, a source value and a
 * volume.
 */
package com.solrovia.playfi.speaker.list.listener;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

public final class ZoneVolumeUtilsKt {
    /** Does nothing. */
    public static void applyVolume(ZoneController zoneController, DeviceGroup zone, int source, int volume) {}
}
