package com.solrovia.playfi;

import android.provider.Settings;

/**
 * The Application Robolectric starts in place of PlayFiApplication (its "Test" name): a device
 * always has an ANDROID_ID, which SecureSharedPreferences keys its encryption with; Robolectric's
 * settings hold none, so it is set here before the app starts.
 */
public class TestPlayFiApplication extends PlayFiApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1c0d9b3f2a68");
        super.onCreate();
    }
}
