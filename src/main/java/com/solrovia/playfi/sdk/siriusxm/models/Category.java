/*
 * Holds one category's scalar fields with getters and setters, plus nested data sets for images,
 * channels and categories. Beyond plain accessors, it works on the channels in its
 * ChannelInfoDataSet: getChannelIds and getCurrentPlayingShowForChannel read them,
 * needToSetShowForCategory tests whether the first channel has a show, and
 * setCurrentPlayingShowForAllChannels copies currently playing shows from a ChannelDataSet onto
 * channels with matching ids. When the data set or channel array is null, these methods return an
 * empty list, null or true, or change nothing, instead of throwing.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class implements Serializable, so each nested data set and Phonetic held in a field must be
 * serializable too, or writing a Category fails.
 */
public class Category implements Serializable {

    private String mCategoryGuid;
    private String mName;
    private String mDescription;
    private int mSortOrder;
    private String mUrl;
    private String mKey;
    private boolean mbIsPrimary;
    private String mSatId;
    private int mPhoneticsVersion;
    private int mAodShowCount;
    /**
     * This is separate from mSortOrder; each has only its own getter and setter here.
     */
    private int mOrder;
    private ImageDataSet mImageDataSet;
    private ChannelInfoDataSet mChannelInfoDataSet;
    private Phonetic[] mPhonetics;
    private CategoryDataSet mCategoryDataSet;

    public int getAodShowCount() {
        return mAodShowCount;
    }

    public CategoryDataSet getCategoryDataSet() {
        return mCategoryDataSet;
    }

    public String getCategoryGuid() {
        return mCategoryGuid;
    }

    public List<String> getChannelIds() {
        // The list starts empty so that a missing data set or channel array yields an empty list
        // rather than null; otherwise the data set's own id list is returned.
        List<String> channelIds = new ArrayList<>();
        if (mChannelInfoDataSet != null && mChannelInfoDataSet.getChannels() != null) {
            channelIds = mChannelInfoDataSet.getChannelsIds();
        }
        return channelIds;
    }

    public ChannelInfoDataSet getChannelInfoDataSet() {
        return mChannelInfoDataSet;
    }

    /**
     * Returns the show of the first channel whose id equals channelId, or null when none matches;
     * null channels and blank ids are skipped.
     */
    public Show getCurrentPlayingShowForChannel(String channelId) {
        Show show = null;
        if (mChannelInfoDataSet != null && mChannelInfoDataSet.getChannels() != null) {
            for (Channel channel : mChannelInfoDataSet.getChannels()) {
                // equals is called on the channel's id, so a null channelId never matches and the
                // result is null.
                if (channel != null && StringUtils.isNotBlank(channel.getChannelId()) && channel.getChannelId().equals(channelId)) {
                    show = channel.getShow();
                    break;
                }
            }
        }
        return show;
    }

    public String getDescription() {
        return mDescription;
    }

    public ImageDataSet getImageDataSet() {
        return mImageDataSet;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public int getOrder() {
        return mOrder;
    }

    public Phonetic[] getPhonetics() {
        return mPhonetics;
    }

    public int getPhoneticsVersion() {
        return mPhoneticsVersion;
    }

    public String getSatId() {
        return mSatId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isPrimary() {
        return mbIsPrimary;
    }

    /**
     * Returns true unless the first channel exists and has a show. Only index 0 is checked, e.g.
     * channels [A with a show, B without] give false and [A without, B with] give true.
     */
    public boolean needToSetShowForCategory() {
        return mChannelInfoDataSet == null ||
                mChannelInfoDataSet.getChannels() == null ||
                !(mChannelInfoDataSet.getChannels().length > 0) ||
                mChannelInfoDataSet.getChannels()[0] == null ||
                mChannelInfoDataSet.getChannels()[0].getShow() == null;
    }

    public void setAodShowCount(int aodShowCount) {
        mAodShowCount = aodShowCount;
    }

    public void setCategoryDataSet(CategoryDataSet categoryDataSet) {
        mCategoryDataSet = categoryDataSet;
    }

    public void setCategoryGuid(String guid) {
        mCategoryGuid = guid;
    }

    public void setChannelInfoDataSet(ChannelInfoDataSet channelInfoDataSet) {
        mChannelInfoDataSet = channelInfoDataSet;
    }

    /**
     * Each channel takes the currently playing show of every data entry with its id and a
     * non-blank guid, so the last match wins. Does nothing if either input is null. Channels change
     * in place because Arrays.asList wraps the array.
     */
    public void setCurrentPlayingShowForAllChannels(ChannelDataSet channelDataSet) {
        // A null on either side leaves every channel's show unchanged.
        if (channelDataSet != null && channelDataSet.getChannelsData() != null
                && mChannelInfoDataSet != null && mChannelInfoDataSet.getChannels() != null) {
            List<Channel> channelList = Arrays.asList(mChannelInfoDataSet.getChannels());
            for (Channel channel : channelList) {
                if (channel != null && StringUtils.isNotBlank(channel.getChannelId())) {
                    // Every data entry is scanned for each channel with no early exit, so 5
                    // channels and 40 entries make 200 comparisons.
                    for (ChannelData channelData : channelDataSet.getChannelsData()) {
                        Show show = channelData.getCurrentlyPlayingShow();
                        // Entries whose show is null or has a blank guid are skipped, so they
                        // never clear a show the channel already has.
                        if (show != null && StringUtils.isNotBlank(show.getGuid()) && channel.getChannelId().equals(channelData.getChannelId())) {
                            channel.setShow(show);
                        }
                    }
                }
            }
        }
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setImageDataSet(ImageDataSet imageDataSet) {
        mImageDataSet = imageDataSet;
    }

    public void setIsPrimary(boolean isPrimary) {
        mbIsPrimary = isPrimary;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public void setPhonetics(Phonetic[] phonetics) {
        mPhonetics = phonetics;
    }

    public void setPhoneticsVersion(int phoneticsVersion) {
        mPhoneticsVersion = phoneticsVersion;
    }

    public void setSatId(String satId) {
        mSatId = satId;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        // Arrays are printed with Arrays.toString, since an array's own toString shows only its
        // type and hash; nested data sets use their own toString.
        return "Category{" +
                "mCategoryGuid='" + mCategoryGuid + '\'' +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mSortOrder=" + mSortOrder +
                ", mUrl='" + mUrl + '\'' +
                ", mKey='" + mKey + '\'' +
                ", mbIsPrimary=" + mbIsPrimary +
                ", mSatId='" + mSatId + '\'' +
                ", mPhoneticsVersion=" + mPhoneticsVersion +
                ", mAodShowCount=" + mAodShowCount +
                ", mOrder=" + mOrder +
                ", mImageDataSet=" + mImageDataSet +
                ", mChannelInfoDataSet=" + mChannelInfoDataSet +
                ", mPhonetics=" + Arrays.toString(mPhonetics) +
                ", mCategoryDataSet=" + mCategoryDataSet +
                '}';
    }
}
