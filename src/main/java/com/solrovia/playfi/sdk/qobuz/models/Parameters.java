/*
 * Holds four independent streaming flags as plain booleans, and each reads false until its setter
 * runs. The class does not check the flags against each other, so hi-res may be true while
 * lossless is false.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * What a subscription allows (the credential parameters).
 */
public class Parameters implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the plain hi-res flag; in this class neither flag implies the other.
     */
    private boolean mHiresStreaming;
    private boolean mHiresPurchasesStreaming;
    private boolean mLossyStreaming;
    private boolean mLosslessStreaming;

    public boolean isHiresStreaming()
    {
        return mHiresStreaming;
    }

    public boolean isHiresPurchasesStreaming()
    {
        return mHiresPurchasesStreaming;
    }

    public boolean isLossyStreaming()
    {
        return mLossyStreaming;
    }

    public boolean isLosslessStreaming()
    {
        return mLosslessStreaming;
    }

    public void setHiresStreaming(final boolean hiresStreaming)
    {
        this.mHiresStreaming = hiresStreaming;
    }

    public void setHiresPurchasesStreaming(final boolean hiresPurchasesStreaming)
    {
        this.mHiresPurchasesStreaming = hiresPurchasesStreaming;
    }

    public void setLossyStreaming(final boolean lossyStreaming)
    {
        this.mLossyStreaming = lossyStreaming;
    }

    public void setLosslessStreaming(final boolean losslessStreaming)
    {
        this.mLosslessStreaming = losslessStreaming;
    }
}
