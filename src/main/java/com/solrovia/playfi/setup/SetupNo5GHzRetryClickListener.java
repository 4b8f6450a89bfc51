/*
 * Click handler for the retry button on the no-5-GHz screen. It runs the activity's 5 GHz search
 * again.
 */
package com.solrovia.playfi.setup;

import android.view.View;

class SetupNo5GHzRetryClickListener implements View.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupNo5GHzDetectedActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    SetupNo5GHzRetryClickListener(SetupNo5GHzDetectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The clicked view is not passed on; this startSearch takes no argument.
        activity.startSearch();
    }
}
