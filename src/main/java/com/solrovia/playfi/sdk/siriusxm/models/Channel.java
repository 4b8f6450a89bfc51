/*
 * Holds a channel's identifying strings, display data and related objects, and derives image
 * addresses from its Image array. getLargeImageUrl scans for an image whose size is LARGE and
 * falls back to getImageUrl, which looks only at index 0. equals and hashCode both rest on the two
 * id strings alone, so changes to name, sort order or availability do not affect membership in a
 * set or map.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * A SiriusXM channel: ids, names, sort order, images, the show it plays now and the categories it
 * belongs to. Two channels are equal when they have the same channel id and guid.
 */
public class Channel implements Serializable {
    private String mChannelId;
    private String mChannelGuid;
    private String mName;
    private String mStreamingName;
    private String mMediumDescription;
    private int mSortOrder;
    private int mAodShowCount;
    private boolean mAvailable;
    private Show mShow;
    private CategoryDataSet mCategoryDataSet;
    /**
     * No getter exposes this array; callers read it through getImageUrl and getLargeImageUrl.
     */
    private Image[] mImageUrls;

    public Channel() {
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelGuid() {
        return mChannelGuid;
    }

    public String getName() {
        return mName;
    }

    public String getStreamingName() {
        return mStreamingName;
    }

    public String getMediumDescription() {
        return mMediumDescription;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public int getAodShowCount() {
        return mAodShowCount;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public Show getShow() {
        return mShow;
    }

    public CategoryDataSet getCategoryDataSet() {
        return mCategoryDataSet;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setChannelGuid(String channelGuid) {
        this.mChannelGuid = channelGuid;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setStreamingName(String streamingName) {
        this.mStreamingName = streamingName;
    }

    public void setMediumDescription(String mediumDescription) {
        this.mMediumDescription = mediumDescription;
    }

    public void setSortOrder(int sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public void setAodShowCount(int aodShowCount) {
        this.mAodShowCount = aodShowCount;
    }

    public void setAvailable(boolean available) {
        this.mAvailable = available;
    }

    public void setShow(Show show) {
        this.mShow = show;
    }

    public void setCategoryDataSet(CategoryDataSet categoryDataSet) {
        this.mCategoryDataSet = categoryDataSet;
    }

    public void setImageUrls(Image[] imageUrls) {
        this.mImageUrls = imageUrls;
    }

    /**
     * The address of the channel's first image, or null when it has none.
     */
    public String getImageUrl() {
        // A null first element gives null even when later images exist; for [null, img] the result
        // is null.
        if (mImageUrls != null && mImageUrls.length > 0 && mImageUrls[0] != null) {
            return mImageUrls[0].getUrl();
        }
        return null;
    }

    /**
     * The address of the channel's "LARGE" image, else of its first image.
     */
    public String getLargeImageUrl() {
        if (mImageUrls != null) {
            for (Image image : mImageUrls) {
                // The literal is on the left, so a null size is skipped, and the match is
                // case-sensitive, so "large" does not match. The first LARGE image found wins.
                if (image != null && "LARGE".equals(image.getSize())) {
                    return image.getUrl();
                }
            }
        }
        // Reached with a null array or when no image is LARGE; for example, sizes [SMALL, MEDIUM]
        // return the SMALL image's address.
        return getImageUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) o;
        // Objects.equals treats two nulls as equal, so two channels whose ids are both null
        // compare equal; instanceof also admits subclasses.
        return Objects.equals(mChannelId, other.mChannelId) && Objects.equals(mChannelGuid, other.mChannelGuid);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal channels always produce the
        // same hash.
        return Objects.hash(mChannelId, mChannelGuid);
    }
}
