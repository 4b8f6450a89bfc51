/*
 * Describes one track with album, title, artist, artist name and image path strings, an integer id
 * and a voting flag, read and written through plain accessors.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Track implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mAlbum;
    private int mTrackId;
    private String mTitle;
    private String mArtist;
    private String mImagePath;
    /**
     * Kept apart from mArtist. getArtist reads that field and getArtistName reads this one, so the
     * two values can differ.
     */
    private String mArtistName;
    /**
     * Defaults to false, so voting reads as disabled until setVotingEnabled(true) runs. Its getter
     * uses the is prefix that bean tools expect for booleans.
     */
    private boolean mbVotingEnabled;

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public boolean isVotingEnabled() {
        return mbVotingEnabled;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTrackId(int trackId) {
        mTrackId = trackId;
    }

    public void setVotingEnabled(boolean votingEnabled) {
        mbVotingEnabled = votingEnabled;
    }
}
