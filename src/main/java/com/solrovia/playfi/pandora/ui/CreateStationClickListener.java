package com.solrovia.playfi.pandora.ui;

import android.content.Intent;
import android.view.View;

/**
 * Click listener that asks for the Create Station fragment to be opened.
 */
class CreateStationClickListener implements View.OnClickListener {

    final NoSavedStationsFragment noSavedStationsFragment;

    /**
     * Constructor
     *
     * @param noSavedStationsFragment Fragment that owns this click listener.
     */
    CreateStationClickListener(NoSavedStationsFragment noSavedStationsFragment) {
        this.noSavedStationsFragment = noSavedStationsFragment;
    }

    /*
     * Public methods
     */

    @Override
    public void onClick(View v) {
        // The click only sends this intent through the owning fragment's broadcastManager.
        // Whatever is registered for the action opens the Create Station fragment.
        Intent intent = new Intent("com.solrovia.playfi.pandora.create_station_fragment");
        noSavedStationsFragment.broadcastManager.sendBroadcast(intent);
    }
}
