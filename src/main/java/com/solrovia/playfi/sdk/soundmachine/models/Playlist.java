/*
 * Three strings held as given and null until set; the genre id is kept as a plain string, and
 * nothing here checks that it names any Genre.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * A playlist (station) of the account.
 */
public class Playlist implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mId;
    private String mName;
    private String mGenreId;

    public String getId(){ return mId; }
    public String getName(){ return mName; }
    public String getGenreId(){ return mGenreId; }

    public void setId(String id) { mId = id; }
    public void setName(String name) { mName = name; }
    public void setGenreId(String genreId) { mGenreId = genreId; }
}
