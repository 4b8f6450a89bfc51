/*
 * Requests garbage collection, then loads four native libraries in a fixed order; the log text
 * expects this to run once.
 */
package com.solrovia.playfi.sdk.controller;

class NativeLibLoader {

    static void loadNativeLibraries() {
        PlayFiLogger.logInfo("temp3", "SSLSocketJNI Libraries Loaded, should only ever see this once!");
        System.gc();
        System.loadLibrary("phcrypto");
        System.loadLibrary("phssl");
        System.loadLibrary("phxml2");
        System.loadLibrary("phsslsocket");
    }

}
