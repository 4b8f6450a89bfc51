/*
 * Groups six result pages into one serializable object: five album pages and one playlist page.
 * Each setter stores the reference it is given and each getter returns that same reference, so a
 * section never set reads as null and callers need a null check per section. Nothing ties the
 * sections together; their limits, offsets and totals are each kept in their own data set.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The discover page: five featured album lists and the most featured playlists.
 */
public class DiscoverDataSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each of these fields is a whole page with its own items, total, limit and offset, as
     * AlbumDataSet defines.
     */
    private AlbumDataSet mNewReleaseDataSet;
    private AlbumDataSet mBestSellersDataSet;
    private AlbumDataSet mSelectedByQobuzDataSet;
    private AlbumDataSet mMostStreamedDataSet;
    private AlbumDataSet mPressAwardDataSet;
    /**
     * The only field of a different type; it holds playlists rather than albums.
     */
    private PlaylistDataSet mMostFeaturedPlaylistDataSet;

    public AlbumDataSet getNewReleaseDataSet()
    {
        return mNewReleaseDataSet;
    }

    public AlbumDataSet getBestSellersDataSet()
    {
        return mBestSellersDataSet;
    }

    public AlbumDataSet getSelectedByQobuzDataSet()
    {
        return mSelectedByQobuzDataSet;
    }

    public AlbumDataSet getMostStreamedDataSet()
    {
        return mMostStreamedDataSet;
    }

    public AlbumDataSet getPressAwardDataSet()
    {
        return mPressAwardDataSet;
    }

    public PlaylistDataSet getMostFeaturedPlaylistDataSet()
    {
        return mMostFeaturedPlaylistDataSet;
    }

    public void setNewReleaseDataSet(final AlbumDataSet newReleaseDataSet)
    {
        this.mNewReleaseDataSet = newReleaseDataSet;
    }

    public void setBestSellersDataSet(final AlbumDataSet bestSellersDataSet)
    {
        this.mBestSellersDataSet = bestSellersDataSet;
    }

    public void setSelectedByQobuzDataSet(final AlbumDataSet selectedByQobuzDataSet)
    {
        this.mSelectedByQobuzDataSet = selectedByQobuzDataSet;
    }

    public void setMostStreamedDataSet(final AlbumDataSet mostStreamedDataSet)
    {
        this.mMostStreamedDataSet = mostStreamedDataSet;
    }

    public void setPressAwardDataSet(final AlbumDataSet pressAwardDataSet)
    {
        this.mPressAwardDataSet = pressAwardDataSet;
    }

    public void setMostFeaturedPlaylistDataSet(final PlaylistDataSet mostFeaturedPlaylistDataSet)
    {
        this.mMostFeaturedPlaylistDataSet = mostFeaturedPlaylistDataSet;
    }
}
