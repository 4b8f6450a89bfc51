/*
 * A click on the attached view closes the inactivity screen, returning to the screen beneath it.
 */
package com.solrovia.playfi.setup;

import android.view.View;

/**
 * An OnClickListener that finishes InactivityTimerActivity
 */
class InactivityFinishClickListener implements View.OnClickListener{

    final InactivityTimerActivity activity;

    InactivityFinishClickListener(final InactivityTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
