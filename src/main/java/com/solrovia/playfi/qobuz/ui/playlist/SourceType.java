package com.solrovia.playfi.qobuz.ui.playlist;

/**
 * Kind of item that is being added to a playlist.
 *
 */
public enum SourceType {

    /**
     * Chooses whether AddToPlaylistTask sends the track id or the album id.
     */
    TRACK,
    ALBUM;

}
