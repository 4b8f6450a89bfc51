/*
 * Holds the albums, artist and tracks fetched for one artist in a single Serializable object. Each
 * field is null until its setter is called, and no setter checks its input.
 */
package com.solrovia.playfi.deezer.ui.artist;

import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;

import java.io.Serializable;

/**
 * Wrapper class used to hold the tracks, albums and artist info fetched from Deezer.
 */
public class ArtistDataBundle implements Serializable {

    /**
     * Serializing a bundle only succeeds if the objects stored here are themselves serializable.
     */
    private AlbumDataSet albums;
    private Artist artist;
    private TrackDataSet tracks;

    public void setTracks(TrackDataSet tracks) {
        this.tracks = tracks;
    }

    public AlbumDataSet getAlbums() {
        return albums;
    }

    public Artist getArtist() {
        return artist;
    }

    public TrackDataSet getTracks() {
        return tracks;
    }

    public void setAlbums(AlbumDataSet albums) {
        this.albums = albums;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }
}
