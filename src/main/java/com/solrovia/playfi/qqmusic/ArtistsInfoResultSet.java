/*
 * Serializable page of artist results: a page index, the per-page count and the artist array,
 * which QQMusicParser sizes and fills. The parser sets only the count and the array, so pageIndex
 * stays 0 unless setPageIndex is called.
 */
package com.solrovia.playfi.qqmusic;

import java.io.Serializable;
import java.util.Arrays;

public class ArtistsInfoResultSet implements Serializable {

    /** Index of the page. */
    @SuppressWarnings("CanBeFinal")
    private int pageIndex;

    /** Number of singers per page. */
    @SuppressWarnings("CanBeFinal")
    private int numPerPage;

    /** Artist details are stored as an object array. */
    @SuppressWarnings("CanBeFinal")
    private ArtistInfo[] artists;


    /**
     * Stores the array reference itself, so filling getArtists() afterwards, as the parser does,
     * fills this result.
     */
    public void setArtists(ArtistInfo[] paramArrayList) {
        this.artists = paramArrayList;
    }

    public void setPageIndex(int paramInt) {
        this.pageIndex = paramInt;
    }

    public ArtistInfo[] getArtists() {
        return this.artists;
    }

    public int getNumPerPage() {
        return this.numPerPage;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    @Override
    public String toString() {
        return "ArtistsInfoResultSet{" + ", mPageIndex=" + this.pageIndex + ", mNumPerPage=" + this.numPerPage +
                ", mArtistsInfo=" + Arrays.toString(artists) + '}';
    }

    public void setNumPerPage(int paramInt) {
        this.numPerPage = paramInt;
    }
}
