package com.solrovia.playfi.speaker.ui.update;

import android.view.View;

import com.solrovia.playfi.AppSession;

/**
 * Click Listener for when "Download PR5 Utility App" button is clicked.
 */
class DownloadAppClickListener implements View.OnClickListener {

    final UpdateAvailableFragment fragment;

    DownloadAppClickListener(UpdateAvailableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Launches a fixed package. This listener is attached only in the no-longer-supported
        // utility case.
        AppSession.launchAppByPackage(fragment.getContext(), "com.solrovia.pr5utility");
    }
}
