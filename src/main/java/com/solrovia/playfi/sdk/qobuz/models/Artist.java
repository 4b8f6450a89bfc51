/*
 * Serializable model of an artist, with an id, name, slug, picture string, album count and Image.
 * Its two derived accessors hide missing data: getAlbumArtURI asks the Image for its SMALL size or
 * returns null, and getArtistName maps a null or empty name to "". Album reads getID and getName
 * from this type for its own artist accessors.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

public class Artist implements Serializable{

    private String mID;
    private String mPicture;
    private int mAlbumsCount;
    private String mName;
    private Image mImage;
    private String mSlug;

    /**
     * The size is fixed at SMALL, unlike Album.getAlbumArtURI, which takes the size from the
     * caller; mPicture is not used as a fallback.
     */
    public String getAlbumArtURI() {
        return mImage != null ? mImage.getImageURL(Image.ImageSizeEnum.SMALL) : null;
    }

    public int getAlbumsCount()
    {
        return mAlbumsCount;
    }

    /**
     * Returns "" unless StringUtils.isNotEmpty(mName) holds. getName() instead returns the raw value, which may be
     * null.
     */
    public String getArtistName()
    {
        return StringUtils.isNotEmpty(mName) ? mName : "";
    }

    public String getID()
    {
        return mID;
    }

    public Image getImage()
    {
        return mImage;
    }

    public String getName()
    {
        return mName;
    }

    public String getPicture()
    {
        return mPicture;
    }

    public String getSlug()
    {
        return mSlug;
    }

    public void setAlbumsCount(final int albumsCount)
    {
        this.mAlbumsCount = albumsCount;
    }

    public void setID(final String ID)
    {
        this.mID = ID;
    }

    public void setImage(final Image image)
    {
        this.mImage = image;
    }

    public void setName(final String name)
    {
        this.mName = name;
    }

    public void setPicture(final String picture)
    {
        this.mPicture = picture;
    }

    public void setSlug(final String slug)
    {
        this.mSlug = slug;
    }

    @Override
    public String toString() {
        // mID is printed without quotes, while the other string fields are quoted.
        return "Artist{" +
                "mID=" + mID +
                ", mPicture='" + mPicture + '\'' +
                ", mAlbumsCount=" + mAlbumsCount +
                ", mName='" + mName + '\'' +
                ", mImage=" + mImage +
                ", mSlug='" + mSlug + '\'' +
                '}';
    }
}
