/*
 * Supplies AbstractGenreListFragment with the genre source, title and broadcast action names for
 * the music and entertainment screen.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.lists.AbstractGenreListFragment;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;

/**
 * Lists the iHeartRadio music and entertainment genres.
 */

public class MusicAndEntertainmentFragment extends AbstractGenreListFragment {

    @Override
    protected GenreDataSet getGenreDataSet() throws IHeartRadioException {
        // Uses the themed context, so the fragment must be attached; an IHeartRadioException
        // passes up to the caller.
        return iHeartRadioManager.getGenres(getThemedContext(), false);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.IHeartRadio_Music_and_Entertainment);
    }

    @Override
    protected String getFirstActionName() {
        // These failure and success actions differ from those of the other browse screens shown.
        return "com.solrovia.playfi.iheartradio.music_and_entertainment_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.music_and_entertainment_success";
    }


}
