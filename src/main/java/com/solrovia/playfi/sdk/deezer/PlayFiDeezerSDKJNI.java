package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.LoginData;

/**
 * Thin static wrappers over the native Deezer session calls. The DeezerException argument goes to
 * native code, which sets its error on failure; the callers throw it afterwards.
 */
class PlayFiDeezerSDKJNI {
    static {
        System.loadLibrary("playfideezer");
    }

    /**
     * Hands the application's id and secret to the native session.
     */
    static void initialize(String appId, String appSecret, DeezerException deezerException) {
        initializeNative(appId, appSecret, deezerException);
    }

    private static native void initializeNative(String appId, String appSecret, DeezerException deezerException);

    /**
     * Signs the user in; the answer carries the access token.
     */
    static LoginData login(String username, String password, DeezerException deezerException) {
        return loginNative(username, password, deezerException);
    }

    private static native LoginData loginNative(String username, String password, DeezerException deezerException);

    static void logout() {
        logoutNative();
    }

    private static native void logoutNative();
}
