/*
 * Shows suggestion rows while the user types on the search screen. For the current query it loads
 * songs through LibraryManager.loadSongsByArtist in one unpaged request and turns each song into a
 * text row carrying a TrackItem. A tap hands the song title to the parent SearchFragment2 as a
 * full search. The query starts from the fragment arguments and is replaced by searchArtist as
 * typing continues.
 */
package com.solrovia.playfi.qqmusic.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicException;
import com.solrovia.playfi.qqmusic.SongInfo;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AbsTracksFragment}-derived fragment that performs a predictive search on QQ Music.
 *
 */
public class PredictiveSearchResultFragment extends AbsTracksFragment {

    /**
     * Current query: set from the arguments in onCreate, replaced by searchArtist, and read by
     * fetchTracks.
     */
    private String artistName;

    @Override
    public String getLogTag() {
        return "QQMusicPredictiveSearchResultFragment";
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Results_Found;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qqmusic.predictive_search_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qqmusic.predictive_search_success";
    }

    @Override
    protected boolean usesNoOffsetAndLimit() {
        // Suggestions come from a single unpaged lookup, so no offset or limit is applied.
        return true;
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem2 item) {
        // Only acts when hosted by SearchFragment2; under any other parent a tap does nothing.
        if (getParentFragment() instanceof SearchFragment2) {
            final TrackItem obj = (TrackItem) item.getData();
            ((SearchFragment2) getParentFragment()).performSearch(obj.getTitle());
        }
    }

    @Override
    protected List<ListItem2> buildItems(final Object result) {
        List<ListItem2> items = new ArrayList<>();
        if (result != null) {
            final SongInfo[] songs = ((ArtistSongsResult) result).getSongs();
            // A missing song array yields an empty list instead of failing.
            final int size = songs != null ? songs.length : 0;
            for (int i = 0 ; i < size ; i++) {
                final String textToDisplay = songs[i].getSongName();
                final String songId = songs[i].getSongId();
                // Optional fields fall back to empty strings, while the song name, id and URL are
                // passed through as returned.
                final String singerName = songs[i].getSingerName() != null ? songs[i].getSingerName() : "";
                final String albumName = songs[i].getAlbumName() != null ? songs[i].getAlbumName() : "";
                final String albumId = songs[i].getAlbumId() != null ? songs[i].getAlbumId() : "";
                final String singerId = songs[i].getSingerId() != null ? songs[i].getSingerId() : "";

                final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                item.setTitle(textToDisplay);
                item.setData(new TrackItem(textToDisplay, songId, singerName, albumName, albumId, singerId, songs[i].getSongUrl()));
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            artistName = getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name");
        }
    }

    public void searchArtist(String artistName) {
        if (artistName.length() > 0) {
            // Empty text is ignored. Otherwise running loads are cancelled first, then the query
            // is replaced and the old result cleared before the reload, so the reload's
            // fetchTracks reads the new query.
            cancelBackgroundTasks();
            this.artistName = artistName;
            setResultSet((ArtistSongsResult) null);
            reloadListView();
        }
    }

    @Override
    public ArtistSongsResult fetchTracks(final LibraryManager library, int offset, int limit) throws QqMusicException {
        // Offset and limit are unused; each call returns the songs for the whole current query.
        return library.loadSongsByArtist(artistName);
    }
}
