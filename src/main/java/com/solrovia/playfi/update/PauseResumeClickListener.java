/*
 * Toggles the download on each click. It asks the downloader service to continue or to pause
 * depending on the activity's paused flag, then flips that flag and the button label through
 * setPaused.
 */
package com.solrovia.playfi.update;

import android.view.View;

/**
 * Click listener used to pause or resume the download.
 */
class PauseResumeClickListener implements View.OnClickListener {
    final UpdateExpansionDownloaderActivity activity;

    PauseResumeClickListener(UpdateExpansionDownloaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.paused) {
            this.activity.downloaderService.requestContinueDownload();
        } else {
            this.activity.downloaderService.requestPauseDownload();
        }
        this.activity.setPaused(!this.activity.paused);
    }
}
