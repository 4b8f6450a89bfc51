package com.solrovia.playfi.tidal.ui.widgets;

import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;

import java.io.Serializable;

/**
 * <p>This class is used to hold various different result sets of the Tidal SDK. The intended usage is setting of
 * the various result sets (only call for the ones that need to be displayed) by the {@link ResultProvider}. It can
 * then be used towards the display of search/view results that contain multiple sections.</p>
 */
public class MultiSectionResults implements Serializable {
    ArtistResultSet artistResultSet;

    AlbumResultSet albumResultSet;

    AlbumResultSet appearsOnResultSet;

    AlbumResultSet epAndSinglesResultSet;

    TrackResultSet trackResultSet;

    PlaylistResultSet playlistResultSet;

    /**
     * Sets the internally held artist result data.
     * @param artistResultSet holds the artist result data
     */
    public void setArtistResultSet(ArtistResultSet artistResultSet) {
        this.artistResultSet = artistResultSet;
    }

    /**
     * Sets the album result data.
     * @param albumResultSet holds the album result data
     */
    public void setAlbumResultSet(AlbumResultSet albumResultSet) {
        this.albumResultSet = albumResultSet;
    }

    /**
     * Set the appears on albums of the artist
     * @param appearsOnResultSet the appears on album result data
     */
    public void setAppearsOnResultSet(AlbumResultSet appearsOnResultSet) {
        this.appearsOnResultSet = appearsOnResultSet;
    }

    /**
     * Retrieves the track result data
     * @return the track result data
     */
    public TrackResultSet getTrackResultSet() {
        return trackResultSet;
    }

    /**
     * <p>Determines how many items are present in all results collected.</p>
     * @return number of items within all result sets
     */
    int getItemCount() {
        int count = 0;
        if (albumResultSet != null) {
            Album[] albums = albumResultSet.getAlbums();
            count += (albums != null ? albums.length : 0);
        }
        if (appearsOnResultSet != null) {
            Album[] albums = appearsOnResultSet.getAlbums();
            count += albums != null ? albums.length : 0;
        }
        if (epAndSinglesResultSet != null) {
            Album[] albums = epAndSinglesResultSet.getAlbums();
            count += albums != null ? albums.length : 0;
        }
        if (artistResultSet != null) {
            Artist[] artists = artistResultSet.getArtists();
            count += artists != null ? artists.length : 0;
        }
        if (trackResultSet != null) {
            Track[] tracks = trackResultSet.getTracks();
            count += tracks != null ? tracks.length : 0;
        }
        if (playlistResultSet != null) {
            Playlist[] playlists = playlistResultSet.getPlaylists();
            count += playlists != null ? playlists.length : 0;
        }
        return count;
    }

    /**
     * Sets the album result set containing the EP and singles data
     * @param epAndSinglesResultSet the album result set containing the EP and singles data
     */
    public void setEpAndSinglesResultSet(AlbumResultSet epAndSinglesResultSet) {
        this.epAndSinglesResultSet = epAndSinglesResultSet;
    }

    /**
     * Sets the internally held track result set
     * @param trackResultSet the internally held track result set
     */
    public void setTrackResultSet(TrackResultSet trackResultSet) {
        this.trackResultSet = trackResultSet;
    }

    /**
     * Sets the internally held playlist result set
     * @param playlistResultSet the internally held playlist result set
     */
    public void setPlaylistResultSet(PlaylistResultSet playlistResultSet) {
        this.playlistResultSet = playlistResultSet;
    }
}
