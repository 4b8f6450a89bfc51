package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.LoginData;
import com.solrovia.playfi.stubs.services.DeezerServer;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the native Deezer session library behind
 * com.solrovia.playfi.sdk.deezer.PlayFiDeezerSDKJNI: sign-in checks the user and password of the
 * account in stubs/data/deezer.json and answers its access token (the one the Deezer API stand-in,
 * DeezerServer, accepts). The application id and secret are not judged; the secret is handed to
 * the API stand-in, which encrypts stream URLs with it.
 */
@Implements(className = "com.solrovia.playfi.sdk.deezer.PlayFiDeezerSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiDeezerSDKJNI {

    private static final int INVALID_CREDENTIAL = -93;
    private static final int CHECK_API_CALLING_SEQUENCE = -91;

    private static boolean initialized;
    private static String signedIn;

    public static String getSignedInUser() {
        return signedIn;
    }

    @Resetter
    public static void reset() {
        initialized = false;
        signedIn = null;
    }

    @Implementation
    protected static void initializeNative(String appId, String appSecret, DeezerException deezerException) {
        initialized = true;
        DeezerServer.setAppSecret(appSecret);
    }

    @Implementation
    protected static LoginData loginNative(String username, String password, DeezerException deezerException) {
        if (!initialized) {
            deezerException.setErrorEnum(CHECK_API_CALLING_SEQUENCE);
            return null;
        }
        JSONObject account = DeezerServer.account();
        if (username == null || password == null || !username.equalsIgnoreCase(account.optString("username"))
                || !password.equals(account.optString("password"))) {
            deezerException.setErrorEnum(INVALID_CREDENTIAL);
            return null;
        }
        signedIn = username;
        LoginData loginData = new LoginData();
        loginData.setAccessToken(account.optString("accessToken"));
        loginData.setExpires(3600);
        return loginData;
    }

    @Implementation
    protected static void logoutNative() {
        signedIn = null;
    }
}
