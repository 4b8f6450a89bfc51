/*
 * Holds one channel's now-playing names, its current show, its HLS stream entries and its marker
 * sets, and pulls cut markers out of those sets. getCutMarker and getLastCutMarker both go through
 * getCutMarkers, which returns the markers of the first set whose layer is exactly "cut". They
 * then take the first or the last element of that array.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Data of one channel: what it plays now, its stream addresses and its markers.
 */
public class ChannelData implements Serializable {
    private String mChannelId;
    private String mArtistName;
    private String mSongName;
    private Show mCurrentlyPlayingShow;
    private HlsAudioInfo[] mHlsAudioInfos;
    private MarkerDataSet[] mMarkerDataSet;

    public ChannelData() {
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getSongName() {
        return mSongName;
    }

    public Show getCurrentlyPlayingShow() {
        return mCurrentlyPlayingShow;
    }

    public HlsAudioInfo[] getHlsAudioInfos() {
        return mHlsAudioInfos;
    }

    public MarkerDataSet[] getMarkerDataSet() {
        return mMarkerDataSet;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setArtistName(String artistName) {
        this.mArtistName = artistName;
    }

    public void setSongName(String songName) {
        this.mSongName = songName;
    }

    public void setCurrentlyPlayingShow(Show currentlyPlayingShow) {
        this.mCurrentlyPlayingShow = currentlyPlayingShow;
    }

    public void setHlsAudioInfos(HlsAudioInfo[] hlsAudioInfos) {
        this.mHlsAudioInfos = hlsAudioInfos;
    }

    public void setMarkerDataSet(MarkerDataSet[] markerDataSet) {
        this.mMarkerDataSet = markerDataSet;
    }

    /**
     * The first marker of the "cut" layer, or null.
     */
    public Marker getCutMarker() {
        Marker[] cuts = getCutMarkers();
        return cuts != null && cuts.length > 0 ? cuts[0] : null;
    }

    /**
     * The last (newest) marker of the "cut" layer, or null.
     */
    public Marker getLastCutMarker() {
        Marker[] cuts = getCutMarkers();
        // For a cut layer of three markers this returns index 2; with a single marker, first and
        // last are the same object.
        return cuts != null && cuts.length > 0 ? cuts[cuts.length - 1] : null;
    }

    private Marker[] getCutMarkers() {
        if (mMarkerDataSet != null) {
            for (MarkerDataSet set : mMarkerDataSet) {
                // Only the first cut layer counts: a later set with the same layer is ignored, and
                // null sets are skipped.
                if (set != null && "cut".equals(set.getLayer())) {
                    return set.getMarkers();
                }
            }
        }
        // Null stands for both a missing marker array and an absent cut layer, so callers cannot
        // tell the two cases apart.
        return null;
    }
}
