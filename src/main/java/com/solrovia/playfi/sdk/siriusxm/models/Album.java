package com.solrovia.playfi.sdk.siriusxm.models;

import com.solrovia.playfi.sdk.siriusxm.ImageSize;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * model class to describe an album and its creative art
 */
public class Album implements Serializable {

    private CreativeArt[] mCreativeArts;
    private String mTitle;

    public CreativeArt[] getCreativeArts() {
        return mCreativeArts;
    }

    /**
     * Function used to retrieve creative art (url) for a given Imagesize
     *
     * @param imageSize size of image used to retrieve creative art
     * @return creative art url for Image size
     */
    public String getThumbnailCreativeArtUrl(ImageSize imageSize) {
        // Returns the first matching url that is not blank; if none is, the last matching url
        // is kept. Gives null when nothing matches or the array is null or empty. imageSize must
        // not be null.
        String thumbnailLink = null;
        if (mCreativeArts != null && mCreativeArts.length > 0) {
            for (CreativeArt mCreativeArt : mCreativeArts) {
                if (mCreativeArt != null && StringUtils.isNotBlank(mCreativeArt.getSize())) {
                    if (imageSize.getValue().equals(mCreativeArt.getSize())) {
                        thumbnailLink = mCreativeArt.getUrl();
                        if (StringUtils.isNotBlank(thumbnailLink)) {
                            break;
                        }
                    }
                }
            }
        }
        return thumbnailLink;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCreativeArts(CreativeArt[] aCreativeArts) {
        mCreativeArts = aCreativeArts;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    @Override
    public String toString() {
        return "Album{" +
                "mTitle='" + mTitle + '\'' +
                ", mCreativeArts=" + Arrays.toString(mCreativeArts) +
                '}';
    }
}
