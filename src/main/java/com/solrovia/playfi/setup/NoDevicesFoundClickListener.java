package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Listener for the button on NoDevicesFoundActivity that opens the search
 */
class NoDevicesFoundClickListener implements View.OnClickListener{

    final NoDevicesFoundActivity activity;

    NoDevicesFoundClickListener(final NoDevicesFoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view to the activity, which opens the search.
        activity.openSearching(v);
    }
}
