/*
 * Holds a genre's name, path and image plus five independent flags saying which kinds of content
 * it has, each set one by one with no checks. Strings start null and every flag false, so a genre
 * filled without its flags reports no content of any kind.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A genre or mood of the explore pages; the path is its key in the catalogue requests.
 */
public class Genre implements Serializable {

    private String mName;
    private String mPath;
    private String mImage;
    /**
     * The getters keep the is-prefix before Has, so bean introspection sees these as properties
     * named hasPlaylists, hasArtists and so on.
     */
    private boolean mHasPlaylists;
    private boolean mHasArtists;
    private boolean mHasAlbums;
    private boolean mHasTracks;
    private boolean mHasVideos;

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String value) {
        mPath = value;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String value) {
        mImage = value;
    }

    public boolean isHasPlaylists() {
        return mHasPlaylists;
    }

    public void setHasPlaylists(boolean value) {
        mHasPlaylists = value;
    }

    public boolean isHasArtists() {
        return mHasArtists;
    }

    public void setHasArtists(boolean value) {
        mHasArtists = value;
    }

    public boolean isHasAlbums() {
        return mHasAlbums;
    }

    public void setHasAlbums(boolean value) {
        mHasAlbums = value;
    }

    public boolean isHasTracks() {
        return mHasTracks;
    }

    public void setHasTracks(boolean value) {
        mHasTracks = value;
    }

    public boolean isHasVideos() {
        return mHasVideos;
    }

    public void setHasVideos(boolean value) {
        mHasVideos = value;
    }
}
