package com.solrovia.playfi.update;

import android.view.View;

/**
 * An on click listener for when the user chooses to resume the download over cellular data.
 * It updates the downloader service, resumes the download and hides the approval view.
 */
class ResumeOverCellularClickListener implements View.OnClickListener {

    final UpdateExpansionDownloaderActivity activity;

    ResumeOverCellularClickListener(UpdateExpansionDownloaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.downloaderService.setDownloadFlags(1);
        activity.downloaderService.requestContinueDownload();
        // The approval view is hidden here, without waiting for the next state change from the
        // service.
        activity.approveCellularView.setVisibility(View.GONE);
    }

}
