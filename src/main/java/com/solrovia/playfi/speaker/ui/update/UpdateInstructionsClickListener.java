/*
 * Opens a fixed instructions web page through AppSession.openUrl, with the fragment's activity as
 * the context. onCreateView sets it as the update button's handler when availability is
 * NO_LONGER_SUPPORTED.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppSession;

/**
 * Click Listener for when "Instructions for Updating" button is clicked.
 */
class UpdateInstructionsClickListener implements View.OnClickListener {

    final UpdateAvailableFragment fragment;

    UpdateInstructionsClickListener(UpdateAvailableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppSession.openUrl(fragment.getActivity(), Uri.parse("https://audio-vendor.example/update-991"));
    }
}
