/*
 * Wraps a search result or a discover page for one sectioned screen, and counts how many of their
 * sections have items. Either data set may be null, and size() checks every level for null before
 * it reads any items.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * What a sectioned screen shows: the result of a search or the discover page.
 */
public class MultiSectionDataSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private SearchDataSet mSearchDataSet;
    private DiscoverDataSet mDiscoverDataSet;

    public SearchDataSet getSearchDataSet()
    {
        return mSearchDataSet;
    }

    public DiscoverDataSet getDiscoverDataSet()
    {
        return mDiscoverDataSet;
    }

    public void setSearchDataSet(final SearchDataSet searchDataSet)
    {
        this.mSearchDataSet = searchDataSet;
    }

    public void setDiscoverDataSet(final DiscoverDataSet discoverDataSet)
    {
        this.mDiscoverDataSet = discoverDataSet;
    }

    /**
     * The number of sections that hold at least one item.
     */
    public int size()
    {
        // Counts sections, not items, so a page of 40 tracks adds 1, the same as a page of one
        // track. With both data sets set their counts add up, to at most 4 plus 6.
        int count = 0;
        if (mSearchDataSet != null)
        {
            count += count(mSearchDataSet.getTrackDataSet() != null ? mSearchDataSet.getTrackDataSet().getItems() : null);
            count += count(mSearchDataSet.getAlbumDataSet() != null ? mSearchDataSet.getAlbumDataSet().getItems() : null);
            count += count(mSearchDataSet.getArtistDataSet() != null ? mSearchDataSet.getArtistDataSet().getItems() : null);
            count += count(mSearchDataSet.getPlaylistDataSet() != null ? mSearchDataSet.getPlaylistDataSet().getItems() : null);
        }
        if (mDiscoverDataSet != null)
        {
            // The five discover album lists go through one loop, and a null list counts 0, the
            // same as an empty one.
            for (AlbumDataSet albums : new AlbumDataSet[]{mDiscoverDataSet.getNewReleaseDataSet(), mDiscoverDataSet.getBestSellersDataSet(),
                    mDiscoverDataSet.getSelectedByQobuzDataSet(), mDiscoverDataSet.getMostStreamedDataSet(), mDiscoverDataSet.getPressAwardDataSet()})
            {
                count += count(albums != null ? albums.getItems() : null);
            }
            count += count(mDiscoverDataSet.getMostFeaturedPlaylistDataSet() != null ? mDiscoverDataSet.getMostFeaturedPlaylistDataSet().getItems() : null);
        }
        return count;
    }

    /**
     * Gives 1 only for a non-null array with at least one element, so null and new Object[0] both
     * give 0. Array covariance lets each typed item array pass as Object[].
     */
    private static int count(final Object[] items)
    {
        return items != null && items.length > 0 ? 1 : 0;
    }
}
