package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

/**
 * Native Dropbox library (playfidropbox). Calls that can fail take a DropboxException; the native
 * side sets its error code, and PlayFiDropboxWrapper throws it.
 */
class PlayFiDropboxSDKJNI {
    static {
        System.loadLibrary("playfidropbox");
    }

    /** The class loader lets the native side find Metadata and Content. */
    static native void initialize(String appKey, String appSecret, ClassLoader classLoader);

    /** Starts the OAuth sign-in and returns the authorization page's URL. */
    static native String getAuthorizeUrl(Context context, DropboxException exception);

    /** Resolves a file path to the URL its media streams from. */
    static native String getMediaUrl(String path, DropboxException exception);

    /** Hands over the sign-in callback URL; returns the signed-in user's id. */
    static native int authorizeCallback(String callbackUrl, DropboxException exception);

    static native void setRoot(String root);

    static native Metadata getMetadata(String path, DropboxException exception);

    static native void logout();
}
