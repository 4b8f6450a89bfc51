package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * A genre of the user's library with the number of its albums, counted by the service.
 */
public class GooglePlayGenre implements Serializable {

    private String genreName;
    private int noOfAlbums;

    public GooglePlayGenre() {
    }

    public GooglePlayGenre(String genreName) {
        this.genreName = genreName;
    }

    public String getGenreName() {
        return genreName;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
    }
}
