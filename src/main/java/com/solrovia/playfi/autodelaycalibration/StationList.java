package com.solrovia.playfi.autodelaycalibration;

/**
 * Holds the compiled bitcode of the "calibration" RenderScript kernel that CalibrationScript
 * loads, one array for 32-bit and one for 64-bit runtimes. The compiled kernel is not part of
 * this tree, so both arrays are empty and RenderScript refuses to load the script; AudioUtil
 * computes the same difference curve in Java when no RenderScript context is given.
 */
final class StationList {

    private static final byte[] BITCODE_32 = new byte[0];
    private static final byte[] BITCODE_64 = new byte[0];

    private StationList() {
    }

    static byte[] getBitcode32() {
        return BITCODE_32;
    }

    static byte[] getBitcode64() {
        return BITCODE_64;
    }
}
