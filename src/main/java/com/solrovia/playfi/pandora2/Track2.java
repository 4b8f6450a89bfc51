/*
 * Mutable track metadata, built inside the package through a package-private constructor and
 * setters and read through public getters. The string fields start empty, while rating and genres
 * start null. equals compares genres when both tracks are complete and compares track tokens
 * otherwise.
 */
package com.solrovia.playfi.pandora2;

import java.util.Arrays;

public class Track2
{
    /**
     * Empty defaults mean the getters return non-null strings unless a setter stores null.
     */
    private String title = "";

    private String artist = "";

    private String album = "";

    private String artUrl = "";

    private String sourceId = "";

    private String stationName = "";

    /**
     * Starts false, and markComplete only sets it to true; nothing clears it.
     */
    private boolean complete;

    private String trackToken = "";

    private Rating rating;

    private boolean flagged;
    private String[] genres;

    /**
     * Package-private, so only code in this package can create tracks.
     */
    Track2()
    {
    }

    void setStationName(String name)
    {
        stationName = name;
    }

    void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getAlbum()
    {
        return album;
    }

    void setArtUrl(String artUrl)
    {
        this.artUrl = artUrl;
    }

    public boolean equals(Object o)
    {
        if ((o instanceof Track2))
        {
            Track2 track = (Track2) o;

            // Complete tracks compare by genres, all others by track token
            if (this.isComplete() && track.isComplete())
            {
                // Arrays.equals treats two null arrays as equal, so two complete tracks without
                // genres compare equal even when their tokens differ.
                return Arrays.equals(this.getGenres(), track.getGenres());
            }
            else if (this.getTrackToken() != null)
            {
                // String.equals returns false when the other track's token is null.
                return this.getTrackToken().equals(track.getTrackToken());
            }

        }

        // Null and non-Track2 arguments give false, and so does a null token on this track.
        return false;
    }

    void setTitle(String mTitle)
    {
        title = mTitle;
    }

    void setTrackToken(String mTrackToken)
    {
        trackToken = mTrackToken;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTrackToken()
    {
        return trackToken;
    }

    public boolean isComplete()
    {
        return complete;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    void markComplete()
    {
        complete = true;
    }

    void setRating(Rating mRating)
    {
        rating = mRating;
    }

    public String getStationName()
    {
        return stationName;
    }

    void setAlbum(String mAlbum)
    {
        album = mAlbum;
    }

    void setSourceId(String mSource)
    {
        sourceId = mSource;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public String getArtUrl()
    {
        return artUrl;
    }

    public Rating getRating()
    {
        return rating;
    }

    void setFlagged(boolean mIsFlagged)
    {
        flagged = mIsFlagged;
    }

    public String[] getGenres()
    {
        return genres;
    }

    void setGenres(String[] mGenres)
    {
        this.genres = mGenres;
    }
}
