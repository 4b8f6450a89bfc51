package com.solrovia.playfi.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the native vTuner Blowfish engine (libvtunerblowfish) behind
 * com.solrovia.playfi.sdk.vtuner.VTunerBlowfishJNI, with javax.crypto: Blowfish in CBC mode with
 * PKCS5 padding, the key's UTF-8 bytes as the key and the first 8 bytes of the IV string as the
 * IV; cipher text travels as upper-case hex. The vTuner stand-in server (VtunerServer) uses
 * {@link #encrypt}/{@link #decrypt} with the pair stubs/data/vtuner.json names (the app's own
 * placeholders). A decryption that fails answers "".
 */
@Implements(className = "com.solrovia.playfi.sdk.vtuner.VTunerBlowfishJNI", isInAndroidSdk = false)
public class ShadowVTunerBlowfishJNI {

    private String key;
    private String iv;

    @Implementation
    protected void vTunerBlowfishEngineInit(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    @Implementation
    protected String vTunerBlowfishDecrypt(String data) {
        return decrypt(key, iv, data);
    }

    @Implementation
    protected String vTunerBlowfishEncrypt(String data) {
        return encrypt(key, iv, data);
    }

    @Implementation
    protected void release() {
        key = null;
        iv = null;
    }

    public static String encrypt(String key, String iv, String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Blowfish stand-in cannot encrypt", e);
        }
    }

    public static String decrypt(String key, String iv, String hex) {
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        byte[] ivBytes = Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 8);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"), new IvParameterSpec(ivBytes));
        return cipher;
    }
}
