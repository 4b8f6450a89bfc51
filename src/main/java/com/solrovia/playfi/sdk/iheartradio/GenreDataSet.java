/*
 * Serializable holder for the service's genre list as one Genre array; the getter returns the very
 * array the setter stored, and may be null.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class GenreDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Genre[] mGenreInfo;

    public Genre[] getGenreInfo() {
        return mGenreInfo;
    }

    public void setGenreInfo(Genre[] genreInfo) {
        mGenreInfo = genreInfo;
    }
}
