/*
 * Click handler for the nothing-found screen that runs the activity's search again, passing along
 * the view that was clicked.
 */
package com.solrovia.playfi.setup;

import android.view.View;

class NothingFoundClickListener implements View.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupNothingFoundToSetupActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    NothingFoundClickListener(SetupNothingFoundToSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is handed over unchanged, so startSearch gets the tapped button as its
        // argument.
        activity.startSearch(v);
    }
}
