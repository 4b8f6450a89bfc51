/*
 * Groups one page of playlists with a Summary, which holds a total count, and a Paging, which
 * holds this page's offset, limit and next link. The three fields are set independently, and any
 * of them may be null.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class PlaylistDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Playlist[] mPlaylists;
    private Summary mSummary;
    private Paging mPaging;

    public Paging getPaging() {
        return mPaging;
    }

    public Playlist[] getPlaylists() {
        return mPlaylists;
    }

    public Summary getSummary() {
        return mSummary;
    }

    public void setPaging(Paging paging) {
        mPaging = paging;
    }

    public void setPlaylists(Playlist[] playlists) {
        mPlaylists = playlists;
    }

    public void setSummary(Summary summary) {
        mSummary = summary;
    }
}
