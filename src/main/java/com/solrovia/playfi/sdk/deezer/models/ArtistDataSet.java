/*
 * Carries one page of artists with its paging counts. With no @SerializedName keys, any Gson
 * binding uses the field names as they stand.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * One page of artists, with the paging and the checksum the cache keys on.
 */
public class ArtistDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set or filled; no empty list is created by default.
     */
    private java.util.List<Artist> artists;
    private int total;
    /**
     * offset and limit place this page within total; for example, offset 0 with limit 20 and total
     * 45 is the first of three pages.
     */
    private int offset;
    private int limit;
    /**
     * Null when the source gives no checksum.
     */
    private String checksum;

    public java.util.List<Artist> getArtists() {
        return artists;
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setArtists(java.util.List<Artist> artists) {
        this.artists = artists;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
