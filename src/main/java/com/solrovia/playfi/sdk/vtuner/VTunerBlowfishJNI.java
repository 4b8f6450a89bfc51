package com.solrovia.playfi.sdk.vtuner;

/**
 * Thin Java layer over the native vTuner Blowfish engine (libvtunerblowfish) of the token
 * exchange: vTunerBlowfishEngineInit with the key and IV comes first, then any number of
 * decrypt and encrypt calls, and release() frees the engine.
 */
class VTunerBlowfishJNI {

    static {
        System.loadLibrary("vtunerblowfish");
    }

    protected native void vTunerBlowfishEngineInit(String key, String iv);

    protected native String vTunerBlowfishDecrypt(String data);

    protected native String vTunerBlowfishEncrypt(String data);

    protected native void release();
}
