/*
 * Runs on a Timer thread and switches to the UI thread to run a LocationRetrievalRunnable built
 * from this task.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.app.Activity;

import java.util.TimerTask;

class UiRefreshTask extends TimerTask {

    final LocationDialogFragment fragment;

    UiRefreshTask(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // Skipped when the fragment has no activity, since there is then no UI thread to post to.
        if (activity != null) {
            activity.runOnUiThread(new LocationRetrievalRunnable(this));
        }
    }
}
