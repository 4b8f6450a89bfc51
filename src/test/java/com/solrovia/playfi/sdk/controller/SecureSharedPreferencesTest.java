/*
 * Checks that SecureSharedPreferences moves a listed key out of the default preferences into its
 * own encrypted file, and that a later write there keeps the plain value out of the stored text
 * while reads still return it. The singleton is cleared through reflection before and after the
 * test, so each run builds a fresh instance.
 */
package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SecureSharedPreferencesTest {

    @After
    public void forgetInstance() {
        ReflectionHelpers.setStaticField(SecureSharedPreferences.class, "instance", null);
    }

    @Test
    public void credentialsAreStoredEncryptedOnceMigrated() {
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SecureSharedPreferences.class, "instance", null);
        // Set before getInstance, so the instance created on that call sees this ANDROID_ID.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // commit writes synchronously, so the token exists before migration runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("migrated").putString("token", "before").commit();
        SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(context);

        // After migration the value is gone from the default preferences but still readable
        // through getString2.
        prefs.migrateKeys(Collections.singletonList("token"));
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("token", null));
        assertEquals("before", prefs.getString2("token", null));

        prefs.putString("token", "secret");
        String stored = context.getSharedPreferences(context.getPackageName() + "_enc_preferences",
                Context.MODE_PRIVATE).getString("token", null);
        assertFalse(stored.contains("secret"));
        assertEquals("secret", prefs.getString2("token", null));
    }
}
