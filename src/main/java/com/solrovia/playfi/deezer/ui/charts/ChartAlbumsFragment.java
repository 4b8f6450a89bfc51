package com.solrovia.playfi.deezer.ui.charts;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.content.AlbumListFragment;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;

/**
 * <p>
 * A fragment that displays the Deezer Charts Albums.
 * </p>
 */
public class ChartAlbumsFragment extends AlbumListFragment {

    /**
     * pIndex is passed unchanged to getNewReleases as the start of the page to load.
     */
    @Override
    protected AlbumDataSet fetchAlbums(final int pIndex) {
        return deezerManager.getNewReleases(pIndex);
    }

    @Override
    protected String getFirstActionName() {
        // The fail action comes first and success second; each chart tab uses its own pair so its
        // broadcasts stay apart.
        return "com.solrovia.playfi.deezer.charts_albums_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.charts_albums_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerChartAlbumsFragment";
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.deezer_album_menu;
    }

}
