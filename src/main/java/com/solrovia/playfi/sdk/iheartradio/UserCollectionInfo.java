/*
 * Carries an array of curated playlists, a separate count of them and an error array.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class UserCollectionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private CuratedPlaylists[] mCuratedPlaylists;
    /**
     * Set on its own through setCuratedPlaylistsCount, so it can differ from the array length, and
     * it reads 0 until set.
     */
    private int mCuratedPlaylistsCount;
    private Error[] mErrors;

    public CuratedPlaylists[] getCuratedPlaylists() {
        return mCuratedPlaylists;
    }

    public int getCuratedPlaylistsCount() {
        return mCuratedPlaylistsCount;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setCuratedPlaylists(CuratedPlaylists[] curatedPlaylists) {
        mCuratedPlaylists = curatedPlaylists;
    }

    public void setCuratedPlaylistsCount(int curatedPlaylistsCount) {
        mCuratedPlaylistsCount = curatedPlaylistsCount;
    }
}
