package com.solrovia.playfi.stubs.shadows;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library curl that com.solrovia.playfi.NativeLibraryLoader loads when
 * AppSession.reinitializeSDK runs (the services' HTTP is done in Java by their stand-ins).
 * Shadowing the class makes Robolectric instrument it, which turns its System.loadLibrary call
 * into a no-op, so the loader's own code still runs.
 */
@Implements(className = "com.solrovia.playfi.NativeLibraryLoader", isInAndroidSdk = false)
public class ShadowNativeLibraryLoader {
}
