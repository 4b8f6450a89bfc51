/*
 * Holds the fields of one stream report as a serializable bean, so the report can be kept as an
 * object. Each field is written by its own setter. The phase lives in mReportingType, which both
 * setReportingType and setStartReporting write. Intent, format id and reporting type are stored
 * raw with no range check.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A stream report (start or end of a track), stored until Qobuz accepted it.
 */
public class QobuzReport implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mUserId;
    /**
     * Kept as a string exactly as given; nothing here parses or checks its format.
     */
    private String mDate;
    private int mDuration;
    private boolean mOnline;
    private int mIntent;
    private boolean mSample;
    private String mDeviceId;
    private String mTrackId;
    private boolean mPurchase;
    private boolean mLocal;
    private String mCredentialId;
    /**
     * Stored as a plain int. If it is read back through StreamingQualityEnum.fromValue, any id
     * other than 5, 6, 7 or 27 becomes MP3.
     */
    private int mFormatId;
    /**
     * Both setReportingType and setStartReporting write this field, so whichever of them is called
     * last decides its value.
     */
    private int mReportingType;

    public String getUserId()
    {
        return mUserId;
    }

    public String getDate()
    {
        return mDate;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public boolean isOnline()
    {
        return mOnline;
    }

    public int getIntent()
    {
        return mIntent;
    }

    public boolean isSample()
    {
        return mSample;
    }

    public String getDeviceId()
    {
        return mDeviceId;
    }

    public String getTrackId()
    {
        return mTrackId;
    }

    public boolean isPurchase()
    {
        return mPurchase;
    }

    public boolean isLocal()
    {
        return mLocal;
    }

    public String getCredentialId()
    {
        return mCredentialId;
    }

    public int getFormatId()
    {
        return mFormatId;
    }

    public int getReportingType()
    {
        return mReportingType;
    }

    public void setUserId(final String userId)
    {
        this.mUserId = userId;
    }

    public void setDate(final String date)
    {
        this.mDate = date;
    }

    public void setDuration(final int duration)
    {
        this.mDuration = duration;
    }

    public void setOnline(final boolean online)
    {
        this.mOnline = online;
    }

    public void setIntent(final int intent)
    {
        this.mIntent = intent;
    }

    public void setSample(final boolean sample)
    {
        this.mSample = sample;
    }

    public void setDeviceId(final String deviceId)
    {
        this.mDeviceId = deviceId;
    }

    public void setTrackId(final String trackId)
    {
        this.mTrackId = trackId;
    }

    public void setPurchase(final boolean purchase)
    {
        this.mPurchase = purchase;
    }

    public void setLocal(final boolean local)
    {
        this.mLocal = local;
    }

    public void setCredentialId(final String credentialId)
    {
        this.mCredentialId = credentialId;
    }

    public void setFormatId(final int formatId)
    {
        this.mFormatId = formatId;
    }

    public void setReportingType(final int reportingType)
    {
        this.mReportingType = reportingType;
    }

    /**
     * Sets the phase (QobuzTypes.ReportPhase value) this report is for.
     */
    public void setStartReporting(final int reportingType)
    {
        // Has the same effect as setReportingType(reportingType); the name does not limit which
        // phase value may be passed.
        this.mReportingType = reportingType;
    }
}
