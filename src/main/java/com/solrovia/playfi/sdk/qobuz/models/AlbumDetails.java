/*
 * Extends Album with the fields of a detailed album view: descriptive text, several URLs, a
 * composer, awards, goodies, genre names, weekly, monthly and yearly sales factors, and a
 * TrackDataSet. Like its parent it is a bean with direct getters and setters and no validation,
 * and it stores and returns arrays and nested objects by reference. toString prints its own fields
 * and then appends super.toString(), so the output holds both the detail fields and every Album
 * field.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serializing an instance also writes the inherited Album fields, since the parent class is
 * Serializable.
 */
public class AlbumDetails extends Album implements Serializable{

    private Goodies[] mGoodies;
    /**
     * A single Composer object for the album; Album itself holds only an Artist.
     */
    private Composer mComposer;
    private String mDescription;
    private String mCatchline;
    /**
     * Genre names as plain strings, kept apart from the single Genre object in Album; nothing
     * keeps the two in step.
     */
    private String[] mGenresList;
    /**
     * The three sales factors are independent doubles that stay 0.0 until set; nothing compares or
     * combines them.
     */
    private double mProductSalesFactorsMonthly;
    private String mCopyright;
    /**
     * mProductUrl, mUrl and mRelativeUrl are separate strings; none is built from another or from
     * mSlug.
     */
    private String mProductUrl;
    private String mUrl;
    private String mMaximumTechnicalSpecifications;
    private Award[] mAwards;
    private double mProductSalesFactorsWeekly;
    private String mProgram;
    private String mSlug;
    private String mRelativeUrl;
    private double mProductSalesFactorsYearly;
    private TrackDataSet mTrackDataSet;

    /**
     * Returns the stored array, not a copy, as getGenresList and getGoodies also do.
     */
    public Award[] getAwards()
    {
        return mAwards;
    }

    public String getCatchline()
    {
        return mCatchline;
    }

    public Composer getComposer()
    {
        return mComposer;
    }

    public String getCopyright()
    {
        return mCopyright;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String[] getGenresList()
    {
        return mGenresList;
    }

    public Goodies[] getGoodies()
    {
        return mGoodies;
    }

    public String getMaximumTechnicalSpecifications()
    {
        return mMaximumTechnicalSpecifications;
    }

    public double getProductSalesFactorsMonthly()
    {
        return mProductSalesFactorsMonthly;
    }

    public double getProductSalesFactorsWeekly()
    {
        return mProductSalesFactorsWeekly;
    }

    public double getProductSalesFactorsYearly()
    {
        return mProductSalesFactorsYearly;
    }

    public String getProductUrl()
    {
        return mProductUrl;
    }

    public String getProgram()
    {
        return mProgram;
    }

    public String getRelativeUrl()
    {
        return mRelativeUrl;
    }

    public String getSlug()
    {
        return mSlug;
    }

    public TrackDataSet getTrackDataSet()
    {
        return mTrackDataSet;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setAwards(final Award[] awards)
    {
        this.mAwards = awards;
    }

    public void setCatchline(final String catchline)
    {
        this.mCatchline = catchline;
    }

    public void setComposer(final Composer composer)
    {
        this.mComposer = composer;
    }

    public void setCopyright(final String copyright)
    {
        this.mCopyright = copyright;
    }

    public void setDescription(final String description)
    {
        this.mDescription = description;
    }

    /**
     * Stores the caller's array, so later changes to it show through getGenresList.
     */
    public void setGenresList(final String[] genresList)
    {
        this.mGenresList = genresList;
    }

    public void setGoodies(final Goodies[] goodies)
    {
        this.mGoodies = goodies;
    }

    public void setMaximumTechnicalSpecifications(final String maximumTechnicalSpecifications)
    {
        this.mMaximumTechnicalSpecifications = maximumTechnicalSpecifications;
    }

    public void setProductSalesFactorsMonthly(final double productSalesFactorsMonthly)
    {
        this.mProductSalesFactorsMonthly = productSalesFactorsMonthly;
    }

    public void setProductSalesFactorsWeekly(final double productSalesFactorsWeekly)
    {
        this.mProductSalesFactorsWeekly = productSalesFactorsWeekly;
    }

    public void setProductSalesFactorsYearly(final double productSalesFactorsYearly)
    {
        this.mProductSalesFactorsYearly = productSalesFactorsYearly;
    }

    public void setProductUrl(final String productUrl)
    {
        this.mProductUrl = productUrl;
    }

    public void setProgram(final String program)
    {
        this.mProgram = program;
    }

    public void setRelativeUrl(final String relativeUrl)
    {
        this.mRelativeUrl = relativeUrl;
    }

    public void setSlug(final String slug)
    {
        this.mSlug = slug;
    }

    public void setTrackDataSet(final TrackDataSet trackDataSet)
    {
        this.mTrackDataSet = trackDataSet;
    }

    public void setUrl(final String url)
    {
        this.mUrl = url;
    }

    @Override
    public String toString() {
        // Starts with the weekly sales factor rather than following declaration order, and ends
        // with "} " followed by the Album output, so the parent part comes after a space.
        return "AlbumDetails{" +
                "mProductSalesFactorsWeekly=" + mProductSalesFactorsWeekly +
                ", mGoodies=" + Arrays.toString(mGoodies) +
                ", mComposer=" + mComposer +
                ", mDescription='" + mDescription + '\'' +
                ", mCatchline='" + mCatchline + '\'' +
                ", mGenresList=" + Arrays.toString(mGenresList) +
                ", mProductSalesFactorsMonthly=" + mProductSalesFactorsMonthly +
                ", mCopyright='" + mCopyright + '\'' +
                ", mProductUrl='" + mProductUrl + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mMaximumTechnicalSpecifications='" + mMaximumTechnicalSpecifications + '\'' +
                ", mAwards=" + Arrays.toString(mAwards) +
                ", mProgram='" + mProgram + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mRelativeUrl='" + mRelativeUrl + '\'' +
                ", mProductSalesFactorsYearly=" + mProductSalesFactorsYearly +
                ", mTrackDataSet=" + mTrackDataSet +
                "} " + super.toString();
    }
}
