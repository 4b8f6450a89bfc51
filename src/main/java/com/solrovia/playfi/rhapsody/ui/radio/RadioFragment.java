/*
 * Reuses the genre browser for radio and changes only four things: the action bar title, the
 * browse contents action that names the stations fragment, the log tag, and a page size of 20.
 */
package com.solrovia.playfi.rhapsody.ui.radio;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenresFragment;

/**
 * A Fragment for showing Rhapsody Radio.
 */

public class RadioFragment extends BrowseGenresFragment {

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Rhapsody_Radio);
    }

    @Override
    protected String getBrowseContentsAction() {
        return "com.solrovia.playfi.rhapsody.browse_stations_fragment";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyRadioFragment";
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }
}
