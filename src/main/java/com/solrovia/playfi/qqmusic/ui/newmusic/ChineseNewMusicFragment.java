/*
 * Supplies the Chinese tab of the new-music pager, loading pages of artist-list results with the
 * Chinese sort order and naming this tab's own failure and success broadcast actions.
 */
package com.solrovia.playfi.qqmusic.ui.newmusic;

import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicException;

/**
 * Chinese new music fragment
 *
 */
public class ChineseNewMusicFragment extends AbsTracksFragment {

    @Override
    public String getLogTag() {
        return "QQMusicChineseFragment";
    }

    @Override
    public ArtistSongsResult fetchTracks(final LibraryManager library, int offset, int limit) throws QqMusicException {
        if (offset == 0) {
            offset = 1;
            // Paging here is 1-based, so a first request at offset 0 is sent as 1. The inherited
            // offset field is also set to 1 so it matches the request.
            this.offset = 1;
        }
        // Arguments are passed as sort value, then limit, then offset.
        return library.loadArtistList(LibraryManager.ArtistSortOrder.CHINESE.getValue(), limit, offset);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qqmusic.newmusic_chinese_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qqmusic.newmusic_chinese_success";
    }

}
