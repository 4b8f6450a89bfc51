package com.solrovia.playfi.setup;

import android.view.View;

/**
 * OnClickListener in the Some Devices Detected activity that starts a new search
 */
class SomeDetectedClickListener implements View.OnClickListener{
    final SetupSomeDetectedActivity activity;

    SomeDetectedClickListener(
            final SetupSomeDetectedActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Starts a new search by showing the activity's search progress.
        activity.showSearchProgress();
    }
}
