/*
 * Configures the genre list built on AbsGenreFragment. It sets a title from a string resource,
 * turns on the up arrow and a customised action bar, and supplies its own failure and success
 * action names and a log tag.
 */
package com.solrovia.playfi.radiodotcom.ui.genres;

import com.philips.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsGenreFragment;

/**
 * This class is responsible for showing a list of genres.
 */

public class GenresFragment extends AbsGenreFragment {

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.RadioDotCom_Genres);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }


    /**
     * Both names are prefixed with this class's fully qualified name, which keeps them distinct
     * from every other fragment's action names.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.genres.GenresFragment.genres_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.genres.GenresFragment.genres_success";
    }

    @Override
    public String getLogTag() {
        return "GenresFragment";
    }
}
