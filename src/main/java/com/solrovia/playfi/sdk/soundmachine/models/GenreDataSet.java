/*
 * Wraps one Genre array; the getter returns the stored array itself, which is null until setGenres
 * runs.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * The genres of the catalogue.
 */
public class GenreDataSet implements Serializable {

    private static final long serialVersionUID = 1L;
    private Genre[] mGenres;

    public Genre[] getGenres(){ return mGenres; }

    public void setGenres(Genre[] genres) { mGenres = genres; }
}
