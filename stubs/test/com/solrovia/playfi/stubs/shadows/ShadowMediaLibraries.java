package com.solrovia.playfi.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the GStreamer libraries (glib, gstreamer and plugins, mediarecordergst) that
 * com.solrovia.playfi.sdk.player.MediaLibraries loads: their work is done by
 * ShadowMediaRecorderGst, so there is nothing to load.
 */
@Implements(className = "com.solrovia.playfi.sdk.player.MediaLibraries", isInAndroidSdk = false)
public class ShadowMediaLibraries {

    @Implementation
    protected static void loadLibraries() {
    }
}
