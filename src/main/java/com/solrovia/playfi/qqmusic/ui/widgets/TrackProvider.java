/*
 * Fetches one page of tracks; AsyncLoaderTask calls it in the background and turns a
 * QqMusicException into an error code.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicException;

public interface TrackProvider {
    ArtistSongsResult fetchTracks(LibraryManager qqMusicManager, int pageIndex, int numPerPage) throws QqMusicException;
}
