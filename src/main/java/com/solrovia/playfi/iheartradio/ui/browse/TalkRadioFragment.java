/*
 * Lists talk radio genres by requesting genres from the iHeartRadio manager with the flag set to
 * true, titling the screen from a string resource and naming the failure and success actions.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.lists.AbstractGenreListFragment;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;

/**
 * Fragment for showing Talk Radios.
 */
public class TalkRadioFragment extends AbstractGenreListFragment {

    @Override
    protected GenreDataSet getGenreDataSet() throws IHeartRadioException {
        // Any IHeartRadioException passes to the caller unchanged.
        return iHeartRadioManager.getGenres(getContext(), true);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getContext().getResources().getString(R.string.IHeartRadio_Talk_Radio);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.iheartradio.talk_radio_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.talk_radio_success";
    }
}
