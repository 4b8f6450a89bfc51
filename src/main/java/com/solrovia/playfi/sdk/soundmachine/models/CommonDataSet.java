/*
 * Bundles three independent data sets for one screen; each is null until set, and the getters
 * return the stored objects, so a caller changing a returned set changes this bundle too. Nothing
 * ties the genres, playlists and mixes to one another.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * What the home screen shows: genres, playlists and mixes.
 */
public class CommonDataSet implements Serializable {

    private static final long serialVersionUID = 1L;
    private GenreDataSet mGenreDataSet;
    private PlaylistDataSet mPlaylistDataSet;
    private MixDataSet mMixDataSet;

    public GenreDataSet getGenreDataSet(){ return mGenreDataSet; }
    public PlaylistDataSet getPlaylistDataSet(){ return mPlaylistDataSet; }
    public MixDataSet getMixDataSet(){ return mMixDataSet; }

    public void setGenreDataSet(GenreDataSet genreDataSet) { mGenreDataSet = genreDataSet; }
    public void setPlaylistDataSet(PlaylistDataSet playlistDataSet) { mPlaylistDataSet = playlistDataSet; }
    public void setMixDataSet(MixDataSet mixDataSet) { mMixDataSet = mixDataSet; }
}
