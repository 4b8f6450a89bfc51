package com.solrovia.playfi.clock;

/**
 * <p>
 * Clock provides a Java/NDK interface into the Playfi Clock Synchronizer library.
 * </p>
 */
@Deprecated
public class Clock {
    static {
        // Loaded once when the class is first used; every native method below needs this library.
        System.loadLibrary("phclocksync");
    }

    /**
     * Default Constructor
     */
    public Clock() {
        // The native side is initialized as soon as an instance exists.
        handleInit();
    }

    public native void handleInit();

    public native void handleConnect(String ipaddress);

    public native void handleDisconnect();

    // in case disconnect is not called, finalize will be called...
    @Override
    protected void finalize() {
        handleDisconnect();
    }
}
