/*
 * Serializable bean describing one playable stream: a URL string, a format string and an int
 * bitrate, all stored exactly as given without checks.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * The stream of a track: address, format and bitrate.
 */
public class RhapsodyPlayback implements Serializable {

    private static final long serialVersionUID = 1764282886682023207L;

    private String mUrl;
    private String mFormat;
    /**
     * Stays 0 until setBitrate runs; no unit is fixed by this class.
     */
    private int mBitrate;

    public String getUrl() {
        return mUrl;
    }

    public String getFormat() {
        return mFormat;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }
}
