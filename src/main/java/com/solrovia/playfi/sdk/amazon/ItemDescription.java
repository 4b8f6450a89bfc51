/*
 * A serializable bean that describes one browse item: its label, navigation summary, playable,
 * image, subtitle, artist and a de-emphasize flag, each set and read through plain accessors.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

public class ItemDescription implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable as long as the field
     * layout stays compatible, so change it only when the serialized form is meant to break.
     */
    private static final long serialVersionUID = -652102293589002098L;
    /**
     * Every non-transient field is serialized, so any non-null object stored in these fields must
     * itself be Serializable, or writing the item fails with NotSerializableException.
     */
    private String mItemLabel;
    private NavigationNodeSummary mNavigationNodeSummary;
    private Playable mPlayable;
    private ImageInfo mImageInfo;
    private String mImageUrl;
    private String mSubTitle;
    private Artist mArtist;
    private boolean mbDeEmphasize;

    public Artist getArtist() {
        return mArtist;
    }

    /**
     * Never returns null. It gives the artist's name, or an empty string when the artist is null
     * or its name is null or empty.
     */
    public String getArtistName()
    {
        if((mArtist != null) && org.apache.commons.lang3.StringUtils.isNotEmpty(mArtist.getArtistName()))
        {
            return mArtist.getArtistName();
        }
        else
        {
            return "";
        }
    }

    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getItemLabel() {
        return mItemLabel;
    }

    public NavigationNodeSummary getNavigationNodeSummary() {
        return mNavigationNodeSummary;
    }

    public Playable getPlayable() {
        return mPlayable;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public boolean isDeEmphasize() {
        return mbDeEmphasize;
    }

    public void setArtist(Artist artist) {
        mArtist = artist;
    }

    public void setDeEmphasize(boolean bDeEmphasize) {
        mbDeEmphasize = bDeEmphasize;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        mImageInfo = imageInfo;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setItemLabel(String itemLabel) {
        mItemLabel = itemLabel;
    }

    public void setNavigationNodeSummary(NavigationNodeSummary navigationNodeSummary) {
        mNavigationNodeSummary = navigationNodeSummary;
    }

    public void setPlayable(Playable playable) {
        mPlayable = playable;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    @Override
    public String toString() {
        return "ItemDescription{" +
                "mItemLabel='" + mItemLabel + '\'' +
                ", mNavigationNodeSummary=" + mNavigationNodeSummary +
                ", mPlayable=" + mPlayable +
                ", mImageInfo=" + mImageInfo +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mSubTitle='" + mSubTitle + '\'' +
                ", mArtist=" + mArtist +
                ", mbDeEmphasize=" + mbDeEmphasize +
                '}';
    }
}
