package com.solrovia.playfi.update;

import android.os.AsyncTask;
import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

/**
 * Checks the expansion files in the background while the dashboard says so, then lets the user
 * leave the screen. The pause button cancels the check while it runs.
 */
class CellularApprovalTask extends AsyncTask<Object, Void, Boolean> {

    final UpdateExpansionDownloaderActivity activity;
    private final boolean downloadCompleted;

    CellularApprovalTask(UpdateExpansionDownloaderActivity activity, boolean downloadCompleted) {
        this.activity = activity;
        this.downloadCompleted = downloadCompleted;
    }

    @Override
    protected void onPreExecute() {
        Logger.verbose("UpdateExpansionDownloaderActivity", "Checking expansion files, download completed: " + downloadCompleted);
        activity.downloaderDashboard.setVisibility(View.VISIBLE);
        activity.approveCellularView.setVisibility(View.GONE);
        activity.statusText.setText(R.string.text_verifying_download);
        activity.pauseButton.setOnClickListener(new ApproveCellularListener(this));
        activity.pauseButton.setText(R.string.text_button_cancel_verify);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // finished is set by the cancel button or when the activity is destroyed.
        return !activity.finished && ExpansionFileChecker.areExpansionFilesValid(activity);
    }

    @Override
    protected void onPostExecute(Boolean valid) {
        activity.downloaderDashboard.setVisibility(View.VISIBLE);
        activity.approveCellularView.setVisibility(View.GONE);
        if (valid) {
            activity.statusText.setText(R.string.text_validation_complete);
            activity.pauseButton.setOnClickListener(new FinishClickListener(this));
            activity.pauseButton.setText(android.R.string.ok);
        } else {
            activity.statusText.setText(R.string.text_validation_failed);
            activity.pauseButton.setOnClickListener(new CloseClickListener(this));
            activity.pauseButton.setText(android.R.string.cancel);
        }
    }
}
