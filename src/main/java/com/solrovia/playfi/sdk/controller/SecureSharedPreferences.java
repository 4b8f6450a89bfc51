/*
 * Stores string preferences either as plain values in the default SharedPreferences or, once the
 * "migrated" flag there is true, as AES-GCM encrypted Base64 values in a private file named after
 * the package. Every read and write checks that flag first, so migrateKeys decides which file all
 * later calls use. The key comes from the device's ANDROID_ID through getSecretKey, which reads
 * the context from the static singleton, so getInstance must have run before any encrypt or
 * decrypt. Public methods synchronize on the one instance.
 */
package com.solrovia.playfi.sdk.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secure way to store data.
 * Use this wrapper to store/retrieve key-value pairs. Encrypting the values is using ANDROID_ID
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public class SecureSharedPreferences {
    private String preferencesName; //name of preferences

    /**
     * Singleton instance of SecureSharedPreferences.
     */
    private static SecureSharedPreferences instance;

    /**
     * Context used for all preference access.
     */
    private final Context context;

    /**
     * The context passed on the first call is kept for the life of the process; contexts given on
     * later calls are ignored.
     */
    public static SecureSharedPreferences getInstance(Context context) {
        synchronized (SecureSharedPreferences.class) {
            if (instance == null) {
                instance = new SecureSharedPreferences(context);
            }
        }
        return instance;
    }

    private SecureSharedPreferences(Context context) {
        this.context = context;
        preferencesName = this.context.getPackageName() + "_enc_preferences";
    }

    private String encrypt(String decrypted) {
        try {
            Key key = getSecretKey();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] iv = new byte[12]; //NEVER REUSE THIS IV WITH SAME KEY
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);
            GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv); //128 bit authentication tag length

            cipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
            byte[] secret = cipher.doFinal(decrypted.getBytes(StandardCharsets.UTF_8));
            // The stored message is the 12-byte IV followed by the ciphertext with GCM's 16-byte
            // tag appended; a 5-byte value gives 12 + 5 + 16 = 33 bytes before Base64.
            byte[] message = new byte[iv.length + secret.length];
            System.arraycopy(iv, 0, message, 0, iv.length);
            System.arraycopy(secret, 0, message, iv.length, secret.length);

            // NO_PADDING here must match the flag decrypt passes to Base64.decode.
            return Base64.encodeToString(message, Base64.NO_PADDING);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String decrypt(String encoded) {
        try {
            Key key = getSecretKey();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            byte[] encrypted = Base64.decode(encoded, Base64.NO_PADDING);
            // The first 12 bytes are the IV written by encrypt; the rest, tag included, is handed
            // to doFinal, which checks the tag.
            byte[] iv = Arrays.copyOfRange(encrypted, 0, 12);
            GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv); //128 bit auth tag length

            cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
            byte[] decrypted = cipher.doFinal(encrypted, 12, encrypted.length - 12);
            return new String(decrypted, StandardCharsets.UTF_8);

        } catch (javax.crypto.AEADBadTagException e) {
            //the value could not be authenticated with the current key
            return "";
        } catch (Exception e) {
            // Other failures, such as malformed Base64 or a missing cipher, surface as unchecked
            // RuntimeExceptions rather than a default value.
            throw new RuntimeException(e);
        }
    }

    public void putString(String key, String value) {
        synchronized (this) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultPrefs.getBoolean("migrated", false)) {
                SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // A null value is passed through unencrypted, and SharedPreferences treats
                // putString with null as removing the key.
                editor.putString(key, value != null ? encrypt(value) : value);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.putString(key, value);
                editor.apply();
            }
        }
    }

    /**
     * Removes from whichever file the "migrated" flag currently selects; it does not touch the
     * other file.
     */
    public void remove(String key) {
        synchronized (this) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultPrefs.getBoolean("migrated", false)) {
                SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(key);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.remove(key);
                editor.apply();
            }
        }
    }

    /**
     * Runs only until the flag is set: copies each listed String entry of the default preferences,
     * encrypted, into the encrypted file and deletes it from the default file.
     */
    public void migrateKeys(List<String> keys) {
        synchronized (this) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!defaultPrefs.getBoolean("migrated", false)) {
                //saving
                SharedPreferences.Editor defaultEditor = defaultPrefs.edit();
                if (keys != null && keys.size() > 0) {
                    SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    Map<String, ?> prefsMap = defaultPrefs.getAll();
                    for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                        String key = entry.getKey();
                        Object preference = entry.getValue();
                        // Non-String values and unlisted keys stay in the default file, where
                        // getString2 and remove stop looking once the flag is set.
                        if (preference instanceof String && !key.contentEquals("migrated")) {
                            if (keys.contains(key)) {
                                editor.putString(key, encrypt((String) preference));
                                defaultEditor.remove(key);
                            }
                        }
                    }
                    // The encrypted entries are applied before the flag is written, and the flag
                    // is set even when keys is null or empty.
                    editor.apply();
                }
                defaultEditor.putBoolean("migrated", true);
                defaultEditor.apply();
            }
       }
    }

    public String getString2(String key, String defaultValue) {
        synchronized (this) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String decrypt = defaultValue;
            // After migration a missing key yields defaultValue, while a stored value that fails
            // authentication yields the empty string from decrypt.
            if (defaultPrefs.getBoolean("migrated", false)) {
                SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                String encrypted = prefs.getString(key, null);
                if (encrypted != null) {
                    decrypt = decrypt(encrypted);
                }
            } else {
                //use normal default
                decrypt = defaultPrefs.getString(key, defaultValue);
            }
            return decrypt;
        }
    }

    /**
     * Removes the stored values of the given keys. This is done only once, after which
     * the "migrated_algorithm_change" flag is set.
     *
     * @param keys keys to remove
     */
    public void migrateAlgorithmKeys(List<String> keys) {
       synchronized (this) {
           SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
           if (!defaultPrefs.getBoolean("migrated_algorithm_change", false)) {
               //saving
               SharedPreferences.Editor defaultEditor = defaultPrefs.edit();
               if (keys != null && keys.size() > 0) {
                   SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                   // Entries are read from the encrypted file, yet removal goes through remove,
                   // which picks its file by the "migrated" flag; the nested synchronized block is
                   // allowed because Java monitors are reentrant.
                   Map<String, ?> prefsMap = prefs.getAll();
                   for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                       final String key = entry.getKey();
                       final Object preference = entry.getValue();
                       if (preference instanceof String && !key.contentEquals("migrated_algorithm_change")) {
                           if (keys.contains(key)) {
                                remove(key);
                           }
                       }
                   }
               }
               // The flag lives in the default preferences, so later calls skip the removal.
               defaultEditor.putBoolean("migrated_algorithm_change", true);
               defaultEditor.apply();
           }
       }
    }

    /**
     * Builds the AES key from the device's ANDROID_ID, zero-padded to an AES key length
     * where it is shorter.
     */
    @SuppressLint("HardwareIds")
    private static Key getSecretKey() {
        String id = Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);

        byte[] key;
        // ID lengths map to key sizes: under 16 characters pads to 16, 17 to 23 pads to 24, 25 to
        // 31 pads to 32, and a length of exactly 16, 24 or 32, or any longer one, is used as is; a
        // 16-character ID gives a 16-byte key unchanged.
        if (id.length() < 16) {
            key = padKey(16, id);

        } else if (id.length() < 24 && id.length() > 16) {
            key = padKey(24, id);

        } else if (id.length() < 32 && id.length() > 24) {
            key = padKey(32, id);

        } else {
            key = id.getBytes();
        }

        return new SecretKeySpec(key, "AES/GCM/NoPadding");
    }

    private static byte[] padKey(int size, String id) {
        // Bytes past the ID keep Java's default of zero; an ID of 10 characters yields 10 ID bytes
        // followed by 6 zero bytes.
        byte[] key = new byte[size];
        byte[] idBytes = id.getBytes();

        for (int i = 0; i < idBytes.length; i++) {
            key[i] = idBytes[i];
        }

        return key;
    }

}
