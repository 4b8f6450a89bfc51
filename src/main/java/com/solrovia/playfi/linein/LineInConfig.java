/*
 * Holds one line-in routing setup: a fixed source device id, a mutable list of output device ids,
 * an input source with a list of input sources, and a mode that starts as music. Equality ignores
 * the order of both lists. hashCode hashes the output ids as a set, so reordering them does not
 * change it, and the input source list takes part in equals but not in hashCode. A public static
 * set holds the two speaker identifiers named by the constants below.
 */
package com.solrovia.playfi.linein;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class LineInConfig {

    /**
     * Filled once by the static block below; being a public mutable HashSet, any caller can add or
     * remove entries.
     */
    public static final Set<String> sOnlyLegacyModeSupportedLineInOutDevice = new HashSet<>();

    static {
        // The qualified names may be used before their declarations because they are compile-time
        // String constants, so the set receives their literal values rather than null.
        sOnlyLegacyModeSupportedLineInOutDevice.add(LineInConfig.SPEAKER_B95_GC);
        sOnlyLegacyModeSupportedLineInOutDevice.add(LineInConfig.SPEAKER_B97_GC);
    }

    /*
    play fi device is supported for Android TV
     */
    public static final int SUPPORT_PLAYFI_DEVICE_FOR_ANDROIDTV = 0;
    /*
    need to update play fi device for Android TV
     */
    public static final int NEED_TO_UPDATE_PLAYFI_DEVICE_FOR_ANDROIDTV = 1;
    /*
    android tv does not support play fi line in feature
     */
    public static final int UNSUPPORT_PLAYFI_DEVICE_FOR_ANDROIDTV = 2;

    public static final int MINIMUM_CAPRICA_VERSION = 600073;
    public static final String SPEAKER_B95_GC = "B95_GC";
    public static final String SPEAKER_B97_GC = "B10_GC";
    private final String mSourceDeviceId;
    private final List<String> mOutDeviceIdList = new ArrayList<>();
    private String mInputSource;
    private LineInModeEnum mLineInModeEnum;
    private List<String> mInputSourceList = new ArrayList<>();

    /**
     * The input source stays null until setInputSource is called, and the mode defaults to music.
     */
    public LineInConfig(String sourceDeviceId) {
        mSourceDeviceId = sourceDeviceId;
        mLineInModeEnum = LineInModeEnum.LINE_IN_MODE_MUSIC;
    }

    public void addOutputDevice(String device) {
        mOutDeviceIdList.add(device);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LineInConfig.class != o.getClass()) return false;

        LineInConfig that = (LineInConfig) o;
        // Strings are compared with TextUtils.equals, so two null input sources match. Lists are
        // compared by size plus containsAll, which ignores order: [A, B] equals [B, A], and with
        // duplicates [A, A, B] also equals [A, B, B].
        return !(!TextUtils.equals(mSourceDeviceId, that.mSourceDeviceId) ||
                !TextUtils.equals(mInputSource, that.mInputSource) ||
                mLineInModeEnum != that.mLineInModeEnum ||
                mOutDeviceIdList.size() != that.mOutDeviceIdList.size() ||
                !mOutDeviceIdList.containsAll(that.mOutDeviceIdList) ||
                mInputSourceList.size() != that.mInputSourceList.size() ||
                !mInputSourceList.containsAll(that.mInputSourceList));
    }

    public String getInputSource() {
        return mInputSource;
    }

    public List<String> getInputSourceList() {
        return mInputSourceList;
    }

    public LineInModeEnum getLineInModeEnum() {
        return mLineInModeEnum;
    }

    /**
     * Returns the internal list itself, so additions made through it change this object, its
     * equality and its hash.
     */
    public List<String> getOutputDeviceIdList() {
        return mOutDeviceIdList;
    }

    @Override
    public int hashCode() {
        // Wrapping the output ids in a HashSet makes the hash independent of list order, matching
        // how equals treats that list.
        return Objects.hash(mSourceDeviceId, mInputSource, mLineInModeEnum, new HashSet<>(mOutDeviceIdList));
    }

    public void setInputSource(String inputSource) {
        mInputSource = inputSource;
    }

    public void setInputSourceList(List<String> sourceList) {
        // Stores the caller's list reference, so later changes the caller makes to that list show
        // up here.
        mInputSourceList = sourceList;
    }

    public void setLineInMode(LineInModeEnum lineInModeEnum) {
        mLineInModeEnum = lineInModeEnum;
    }

    @Override
    public String toString() {
        // Builds a space-separated line of source id, input source and mode, then every output id
        // and every input source; null fields print as the word null.
        StringBuilder result = new StringBuilder(mSourceDeviceId + " " + mInputSource + " " + mLineInModeEnum);
        for (String outDevice : mOutDeviceIdList) {
            result.append(" ").append(outDevice);
        }
        for (String s : mInputSourceList) {
            result.append(" ").append(s);
        }

        return result.toString();
    }

}
