package com.solrovia.playfi.deezer.ui.explore;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.content.AlbumListFragment;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;

/**
 * <pre>
 *   Displays the albums that are related to an editorial. This is used in the ExploreTabFragment.
 * </pre>
 */
public class RecommendedAlbumFragment extends AlbumListFragment {

    private String editorialName;
    private long editorialId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, editorialId stays 0 and editorialName stays null.
        if(this.getArguments() != null) {
            editorialName = this.getArguments().getString("com.solrovia.playfi.editorial_name");
            // These keys must match the ones ExploreTabFragment writes into each page's arguments.
            editorialId = this.getArguments().getLong("com.solrovia.playfi.editorial_id");
        }
    }

    @Override
    protected AlbumDataSet fetchAlbums(int pStartIndex) {
        return DeezerFacade.getInstance().getArtistAlbums(editorialId, pStartIndex);
    }

    @Override
    protected String getFirstActionName() {
        // The id is built into the action names so each editorial tab has its own broadcasts; id
        // 42 gives com.solrovia.playfi.deezer.recommended_albums_42_load_fail.
        return "com.solrovia.playfi.deezer.recommended_albums_" + editorialId + "_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.recommended_albums_" + editorialId + "_load_success";
    }

    @Override
    public String getLogTag() {
        return "RecommendedAlbumFragment";
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.deezer_album_menu;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Albums_Found;
    }

}
