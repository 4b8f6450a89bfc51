/*
 * Configures the shared location screen from AbsLocationFragment for this module. It supplies the
 * action bar title from a string resource, turns on the up arrow and action bar customization, and
 * returns two fixed action strings, one ending in failure and one in success, plus a log tag.
 */
package com.solrovia.playfi.radiodotcom.ui.e;

import com.philips.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsLocationFragment;

/**
 * Location screen for RadioDotCom.
 */
public class LocationsFragment extends AbsLocationFragment {

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.RadioDotCom_Location);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.genres.LocationsFragment.locations_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.genres.LocationsFragment.locations_success";
    }

    @Override
    public String getLogTag() {
        return "LocationsFragment";
    }
}
