/*
 * Collects one search result across several content kinds: arrays of tracks, artists, albums,
 * stations, featured stations, podcasts, playlists and keywords. Most of these arrays have a
 * separate total count beside them, and the class also holds a content id, a top hit id and a
 * format string. Arrays are stored and returned by reference with no copying. Because the counts
 * are set apart from the arrays, a total can differ from the length of the array next to it.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class SearchSuperSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each array field stays null, not empty, until its setter runs, so anyone calling the
     * matching getter must handle null.
     */
    private Track[] mTracks;
    private Artist[] mArtists;
    private Album[] mAlbums;
    private Station[] mStations;
    private Station[] mFeaturedStations;
    private Podcast[] mPodcasts;
    private Playlists[] mPlaylists;
    /**
     * Count fields default to 0 until set, which cannot be told apart from a real total of zero.
     */
    private int mTotalStations;
    private int mTotalPodcasts;
    private int mTotalPlaylists;
    /**
     * Held as a long, like mTopHitId, so these ids can go beyond the int range, unlike the int
     * total fields.
     */
    private long mContentId;
    private int mTotalTracks;
    private long mTopHitId;
    private int mTotalArtists;
    /**
     * Returned exactly as stored, and null while no value has been assigned.
     */
    private String mFormat;
    private int mTotalFeaturedStations;
    private Keywords[] mKeywords;

    public Album[] getAlbums() {
        return mAlbums;
    }

    public Artist[] getArtists() {
        return mArtists;
    }

    public long getContentId() {
        return mContentId;
    }

    public Station[] getFeaturedStations() {
        return mFeaturedStations;
    }

    public String getFormat() {
        return mFormat;
    }

    public Keywords[] getKeywords() {
        return mKeywords;
    }

    public Playlists[] getPlaylists() {
        return mPlaylists;
    }

    public Podcast[] getPodcasts() {
        return mPodcasts;
    }

    public Station[] getStations() {
        return mStations;
    }

    public long getTopHitId() {
        return mTopHitId;
    }

    public int getTotalArtists() {
        return mTotalArtists;
    }

    public int getTotalFeaturedStations() {
        return mTotalFeaturedStations;
    }

    public int getTotalPlaylists() {
        return mTotalPlaylists;
    }

    public int getTotalPodcasts() {
        return mTotalPodcasts;
    }

    public int getTotalStations() {
        return mTotalStations;
    }

    public int getTotalTracks() {
        return mTotalTracks;
    }

    public Track[] getTracks() {
        return mTracks;
    }

    public void setAlbums(Album[] albums) {
        mAlbums = albums;
    }

    public void setArtists(Artist[] artists) {
        mArtists = artists;
    }

    public void setContentId(long contentId) {
        mContentId = contentId;
    }

    public void setFeaturedStations(Station[] featuredStations) {
        mFeaturedStations = featuredStations;
    }

    public void setPlaylists(Playlists[] playlists) {
        mPlaylists = playlists;
    }

    public void setPodcasts(Podcast[] podcasts) {
        mPodcasts = podcasts;
    }

    public void setStations(Station[] stations) {
        mStations = stations;
    }

    public void setTopHitId(long topHitId) {
        mTopHitId = topHitId;
    }

    public void setTotalArtists(int totalArtists) {
        mTotalArtists = totalArtists;
    }

    public void setTotalPlaylists(int totalPlaylists) {
        mTotalPlaylists = totalPlaylists;
    }

    public void setTotalPodcasts(int totalPodcasts) {
        mTotalPodcasts = totalPodcasts;
    }

    public void setTotalStations(int totalStations) {
        mTotalStations = totalStations;
    }

    public void setTotalTracks(int totalTracks) {
        mTotalTracks = totalTracks;
    }

    public void setTracks(Track[] tracks) {
        mTracks = tracks;
    }
}
