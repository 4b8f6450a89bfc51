package com.solrovia.playfi.stubs.shadows;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the native libraries phcrypto, phssl, phxml2 and phsslsocket that
 * com.solrovia.playfi.sdk.controller.NativeLibLoader loads: their work is done by
 * ShadowSSLSocketJNI. Shadowing the class makes Robolectric instrument it, which turns its
 * System.loadLibrary calls into no-ops, so the loader's own code still runs.
 */
@Implements(className = "com.solrovia.playfi.sdk.controller.NativeLibLoader", isInAndroidSdk = false)
public class ShadowNativeLibLoader {
}
