/*
 * Configures the shared track list for the user's personal MP3 tracks. Tracks come from the MP3
 * section, and the container is reported as a library source with a fixed type and id. Load
 * results go out under this class's fail and success actions. The list auto-plays, uses the track
 * context menu and shows an up button in a customized action bar.
 */
package com.solrovia.playfi.deezer.ui.mymp3;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSection;
import com.solrovia.playfi.deezer.ui.content.BaseTrackListFragment;
import com.solrovia.playfi.sdk.player.ContentType2;

public class MyMp3Fragment extends BaseTrackListFragment {
    @Override
    protected DeezerSection getTracksProvider() {
        return DeezerSection.MP3;
    }

    @Override
    protected ContentType2 getContainerSource() {
        return ContentType2.LIBRARY;
    }

    @Override
    protected String getContainerTitle() {
        return "";
    }

    @Override
    protected String getContainerType() {
        return "Personal Tracks";
    }

    @Override
    protected String getContainerId() {
        // A fixed id, so every instance reports the same container.
        return "PersonalTracks_Deezer";
    }

    @Override
    public void onDestroyView() {
        // Adds nothing beyond the base teardown.
        super.onDestroyView();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.My_MP3);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.ui.mymp3.tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.ui.mymp3.tracks_success";
    }

    @Override
    public String getLogTag() {
        return "MyMp3Fragment";
    }

    @Override
    protected int getMenuResId() {
        return R.menu.deezer_track_menu;
    }

    @Override
    protected boolean isAutoPlay() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }
}
