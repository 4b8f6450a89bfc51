/*
 * Serializable model of one album, with plain fields, getters and setters, and a few derived
 * accessors. Those accessors read the nested Image, Label and Artist objects and turn missing data
 * into null or empty strings. No setter validates its input, so numeric fields stay zero and
 * object and array fields stay null until set. AlbumCollection and AlbumDetails extend this class,
 * and toString lists every field, printing the articles array element by element.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.Arrays;

public class Album implements Serializable{

    /**
     * Numeric id set independently of the string mID; no accessor links the two or keeps them in
     * step.
     */
    private long mQobuzID;
    private int mTrackCount;
    private int mMediaCount;
    private String mID;
    private int mDuration;
    private long mReleasedAt;
    private String mTitle;
    private double mPopularity;
    private boolean mbPurchasable;
    private boolean mbStreamable;
    private boolean mbPreviewable;
    private boolean mbSampleable;
    private boolean mbDownloadable;
    private boolean mbDisplayable;
    private long mPurchasableAt;
    private long mStreamableAt;
    private double mMaxSamplingRate;
    private int mMaxBitDepth;
    /**
     * Set on its own; it is not computed from mMaxSamplingRate or mMaxBitDepth.
     */
    private boolean mbHires;
    private Image mImage;
    private Label mLabel;
    private Genre mGenre;
    /**
     * May be null; toString still works because Arrays.toString prints "null" for a null array.
     */
    private Article[] mArticles;
    private Artist mArtist;
    private long mFavoritedAt;

    /**
     * Leaves size selection to Image.getImageURL and returns null when no image is set, so callers
     * must handle null.
     */
    public String getAlbumArtURI(final Image.ImageSizeEnum imageSize)
    {
        return mImage != null ? mImage.getImageURL(imageSize) : null;
    }

    /**
     * When StringUtils.isEmpty(mTitle) holds, this uses the label name, or "" if there is no label. Otherwise it
     * returns the title unchanged. The label name is passed on unchecked.
     */
    public String getAlbumName()
    {
        String albumName;
        // A title of " " is not empty, so it is returned as is and the label is never consulted;
        // only null or "" falls back.
        if(StringUtils.isEmpty(mTitle))
        {
            albumName = getLabel() != null ? getLabel().getName() : "";
        }
        else
        {
            albumName = mTitle;
        }
        return albumName;
    }

    public Article[] getArticles()
    {
        // Returns the stored array itself, as setArticles stores the caller's array, so changes on
        // either side show through this album.
        return mArticles;
    }

    public Artist getArtist()
    {
        return mArtist;
    }

    /**
     * Returns "" if there is no artist or StringUtils.isNotBlank rejects its ID. It never returns null.
     */
    public String getArtistId()
    {
        // For example, an artist ID of " " is blank, so "" is returned. getArtistName, by
        // contrast, returns a name of " " unchanged, since isNotEmpty only rejects null and "".
        return (getArtist() != null && StringUtils.isNotBlank(getArtist().getID())) ? getArtist().getID() : "";
    }

    /**
     * Same as getArtistId, but the check is StringUtils.isNotEmpty on the name. It never returns null.
     */
    public String getArtistName()
    {
        return (getArtist() != null && StringUtils.isNotEmpty(getArtist().getName())) ? getArtist().getName() : "";
    }

    public int getDuration()
    {
        return mDuration;
    }

    public long getFavoritedAt()
    {
        return mFavoritedAt;
    }

    public Genre getGenre()
    {
        return mGenre;
    }

    public String getID()
    {
        return mID;
    }

    public Image getImage()
    {
        return mImage;
    }

    public Label getLabel()
    {
        return mLabel;
    }

    public int getMaxBitDepth()
    {
        return mMaxBitDepth;
    }

    public double getMaxSamplingRate()
    {
        return mMaxSamplingRate;
    }

    public int getMediaCount()
    {
        return mMediaCount;
    }

    public double getPopularity()
    {
        return mPopularity;
    }

    public long getPurchasableAt()
    {
        return mPurchasableAt;
    }

    public long getQobuzID()
    {
        return mQobuzID;
    }

    public long getReleasedAt()
    {
        return mReleasedAt;
    }

    public long getStreamableAt()
    {
        return mStreamableAt;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public int getTrackCount()
    {
        return mTrackCount;
    }

    public boolean isDisplayable()
    {
        return mbDisplayable;
    }

    public boolean isDownloadable()
    {
        return mbDownloadable;
    }

    public boolean isHires()
    {
        return mbHires;
    }

    public boolean isPreviewable()
    {
        return mbPreviewable;
    }

    public boolean isPurchasable()
    {
        return mbPurchasable;
    }

    public boolean isSampleable()
    {
        return mbSampleable;
    }

    public boolean isStreamable()
    {
        return mbStreamable;
    }

    public void setArticles(final Article[] articles)
    {
        this.mArticles = articles;
    }

    public void setArtist(final Artist artist)
    {
        this.mArtist = artist;
    }

    public void setDisplayable(final boolean displayable)
    {
        this.mbDisplayable = displayable;
    }

    public void setDownloadable(final boolean downloadable)
    {
        this.mbDownloadable = downloadable;
    }

    public void setDuration(final int duration)
    {
        this.mDuration = duration;
    }

    public void setFavoritedAt(final long favoritedAt)
    {
        this.mFavoritedAt = favoritedAt;
    }

    public void setGenre(final Genre genre)
    {
        this.mGenre = genre;
    }

    public void setHires(final boolean hires)
    {
        this.mbHires = hires;
    }

    public void setID(final String ID)
    {
        this.mID = ID;
    }

    public void setImage(final Image image)
    {
        this.mImage = image;
    }

    public void setLabel(final Label label)
    {
        this.mLabel = label;
    }

    public void setMaxBitDepth(final int maxBitDepth)
    {
        this.mMaxBitDepth = maxBitDepth;
    }

    public void setMaxSamplingRate(final double maxSamplingRate)
    {
        this.mMaxSamplingRate = maxSamplingRate;
    }

    public void setMediaCount(final int mediaCount)
    {
        this.mMediaCount = mediaCount;
    }

    public void setPopularity(final double popularity)
    {
        this.mPopularity = popularity;
    }

    public void setPreviewable(final boolean previewable)
    {
        this.mbPreviewable = previewable;
    }

    public void setPurchasable(final boolean purchasable)
    {
        this.mbPurchasable = purchasable;
    }

    public void setPurchasableAt(final long purchasableAt)
    {
        this.mPurchasableAt = purchasableAt;
    }

    public void setQobuzID(final long qobuzID)
    {
        this.mQobuzID = qobuzID;
    }

    public void setReleasedAt(final long releasedAt)
    {
        this.mReleasedAt = releasedAt;
    }

    public void setSampleable(final boolean sampleable)
    {
        this.mbSampleable = sampleable;
    }

    public void setStreamable(final boolean streamable)
    {
        this.mbStreamable = streamable;
    }

    public void setStreamableAt(final long streamableAt)
    {
        this.mStreamableAt = streamableAt;
    }

    public void setTitle(final String title)
    {
        this.mTitle = title;
    }

    public void setTrackCount(final int trackCount)
    {
        this.mTrackCount = trackCount;
    }

    @Override
    public String toString() {
        // Prints mQobuzID after mTitle rather than in declaration order; nested objects use their
        // own toString, so an attached Artist expands inline.
        return "Album{" +
                "mTrackCount=" + mTrackCount +
                ", mMediaCount=" + mMediaCount +
                ", mID='" + mID + '\'' +
                ", mDuration=" + mDuration +
                ", mReleasedAt=" + mReleasedAt +
                ", mTitle='" + mTitle + '\'' +
                ", mQobuzID=" + mQobuzID +
                ", mPopularity=" + mPopularity +
                ", mbPurchasable=" + mbPurchasable +
                ", mbStreamable=" + mbStreamable +
                ", mbPreviewable=" + mbPreviewable +
                ", mbSampleable=" + mbSampleable +
                ", mbDownloadable=" + mbDownloadable +
                ", mbDisplayable=" + mbDisplayable +
                ", mPurchasableAt=" + mPurchasableAt +
                ", mStreamableAt=" + mStreamableAt +
                ", mMaxSamplingRate=" + mMaxSamplingRate +
                ", mMaxBitDepth=" + mMaxBitDepth +
                ", mbHires=" + mbHires +
                ", mGenre=" + mGenre +
                ", mArticles=" + Arrays.toString(mArticles) +
                ", mImage=" + mImage +
                ", mLabel=" + mLabel +
                ", mArtist=" + mArtist +
                ", mFavoritedAt=" + mFavoritedAt +
                '}';
    }
}
