/*
 * Describes one stream returned for a track as a plain serializable bean. The setters store each
 * value as given and the getters return it; no field is derived from another, so the URL, format
 * id, MIME type, sampling rate and bit depth can disagree unless whatever fills them keeps them in
 * step.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The stream of a track: its URL, the format served and the restrictions that applied.
 */
public class FileUrl implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mUrl;
    private String mTrackId;
    /**
     * An int whose unit this class does not set; zero until a value is stored.
     */
    private int mDuration;
    private int mFormatId;
    private String mMimeType;
    /**
     * A double, unlike the integer bit depth, so a fractional rate can be held.
     */
    private double mSamplingRate;
    private int mBitDepth;
    /**
     * Defaults to false until setSample is called.
     */
    private boolean mSample;
    /**
     * The array reference is kept and returned as is, without a copy; it is null when no
     * restrictions were set.
     */
    private RestrictionsCode[] mRestrictionsCode;

    public String getUrl()
    {
        return mUrl;
    }

    public String getTrackId()
    {
        return mTrackId;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public int getFormatId()
    {
        return mFormatId;
    }

    public String getMimeType()
    {
        return mMimeType;
    }

    public double getSamplingRate()
    {
        return mSamplingRate;
    }

    public int getBitDepth()
    {
        return mBitDepth;
    }

    public boolean isSample()
    {
        return mSample;
    }

    public RestrictionsCode[] getRestrictionsCode()
    {
        return mRestrictionsCode;
    }

    public void setUrl(final String url)
    {
        this.mUrl = url;
    }

    public void setTrackId(final String trackId)
    {
        this.mTrackId = trackId;
    }

    public void setDuration(final int duration)
    {
        this.mDuration = duration;
    }

    public void setFormatId(final int formatId)
    {
        this.mFormatId = formatId;
    }

    public void setMimeType(final String mimeType)
    {
        this.mMimeType = mimeType;
    }

    public void setSamplingRate(final double samplingRate)
    {
        this.mSamplingRate = samplingRate;
    }

    public void setBitDepth(final int bitDepth)
    {
        this.mBitDepth = bitDepth;
    }

    public void setSample(final boolean sample)
    {
        this.mSample = sample;
    }

    public void setRestrictionsCode(final RestrictionsCode[] restrictionsCode)
    {
        this.mRestrictionsCode = restrictionsCode;
    }
}
