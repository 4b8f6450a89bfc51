/*
 * Reuses the folder fragment's list, playback, queue and playlist-dialog handling for the songs of
 * one genre. Only the cache key, the action names, the log tag, the loader and the source label
 * change.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SongMetadata;

import java.util.ArrayList;

/**
 * This fragment displays a list of songs of a Genre
 */
public class SongsOfAGenreFragment extends SongsOfAFolderFragment {
    @Override
    protected String getCacheKey() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAGenreFragment";
    }


    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_genre_load_fail";
    }


    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_genre_load_success";
    }


    @Override
    public String getLogTag() {
        return "MediaSongsOfAGenreFragment";
    }


    @Override
    protected ArrayList<SongMetadata> loadItems() {
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)){
            return null;
        }
        // Loads by both genre id and name. Unlike the folder loader, it never records a new
        // timestamp when the data is stale.
        return libraryManager.getGenreSongs(itemId, itemName);
    }


    @Override
    protected String getSourceLabel() {
        // The genre id, not its name, is the source label passed to playback and queue presets.
        return itemId;
    }
}
