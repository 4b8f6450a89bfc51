package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The URLs of one picture in its three sizes.
 */
public class Image implements Serializable
{
    private static final long serialVersionUID = 1L;

    public enum ImageSizeEnum
    {
        SMALL, MEDIUM, LARGE
    }

    private String mSmall;
    private String mMedium;
    private String mLarge;

    /**
     * The URL for the size asked for; a missing size falls back to the next larger, then smaller one.
     */
    public String getImageURL(final ImageSizeEnum imageSize)
    {
        switch (imageSize)
        {
            case SMALL:
                return mSmall != null ? mSmall : mMedium != null ? mMedium : mLarge;
            case MEDIUM:
                return mMedium != null ? mMedium : mLarge != null ? mLarge : mSmall;
            default:
                return mLarge != null ? mLarge : mMedium != null ? mMedium : mSmall;
        }
    }

    public String getSmall()
    {
        return mSmall;
    }

    public String getMedium()
    {
        return mMedium;
    }

    public String getLarge()
    {
        return mLarge;
    }

    public void setSmall(final String small)
    {
        this.mSmall = small;
    }

    public void setMedium(final String medium)
    {
        this.mMedium = medium;
    }

    public void setLarge(final String large)
    {
        this.mLarge = large;
    }
}
